/*
 * Adds a Sa-Token interceptor to Spring MVC that runs a login check before any handler under the
 * listed API prefixes, except the login endpoint and the error path.
 */
package com.jalmevia.ota.config;

import cn.dev33.satoken.interceptor.SaInterceptor;
import cn.dev33.satoken.stp.StpUtil;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class SaTokenConfigure implements WebMvcConfigurer {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Require a logged-in session for the protected API paths
        registry.addInterceptor(new SaInterceptor(handler -> {
            // Throws NotLoginException when the request has no valid session, and
            // SaTokenExceptionHandler turns that into a 401 response.
            StpUtil.checkLogin();
        })).addPathPatterns("/api/auth/**", "/api/releases/**", "/api/vehicles/**", "/api/assignments/**", "/api/agent/**")
            .excludePathPatterns("/api/auth/login", "/error");
    }
}
