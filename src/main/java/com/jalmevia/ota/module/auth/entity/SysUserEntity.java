/*
 * Maps one row of sys_user, holding the login name, the stored password digest, the display name
 * and the enabled flag.
 */
package com.jalmevia.ota.module.auth.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 系统用户，对应表 sys_user。
 */
@Data
@TableName("sys_user")
public class SysUserEntity {
    /**
     * The id is generated by the database's auto-increment on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /** 用户名。 */
    private String username;
    /** 密码（BCrypt 摘要；旧数据为 MD5 十六进制，登录后升级）。 */
    private String password;
    /** 昵称。 */
    private String nickname;
    /** 状态：1 启用。 */
    private Integer status;
}
