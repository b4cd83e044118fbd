/*
 * Carries an accepted flag, the server's time and a message, with Lombok-generated accessors and
 * constructors.
 */
package com.jalmevia.ota.module.agent.dto;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class HeartbeatResponse {
    private boolean accepted;
    private Instant serverTime;
    private String message;
}
