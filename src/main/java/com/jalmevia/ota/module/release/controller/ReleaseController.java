/*
 * REST endpoints under /api/releases that create, update, delete and list platform release
 * bundles. Every endpoint requires the SUPER_ADMIN or ADMIN role, and with SaMode.OR either one is
 * enough; each also carries a @Log label. Handlers pass straight through to ReleaseService and
 * wrap each returned manifest in a ReleaseView.
 */
package com.jalmevia.ota.module.release.controller;

import cn.dev33.satoken.annotation.SaCheckRole;
import cn.dev33.satoken.annotation.SaMode;

import com.jalmevia.ota.common.annotation.Log;
import com.jalmevia.ota.module.release.dto.ReleaseView;
import com.jalmevia.ota.module.release.param.CreateReleaseParam;
import com.jalmevia.ota.module.release.service.ReleaseService;

import jakarta.validation.Valid;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 总包发布接口。
 *
 * 负责总包的创建、修改、删除与列表查询。
 */
@RestController
@RequestMapping("/api/releases")
@RequiredArgsConstructor
public class ReleaseController {

    private final ReleaseService releaseService;

    /**
     * 创建总包。
     */
    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN"}, mode = SaMode.OR)
    @Log("创建版本")
    @PostMapping
    public ReleaseView createRelease(@Valid @RequestBody CreateReleaseParam param) {
        // The body is validated before this runs, and the created manifest is returned wrapped in
        // a view.
        return new ReleaseView(releaseService.createRelease(param));
    }

    /**
     * 修改总包。
     */
    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN"}, mode = SaMode.OR)
    @Log("修改版本")
    @PutMapping("/{releaseVersion}")
    public ReleaseView updateRelease(@PathVariable String releaseVersion, @Valid @RequestBody CreateReleaseParam param) {
        // The path segment picks the release to change, and the body uses the same validated type
        // as creation.
        return new ReleaseView(releaseService.updateRelease(releaseVersion, param));
    }

    /**
     * 删除总包。
     */
    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN"}, mode = SaMode.OR)
    @Log("删除版本")
    @DeleteMapping("/{releaseVersion}")
    public void deleteRelease(@PathVariable String releaseVersion) {
        // With a void return, a successful delete answers with an empty body.
        releaseService.deleteRelease(releaseVersion);
    }

    /**
     * 查询已创建的平台版本列表。
     */
    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN"}, mode = SaMode.OR)
    @Log("查询版本列表")
    @GetMapping
    public List<ReleaseView> listReleases() {
        // Each manifest is wrapped in its own view, in the order the service returns them.
        return releaseService.listReleases().stream().map(ReleaseView::new).toList();
    }
}
