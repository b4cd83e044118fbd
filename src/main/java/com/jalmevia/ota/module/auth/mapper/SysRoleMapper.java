package com.jalmevia.ota.module.auth.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.jalmevia.ota.module.auth.entity.SysRoleEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 角色表 Mapper。
 */
@Mapper
public interface SysRoleMapper extends BaseMapper<SysRoleEntity> {
}
