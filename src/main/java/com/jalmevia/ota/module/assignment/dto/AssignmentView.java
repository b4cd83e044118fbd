/*
 * Response shape for the assignment endpoints. Lombok generates accessors and both constructors,
 * and toView depends on the all-args constructor's field order.
 */
package com.jalmevia.ota.module.assignment.dto;

import com.jalmevia.ota.domain.TaskStatus;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AssignmentView {
    private String vehicleId;
    private String releaseVersion;
    private TaskStatus taskStatus;
    private Instant promptedAt;
    private Instant confirmedAt;
    private Instant startedAt;
    private Instant finishedAt;
    private Integer postponeCount;
    private String lastMessage;
}
