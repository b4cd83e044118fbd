package com.jalmevia.ota.module.auth.param;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 登录参数。
 */
@Data
public class LoginParam {

    /** 用户名。 */
    @NotBlank
    private String username;

    /** 密码。 */
    @NotBlank
    private String password;
}
