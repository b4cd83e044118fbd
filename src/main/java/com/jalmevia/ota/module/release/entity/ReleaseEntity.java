package com.jalmevia.ota.module.release.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.Instant;

import lombok.Data;

/**
 * 平台版本总包实体。
 *
 * `componentsJson` 保存该平台版本包含的部件版本组合。
 */
@Data
@TableName("ota_release")
public class ReleaseEntity {
    /** 主键 ID。 */
    @TableId(type = IdType.AUTO)
    private Long id;
    /** 平台版本号。 */
    private String releaseVersion;
    /** 版本说明。 */
    private String releaseNotes;
    /** 升级模式。 */
    private String upgradeMode;
    /** 发布时间。 */
    private Instant publishedAt;
    /** 是否要求停车后执行升级。 */
    private Boolean parkingRequired;
    /** 当前平台版本包含的部件版本组合。 */
    private String componentsJson;
}
