package com.jalmevia.ota.module.auth.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.jalmevia.ota.module.auth.entity.SysUserRoleEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 用户角色关系表 Mapper。
 */
@Mapper
public interface SysUserRoleMapper extends BaseMapper<SysUserRoleEntity> {
}
