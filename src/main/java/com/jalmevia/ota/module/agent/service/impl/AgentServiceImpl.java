/*
 * Implements the agent flow by coordinating the vehicle, assignment and release services. A
 * heartbeat records the vehicle's reported state. An update check loads the vehicle's assignment
 * and compares its release with the vehicle's current one; if the assignment is available or
 * skipped, it moves it to waiting-confirm and then returns the manifest. A report maps the agent's
 * outcome to a task status, stamps the confirm, start and finish times and saves the assignment;
 * on success it also refreshes the vehicle's stored release. Confirm and postpone delegate to the
 * assignment service by vehicle id.
 */
package com.jalmevia.ota.module.agent.service.impl;

import com.jalmevia.ota.common.dto.ApiMessage;
import com.jalmevia.ota.common.model.ReleaseManifest;
import com.jalmevia.ota.common.model.VehicleAssignment;
import com.jalmevia.ota.common.model.VehicleInfo;
import com.jalmevia.ota.common.util.ReleaseVersionComparator;
import com.jalmevia.ota.domain.AgentStatus;
import com.jalmevia.ota.domain.TaskStatus;
import com.jalmevia.ota.module.agent.dto.HeartbeatResponse;
import com.jalmevia.ota.module.agent.dto.UpdateCheckResponse;
import com.jalmevia.ota.module.agent.param.HeartbeatParam;
import com.jalmevia.ota.module.agent.param.ReportParam;
import com.jalmevia.ota.module.agent.param.UpdateCheckParam;
import com.jalmevia.ota.module.agent.service.AgentService;
import com.jalmevia.ota.module.assignment.service.AssignmentService;
import com.jalmevia.ota.module.release.service.ReleaseService;
import com.jalmevia.ota.module.vehicle.service.VehicleService;

import java.time.Instant;

import org.springframework.stereotype.Service;

@Service
public class AgentServiceImpl implements AgentService {

    private final VehicleService vehicleService;
    private final AssignmentService assignmentService;
    private final ReleaseService releaseService;

    public AgentServiceImpl(
            VehicleService vehicleService,
            AssignmentService assignmentService,
            ReleaseService releaseService
    ) {
        this.vehicleService = vehicleService;
        this.assignmentService = assignmentService;
        this.releaseService = releaseService;
    }

    @Override
    public HeartbeatResponse heartbeat(HeartbeatParam param) {
        // Records the reported release and agent status; the reply is always success once
        // saveHeartbeat returns, so a failure surfaces only as an exception.
        vehicleService.saveHeartbeat(
                param.getVehicleId(),
                param.getVin(),
                param.getCurrentRelease(),
                param.getAgentStatus()
        );
        return new HeartbeatResponse(true, Instant.now(), "heartbeat accepted");
    }

    @Override
    public UpdateCheckResponse updateCheck(UpdateCheckParam param) {
        VehicleAssignment assignment;
        // An IllegalArgumentException from getAssignment is read as no assignment for this vehicle
        // and answered with a no-update response instead of an error; other exceptions propagate.
        try {
            assignment = assignmentService.getAssignment(param.getVehicleId());
        } catch (IllegalArgumentException ex) {
            return new UpdateCheckResponse(false, null, "No release assigned");
        }

        ReleaseManifest manifest = releaseService.getRelease(assignment.getReleaseVersion());
        // The sign is read as assigned relative to current: zero returns already-latest, negative
        // returns lower, and only a positive result goes on to offer the update.
        int versionCompare = ReleaseVersionComparator.compare(manifest.getReleaseVersion(), param.getCurrentRelease());
        if (versionCompare == 0) {
            return new UpdateCheckResponse(false, null, "Already on latest assigned release");
        }
        if (versionCompare < 0) {
            return new UpdateCheckResponse(false, null, "Assigned release is lower than current release");
        }

        // Any assigned release with higher version number is treated as a new upgrade.
        if (assignment.getTaskStatus() == TaskStatus.AVAILABLE || assignment.getTaskStatus() == TaskStatus.SKIPPED) {
            // Other statuses, for example WAITING_CONFIRM or UPGRADING, skip this block, so
            // repeated checks return the manifest without another save.
            assignment.setTaskStatus(TaskStatus.WAITING_CONFIRM);
            // Keeps the first prompt time, so a SKIPPED assignment that is offered again retains
            // its original promptedAt.
            assignment.setPromptedAt(assignment.getPromptedAt() == null ? Instant.now() : assignment.getPromptedAt());
            assignment.setLastMessage("Update is visible to vehicle");
            assignmentService.saveAssignment(assignment);
        }

        // Reached for every positive comparison whatever the task status, FAILED included.
        return new UpdateCheckResponse(true, manifest, "Update available");
    }

    @Override
    public ApiMessage report(ReportParam param) {
        // Unlike updateCheck, this call does not catch the IllegalArgumentException for an
        // unassigned vehicle, so it propagates to the caller.
        VehicleAssignment assignment = assignmentService.getAssignment(param.getVehicleId());
        TaskStatus status = mapTaskStatus(param.isSuccess(), param.getAgentStatus());
        Instant now = Instant.now();
        // The agent's reported release overwrites the assignment's version, whatever was assigned.
        assignment.setReleaseVersion(param.getReleaseVersion());
        assignment.setTaskStatus(status);
        // Both timestamps are set only on the first UPGRADING report and are never overwritten; a
        // report that goes straight to SUCCESS leaves them null.
        if (assignment.getConfirmedAt() == null && status == TaskStatus.UPGRADING) {
            assignment.setConfirmedAt(now);
        }
        if (assignment.getStartedAt() == null && status == TaskStatus.UPGRADING) {
            assignment.setStartedAt(now);
        }
        // Terminal statuses stamp finishedAt on every such report, so a repeated final report
        // moves it later.
        if (status == TaskStatus.SUCCESS || status == TaskStatus.FAILED || status == TaskStatus.ROLLED_BACK) {
            assignment.setFinishedAt(now);
        }
        assignment.setLastMessage(param.getMessage());
        assignmentService.saveAssignment(assignment);

        // Only a success refreshes the vehicle record; it is found by a linear scan of all
        // vehicles, and an unknown id skips the refresh without error.
        if (status == TaskStatus.SUCCESS) {
            VehicleInfo vehicle = vehicleService.listVehicles().stream()
                    .filter(item -> item.getVehicleId().equals(param.getVehicleId()))
                    .findFirst()
                    .orElse(null);
            if (vehicle != null) {
                // Keeps the stored vin but takes the release and agent status from the report.
                vehicleService.saveHeartbeat(
                        vehicle.getVehicleId(),
                        vehicle.getVin(),
                        param.getReleaseVersion(),
                        param.getAgentStatus()
                );
            }
        }
        return new ApiMessage("OK", "report accepted", Instant.now());
    }

    @Override
    public ApiMessage confirmUpgrade(UpdateCheckParam param) {
        // Only vehicleId reaches the assignment service; the validated vin and currentRelease are
        // not used.
        assignmentService.markConfirmed(param.getVehicleId());
        return new ApiMessage("OK", "vehicle upgrade confirmed", Instant.now());
    }

    @Override
    public ApiMessage postponeUpgrade(UpdateCheckParam param) {
        // The postponement reason is fixed text, not taken from the request.
        assignmentService.markPostponed(param.getVehicleId(), "vehicle postponed upgrade");
        return new ApiMessage("OK", "vehicle upgrade postponed", Instant.now());
    }

    /**
     * Order matters: success with AgentStatus.SUCCESS wins first, rollback states then override
     * the flag, in-progress steps map to UPGRADING, and anything else falls back to the flag. For
     * example, true with HEALTH_CHECKING gives UPGRADING, and true with ROLLED_BACK gives
     * ROLLED_BACK.
     */
    private TaskStatus mapTaskStatus(boolean success, AgentStatus agentStatus) {
        if (success && agentStatus == AgentStatus.SUCCESS) {
            return TaskStatus.SUCCESS;
        }
        if (agentStatus == AgentStatus.ROLLBACKING || agentStatus == AgentStatus.ROLLED_BACK) {
            return TaskStatus.ROLLED_BACK;
        }
        if (agentStatus == AgentStatus.PULLING_IMAGE
                || agentStatus == AgentStatus.RESTARTING_SERVICE
                || agentStatus == AgentStatus.HEALTH_CHECKING) {
            return TaskStatus.UPGRADING;
        }
        // Reached with null, IDLE, HAS_UPDATE, WAIT_USER_CONFIRM, FAILED, or SUCCESS with false;
        // for example, FAILED with success true still maps to SUCCESS.
        return success ? TaskStatus.SUCCESS : TaskStatus.FAILED;
    }
}
