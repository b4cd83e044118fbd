package com.jalmevia.ota.module.release.dto;

import com.jalmevia.ota.common.model.ReleaseManifest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 平台版本总包视图。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReleaseView {
    /** 总包清单。 */
    private ReleaseManifest manifest;
}
