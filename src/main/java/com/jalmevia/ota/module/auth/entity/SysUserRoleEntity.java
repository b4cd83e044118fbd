/*
 * Maps one sys_user_role row for MyBatis-Plus, linking a user ID to a role ID.
 */
package com.jalmevia.ota.module.auth.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 用户角色关系，对应表 sys_user_role。
 */
@Data
@TableName("sys_user_role")
public class SysUserRoleEntity {
    /**
     * Surrogate key from database auto-increment, while the user and role IDs carry the actual
     * link.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /** 用户 ID。 */
    private Long userId;
    /** 角色 ID。 */
    private Long roleId;
}
