/*
 * Maps one sys_role row for MyBatis-Plus, holding the role's id and code.
 */
package com.jalmevia.ota.module.auth.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 系统角色，对应表 sys_role。
 */
@Data
@TableName("sys_role")
public class SysRoleEntity {
    /**
     * AUTO takes the id from database auto-increment, so it stays null until inserted.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /** 角色编码。 */
    private String roleCode;
}
