/*
 * Mutable data holder for one vehicle's identity, installed release and component versions, last
 * contact time and agent status; Lombok generates the accessors, the builder and both
 * constructors.
 */
package com.jalmevia.ota.common.model;

import com.jalmevia.ota.domain.AgentStatus;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class VehicleInfo {
    private String vehicleId;
    private String vin;
    private String currentRelease;
    private String currentBackendVersion;
    private String currentFrontendVersion;
    private String currentRosVersion;
    private Instant lastSeenAt;
    private AgentStatus agentStatus;
    /**
     * A boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean online;
}
