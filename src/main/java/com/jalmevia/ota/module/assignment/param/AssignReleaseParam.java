/*
 * Request body holding a required non-blank release version and a vehicle ID list with no
 * constraint.
 */
package com.jalmevia.ota.module.assignment.param;

import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.Data;

@Data
public class AssignReleaseParam {
    @NotBlank
    private String releaseVersion;
    private List<String> vehicleIds;
}
