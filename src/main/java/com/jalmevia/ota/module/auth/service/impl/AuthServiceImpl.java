/*
 * Checks a username and password against the user table, opens a Sa-Token session for that user,
 * and returns the token with the user's role codes. Roles are resolved in two steps, from the
 * user-role link table to role ids and then from the role table to role codes. The class is also
 * Sa-Token's StpInterface, so the same lookup answers role checks, while the permission list is
 * always empty. getCurrentRoles depends on a prior login and returns an empty list when no one is
 * logged in.
 */
package com.jalmevia.ota.module.auth.service.impl;

import cn.dev33.satoken.stp.StpInterface;
import cn.dev33.satoken.stp.StpUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.jalmevia.ota.module.auth.dto.LoginResponse;
import com.jalmevia.ota.module.auth.entity.SysRoleEntity;
import com.jalmevia.ota.module.auth.entity.SysUserEntity;
import com.jalmevia.ota.module.auth.entity.SysUserRoleEntity;
import com.jalmevia.ota.module.auth.mapper.SysRoleMapper;
import com.jalmevia.ota.module.auth.mapper.SysUserMapper;
import com.jalmevia.ota.module.auth.mapper.SysUserRoleMapper;
import com.jalmevia.ota.module.auth.param.LoginParam;
import com.jalmevia.ota.module.auth.service.AuthService;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;

/**
 * 认证服务实现。
 *
 * 认证流程：
 * 1. 校验用户名和密码
 * 2. 调用 StpUtil.login() 建立登录态
 * 3. 返回 tokenValue 给前端
 */
@Service
@RequiredArgsConstructor
public class AuthServiceImpl implements AuthService, StpInterface {

    /**
     * One shared encoder serves every login; each encode makes a fresh salt, and matches reads the
     * salt back out of the stored hash.
     */
    private static final BCryptPasswordEncoder PASSWORD_ENCODER = new BCryptPasswordEncoder();

    private final SysUserMapper sysUserMapper;
    private final SysRoleMapper sysRoleMapper;
    private final SysUserRoleMapper sysUserRoleMapper;

    @Override
    public LoginResponse login(LoginParam param) {
        // The "limit 1" keeps selectOne from failing when duplicate usernames exist; the first row
        // returned is used.
        SysUserEntity user = sysUserMapper.selectOne(new LambdaQueryWrapper<SysUserEntity>()
                .eq(SysUserEntity::getUsername, param.getUsername())
                .last("limit 1"));
        // Only status 1 counts as enabled; a missing user, a null status or any other value is
        // rejected before the password is looked at.
        if (user == null || user.getStatus() == null || user.getStatus() != 1) {
            throw new IllegalArgumentException("用户不存在或已禁用");
        }
        // 密码以加盐的 BCrypt 摘要保存；旧的 MD5 摘要在登录成功后升级为 BCrypt
        String md5Password = DigestUtils.md5DigestAsHex(param.getPassword().getBytes(StandardCharsets.UTF_8));
        // A stored value equal to the hex MD5 of the submitted password marks a legacy account,
        // and the BCrypt check is then skipped.
        boolean legacyMd5 = md5Password.equals(user.getPassword());
        if (!legacyMd5 && !PASSWORD_ENCODER.matches(param.getPassword(), user.getPassword())) {
            throw new IllegalArgumentException("用户名或密码错误");
        }
        if (legacyMd5) {
            // Rehashing with BCrypt and saving it means the next login for this user takes the
            // BCrypt path instead.
            user.setPassword(PASSWORD_ENCODER.encode(param.getPassword()));
            sysUserMapper.updateById(user);
        }
        // This must run before getTokenValue, which reads the token of the session opened here.
        StpUtil.login(user.getId());
        List<String> roles = getRolesByUserId(user.getId());
        return new LoginResponse(StpUtil.getTokenValue(), user.getId(), user.getUsername(), user.getNickname(), roles);
    }

    @Override
    public void logout() {
        StpUtil.logout();
    }

    @Override
    public List<String> getCurrentRoles() {
        Object loginId = StpUtil.getLoginIdDefaultNull();
        if (loginId == null) {
            return Collections.emptyList();
        }
        // The login id goes through String.valueOf and then Long.valueOf, so login(42L) comes back
        // as 42L; a non-numeric id would throw NumberFormatException.
        return getRolesByUserId(Long.valueOf(String.valueOf(loginId)));
    }

    @Override
    public List<String> getPermissionList(Object loginId, String loginType) {
        return Collections.emptyList();
    }

    @Override
    public List<String> getRoleList(Object loginId, String loginType) {
        return getRolesByUserId(Long.valueOf(String.valueOf(loginId)));
    }

    private List<String> getRolesByUserId(Long userId) {
        // For user 7 with link rows (7,1) and (7,3), this collects role ids [1, 3].
        List<Long> roleIds = sysUserRoleMapper.selectList(new LambdaQueryWrapper<SysUserRoleEntity>()
                        .eq(SysUserRoleEntity::getUserId, userId))
                .stream()
                .map(SysUserRoleEntity::getRoleId)
                .toList();
        // A user with no links gets an empty list, and the role table is not queried.
        if (roleIds.isEmpty()) {
            return Collections.emptyList();
        }
        // Ids with no matching role row drop out, so the result can be shorter than roleIds.
        return sysRoleMapper.selectBatchIds(roleIds)
                .stream()
                .map(SysRoleEntity::getRoleCode)
                .toList();
    }
}
