package com.jalmevia.ota.module.auth.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.jalmevia.ota.module.auth.entity.SysUserEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 用户表 Mapper。
 */
@Mapper
public interface SysUserMapper extends BaseMapper<SysUserEntity> {
}
