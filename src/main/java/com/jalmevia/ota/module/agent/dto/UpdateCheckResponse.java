/*
 * Holds whether an update exists, its release manifest and a message, with Lombok supplying
 * accessors and constructors.
 */
package com.jalmevia.ota.module.agent.dto;

import com.jalmevia.ota.common.model.ReleaseManifest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UpdateCheckResponse {
    private boolean hasUpdate;
    private ReleaseManifest manifest;
    private String message;
}
