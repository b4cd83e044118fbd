/*
 * Body for update-check, confirm and postpone; all three fields must be non-blank.
 */
package com.jalmevia.ota.module.agent.param;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class UpdateCheckParam {
    @NotBlank
    private String vehicleId;
    @NotBlank
    private String vin;
    @NotBlank
    private String currentRelease;
}
