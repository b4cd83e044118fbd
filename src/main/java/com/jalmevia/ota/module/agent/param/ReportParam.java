/*
 * Report input with a success flag, agent status and message alongside two required strings.
 */
package com.jalmevia.ota.module.agent.param;

import com.jalmevia.ota.domain.AgentStatus;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class ReportParam {
    /**
     * NotBlank rejects null, empty or whitespace-only values once validation runs.
     */
    @NotBlank
    private String vehicleId;
    @NotBlank
    private String releaseVersion;
    private boolean success;
    private AgentStatus agentStatus;
    private String message;
}
