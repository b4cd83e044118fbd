/*
 * Heartbeat request body: vehicleId, vin and currentRelease must be non-blank, while agentStatus
 * and ipAddress are optional and may be null.
 */
package com.jalmevia.ota.module.agent.param;

import com.jalmevia.ota.domain.AgentStatus;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class HeartbeatParam {
    @NotBlank
    private String vehicleId;
    @NotBlank
    private String vin;
    @NotBlank
    private String currentRelease;
    private AgentStatus agentStatus;
    private String ipAddress;
}
