/*
 * Exposes login, logout and current-user endpoints under /api/auth, passing credential work to
 * AuthService and reading session data from Sa-Token's StpUtil. Logout and the current-user lookup
 * require an active login through @SaCheckLogin, while login does not and has its body
 * bean-validated first. Every endpoint carries a @Log description.
 */
package com.jalmevia.ota.module.auth.controller;

import cn.dev33.satoken.annotation.SaCheckLogin;
import cn.dev33.satoken.stp.StpUtil;

import com.jalmevia.ota.common.annotation.Log;
import com.jalmevia.ota.common.dto.ApiMessage;
import com.jalmevia.ota.module.auth.dto.LoginResponse;
import com.jalmevia.ota.module.auth.param.LoginParam;
import com.jalmevia.ota.module.auth.service.AuthService;

import jakarta.validation.Valid;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/auth")
@AllArgsConstructor
public class AuthController {

    private final AuthService authService;

    @Log("用户登录")
    @PostMapping("/login")
    public LoginResponse login(@Valid @RequestBody LoginParam param) {
        return authService.login(param);
    }

    @Log("用户退出")
    @SaCheckLogin
    @PostMapping("/logout")
    public ApiMessage logout() {
        authService.logout();
        // The reply is built only after logout returns, stamped with the current time.
        return new ApiMessage("OK", "logout success", Instant.now());
    }

    @Log("查询当前用户")
    @SaCheckLogin
    @GetMapping("/me")
    public Map<String, Object> currentUser() {
        // A plain map is returned, so the response's keys are fixed only by the puts below.
        Map<String, Object> result = new HashMap<>();
        // Login ID and token come from the current request's session; the token value is echoed
        // back to the caller.
        result.put("loginId", StpUtil.getLoginIdAsLong());
        result.put("roles", authService.getCurrentRoles());
        result.put("token", StpUtil.getTokenValue());
        return result;
    }
}
