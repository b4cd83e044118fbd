/*
 * Keeps an assignment row per vehicle that links it to a target release and tracks the upgrade
 * task's status, timestamps, postpone count and last message. Callers see the VehicleAssignment
 * model, and toModel and toEntity convert to and from the stored entity. Every write goes through
 * the private saveAssignment, which inserts when no row id is known and updates by id otherwise.
 * New or replacement assignments come from buildAssignment, which requires a known vehicle and a
 * release newer than its current one. Lookups by vehicle ID take the first matching row.
 */
package com.jalmevia.ota.module.assignment.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.jalmevia.ota.common.model.VehicleAssignment;
import com.jalmevia.ota.common.model.VehicleInfo;
import com.jalmevia.ota.common.util.ReleaseVersionComparator;
import com.jalmevia.ota.domain.TaskStatus;
import com.jalmevia.ota.module.assignment.entity.VehicleAssignmentEntity;
import com.jalmevia.ota.module.assignment.mapper.VehicleAssignmentMapper;
import com.jalmevia.ota.module.assignment.param.AssignReleaseParam;
import com.jalmevia.ota.module.assignment.service.AssignmentService;
import com.jalmevia.ota.module.release.service.ReleaseService;
import com.jalmevia.ota.module.vehicle.service.VehicleService;

import java.time.Instant;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class AssignmentServiceImpl implements AssignmentService {

    private final VehicleAssignmentMapper vehicleAssignmentMapper;

    private final VehicleService vehicleService;

    private final ReleaseService releaseService;

    @Override
    public List<VehicleAssignment> listAssignments() {
        // Ordered by vehicle ID for a stable listing; toModel throws if any stored task status is
        // null or not a TaskStatus name.
        return vehicleAssignmentMapper.selectList(new LambdaQueryWrapper<VehicleAssignmentEntity>()
                        .orderByAsc(VehicleAssignmentEntity::getVehicleId))
                .stream()
                .map(this::toModel)
                .toList();
    }

    @Override
    public List<VehicleAssignment> assignRelease(String releaseVersion, List<String> vehicleIds) {
        // The result is unused; the call runs before any save, so anything it throws stops the
        // batch before writes.
        releaseService.getRelease(releaseVersion);
        // Vehicles are built and saved in list order, so when a later vehicle throws, earlier ones
        // are already saved. A repeated ID updates the row saved moments before. A null list
        // throws NullPointerException.
        return vehicleIds.stream().map(vehicleId -> saveAssignment(buildAssignment(releaseVersion, vehicleId))).toList();
    }

    @Override
    public VehicleAssignment updateAssignment(String vehicleId, AssignReleaseParam param) {
        // Fetching first means a vehicle with no assignment fails before the release is checked.
        VehicleAssignmentEntity existing = getEntity(vehicleId);
        releaseService.getRelease(param.getReleaseVersion());
        VehicleAssignment assignment = buildAssignment(param.getReleaseVersion(), vehicleId);
        // A null stored status counts as AVAILABLE here, whereas toModel would throw on it.
        TaskStatus existingStatus = existing.getTaskStatus() == null ? TaskStatus.AVAILABLE : TaskStatus.valueOf(existing.getTaskStatus());
        // Finished outcomes start over: the fresh AVAILABLE assignment replaces the row, clearing
        // timestamps. Example: a FAILED vehicle becomes AVAILABLE with postponeCount 0 and the
        // default message.
        if (existingStatus == TaskStatus.SUCCESS || existingStatus == TaskStatus.FAILED || existingStatus == TaskStatus.ROLLED_BACK) {
            return saveAssignment(assignment, existing.getId());
        }
        // An unfinished task keeps its status, timestamps and postpone count; only the release
        // version changes.
        assignment.setTaskStatus(existingStatus);
        assignment.setPromptedAt(existing.getPromptedAt());
        assignment.setConfirmedAt(existing.getConfirmedAt());
        assignment.setStartedAt(existing.getStartedAt());
        assignment.setFinishedAt(existing.getFinishedAt());
        assignment.setPostponeCount(existing.getPostponeCount() == null ? 0 : existing.getPostponeCount());
        // A blank stored message leaves buildAssignment's default message in place.
        if (existing.getLastMessage() != null && !existing.getLastMessage().isBlank()) {
            assignment.setLastMessage(existing.getLastMessage());
        }
        return saveAssignment(assignment, existing.getId());
    }

    @Override
    public void deleteAssignment(String vehicleId) {
        VehicleAssignmentEntity existing = getEntity(vehicleId);
        vehicleAssignmentMapper.deleteById(existing.getId());
    }

    @Override
    public VehicleAssignment getAssignment(String vehicleId) {
        return toModel(getEntity(vehicleId));
    }

    @Override
    public VehicleAssignment markPostponed(String vehicleId, String message) {
        // Throws through getEntity when the vehicle has no assignment.
        VehicleAssignment assignment = getAssignment(vehicleId);
        assignment.setTaskStatus(TaskStatus.SKIPPED);
        // promptedAt keeps the first prompt time across later postpones.
        assignment.setPromptedAt(assignment.getPromptedAt() == null ? Instant.now() : assignment.getPromptedAt());
        // Example: a stored count of 2 becomes 3; a null count becomes 1.
        assignment.setPostponeCount((assignment.getPostponeCount() == null ? 0 : assignment.getPostponeCount()) + 1);
        assignment.setLastMessage(message);
        // The public saveAssignment looks the row id up again by vehicle ID.
        return saveAssignment(assignment);
    }

    @Override
    public VehicleAssignment markConfirmed(String vehicleId) {
        VehicleAssignment assignment = getAssignment(vehicleId);
        Instant now = Instant.now();
        assignment.setTaskStatus(TaskStatus.UPGRADING);
        // One Instant is shared, so confirmedAt equals startedAt; promptedAt is filled only if
        // never set.
        assignment.setPromptedAt(assignment.getPromptedAt() == null ? now : assignment.getPromptedAt());
        assignment.setConfirmedAt(now);
        assignment.setStartedAt(now);
        assignment.setLastMessage("User confirmed upgrade");
        return saveAssignment(assignment);
    }

    @Override
    public VehicleAssignment saveAssignment(VehicleAssignment assignment) {
        // The raw "limit 1" suffix makes only the first match count when several rows share a
        // vehicle ID.
        VehicleAssignmentEntity existing = vehicleAssignmentMapper.selectOne(new LambdaQueryWrapper<VehicleAssignmentEntity>()
                .eq(VehicleAssignmentEntity::getVehicleId, assignment.getVehicleId())
                .last("limit 1"));
        return saveAssignment(assignment, existing == null ? null : existing.getId());
    }

    /**
     * Returns the given model rather than a reloaded row; the id stays unset on insert, so the
     * mapper's id strategy applies.
     */
    private VehicleAssignment saveAssignment(VehicleAssignment assignment, Long existingId) {
        VehicleAssignmentEntity entity = toEntity(assignment);
        if (existingId == null) {
            vehicleAssignmentMapper.insert(entity);
        } else {
            entity.setId(existingId);
            vehicleAssignmentMapper.updateById(entity);
        }
        return assignment;
    }

    private VehicleAssignment buildAssignment(String releaseVersion, String vehicleId) {
        // Scans the whole vehicle list; an unknown ID throws IllegalArgumentException.
        VehicleInfo vehicle = vehicleService.listVehicles().stream()
                .filter(item -> item.getVehicleId().equals(vehicleId))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Vehicle not found: " + vehicleId));
        int versionCompare = ReleaseVersionComparator.compare(releaseVersion, vehicle.getCurrentRelease());
        // A result of 0 means the requested release equals the current one, which is rejected like
        // a lower one.
        if (versionCompare <= 0) {
            throw new IllegalArgumentException("Assigned release must be higher than current release for vehicle: " + vehicleId);
        }
        return VehicleAssignment.builder()
                .vehicleId(vehicleId)
                .releaseVersion(releaseVersion)
                .taskStatus(TaskStatus.AVAILABLE)
                .postponeCount(0)
                .lastMessage("Release available for upgrade")
                .build();
    }

    private VehicleAssignmentEntity getEntity(String vehicleId) {
        VehicleAssignmentEntity entity = vehicleAssignmentMapper.selectOne(new LambdaQueryWrapper<VehicleAssignmentEntity>()
                .eq(VehicleAssignmentEntity::getVehicleId, vehicleId)
                .last("limit 1"));
        if (entity == null) {
            throw new IllegalArgumentException("Assignment not found for vehicle: " + vehicleId);
        }
        return entity;
    }

    /**
     * A missing postpone count reads as 0.
     */
    private VehicleAssignment toModel(VehicleAssignmentEntity entity) {
        return VehicleAssignment.builder()
                .vehicleId(entity.getVehicleId())
                .releaseVersion(entity.getReleaseVersion())
                .taskStatus(TaskStatus.valueOf(entity.getTaskStatus()))
                .promptedAt(entity.getPromptedAt())
                .confirmedAt(entity.getConfirmedAt())
                .startedAt(entity.getStartedAt())
                .finishedAt(entity.getFinishedAt())
                .postponeCount(entity.getPostponeCount() == null ? 0 : entity.getPostponeCount())
                .lastMessage(entity.getLastMessage())
                .build();
    }

    private VehicleAssignmentEntity toEntity(VehicleAssignment assignment) {
        VehicleAssignmentEntity entity = new VehicleAssignmentEntity();
        entity.setVehicleId(assignment.getVehicleId());
        entity.setReleaseVersion(assignment.getReleaseVersion());
        // A null task status makes name() throw; storing the enum name lets toModel parse it back.
        entity.setTaskStatus(assignment.getTaskStatus().name());
        entity.setPromptedAt(assignment.getPromptedAt());
        entity.setConfirmedAt(assignment.getConfirmedAt());
        entity.setStartedAt(assignment.getStartedAt());
        entity.setFinishedAt(assignment.getFinishedAt());
        entity.setPostponeCount(assignment.getPostponeCount());
        entity.setLastMessage(assignment.getLastMessage());
        return entity;
    }
}
