package com.jalmevia.ota.module.release.service;

import com.jalmevia.ota.common.model.ReleaseManifest;
import com.jalmevia.ota.module.release.param.CreateReleaseParam;

import java.util.List;

/**
 * 发布版本服务接口。
 * <p>
 * 负责版本定义的新建、更新、删除、列表查询与详情获取。
 */
public interface ReleaseService {

    /**
     * 新建版本。
     *
     * @param param 版本参数
     * @return 新建后的版本信息
     */
    ReleaseManifest createRelease(CreateReleaseParam param);

    /**
     * 更新版本。
     *
     * @param releaseVersion 旧版本号
     * @param param 新版本参数
     * @return 更新后的版本信息
     */
    ReleaseManifest updateRelease(String releaseVersion, CreateReleaseParam param);

    /**
     * 删除版本。
     * <p>
     * 若该版本已被任务引用，则不允许删除。
     *
     * @param releaseVersion 版本号
     */
    void deleteRelease(String releaseVersion);

    /**
     * 查询版本列表。
     *
     * @return 版本列表（按发布时间倒序）
     */
    List<ReleaseManifest> listReleases();

    /**
     * 查询版本详情。
     *
     * @param releaseVersion 版本号
     * @return 版本信息
     */
    ReleaseManifest getRelease(String releaseVersion);
}
