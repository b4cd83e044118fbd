/*
 * Request body for creating or updating a release; the blank and empty checks apply only when the
 * caller triggers bean validation.
 */
package com.jalmevia.ota.module.release.param;

import com.jalmevia.ota.domain.UpgradeMode;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.util.Map;

import lombok.Data;

@Data
public class CreateReleaseParam {

    @NotBlank
    private String releaseVersion;

    @NotBlank
    private String releaseNotes;

    /**
     * Both optional: the service treats a null mode as MANUAL_CONFIRM and a null parking flag as
     * false.
     */
    private UpgradeMode upgradeMode;

    private Boolean parkingRequired;

    @NotEmpty
    private Map<String, String> components;
}
