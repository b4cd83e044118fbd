package com.jalmevia.ota.module.auth.service;

import com.jalmevia.ota.module.auth.dto.LoginResponse;
import com.jalmevia.ota.module.auth.param.LoginParam;

import java.util.List;

/**
 * 认证授权服务接口。
 */
public interface AuthService {

    /**
     * 用户登录。
     */
    LoginResponse login(LoginParam param);

    /**
     * 退出当前登录。
     */
    void logout();

    /**
     * 获取当前登录用户角色。
     */
    List<String> getCurrentRoles();
}
