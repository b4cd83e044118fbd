/*
 * Keeps vehicle rows in the database and converts between VehicleEntity rows and VehicleInfo
 * models. Registration, update and heartbeat each find the row by its business vehicleId and build
 * a VehicleInfo that mixes request fields with stored fields. Each then hands it to saveVehicle,
 * which inserts when there is no primary key and updates by id otherwise. The online flag is never
 * stored; it is worked out on each read by comparing lastSeenAt with the configured heartbeat
 * timeout. Deletion is refused while any assignment row still refers to the vehicle.
 */
package com.jalmevia.ota.module.vehicle.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.jalmevia.ota.common.model.VehicleInfo;
import com.jalmevia.ota.config.OtaProperties;
import com.jalmevia.ota.domain.AgentStatus;
import com.jalmevia.ota.module.assignment.entity.VehicleAssignmentEntity;
import com.jalmevia.ota.module.assignment.mapper.VehicleAssignmentMapper;
import com.jalmevia.ota.module.vehicle.entity.VehicleEntity;
import com.jalmevia.ota.module.vehicle.mapper.VehicleMapper;
import com.jalmevia.ota.module.vehicle.param.RegisterVehicleParam;
import com.jalmevia.ota.module.vehicle.service.VehicleService;

import java.time.Instant;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

/**
 * 车辆服务实现。
 */
@Service
@RequiredArgsConstructor
public class VehicleServiceImpl implements VehicleService {

    /**
     * 车辆表 Mapper。
     */
    private final VehicleMapper vehicleMapper;

    /**
     * 车辆任务分配表 Mapper。
     */
    private final VehicleAssignmentMapper vehicleAssignmentMapper;

    /**
     * OTA 配置属性。
     */
    private final OtaProperties otaProperties;

    @Override
    public VehicleInfo registerVehicle(RegisterVehicleParam param) {
        // Registering a vehicleId that already exists overwrites its fields rather than failing;
        // this lookup only carries over lastSeenAt and agentStatus, and saveVehicle(VehicleInfo)
        // looks the row up again to choose between insert and update.
        VehicleEntity current = vehicleMapper.selectOne(new LambdaQueryWrapper<VehicleEntity>()
                .eq(VehicleEntity::getVehicleId, param.getVehicleId())
                .last("limit 1"));
        VehicleInfo vehicleInfo = VehicleInfo.builder()
                .vehicleId(param.getVehicleId())
                .vin(param.getVin())
                .currentRelease(param.getCurrentRelease())
                .currentBackendVersion(param.getCurrentBackendVersion())
                .currentFrontendVersion(param.getCurrentFrontendVersion())
                .currentRosVersion(param.getCurrentRosVersion())
                .lastSeenAt(current == null ? null : current.getLastSeenAt())
                .agentStatus(current == null || current.getAgentStatus() == null ? AgentStatus.IDLE : AgentStatus.valueOf(current.getAgentStatus()))
                .online(current != null && isOnline(current.getLastSeenAt()))
                .build();
        saveVehicle(vehicleInfo);
        return vehicleInfo;
    }

    @Override
    public VehicleInfo updateVehicle(String vehicleId, RegisterVehicleParam param) {
        // getEntity throws if the path vehicleId is unknown, so the checks below only run for
        // existing vehicles.
        VehicleEntity existing = getEntity(vehicleId);
        VehicleEntity duplicate = vehicleMapper.selectOne(new LambdaQueryWrapper<VehicleEntity>()
                .eq(VehicleEntity::getVehicleId, param.getVehicleId())
                .last("limit 1"));
        // The body's vehicleId may differ from the path's, which renames the vehicle. The rename
        // is rejected only when a different row holds the new id: path V1 at id 5 with body V2
        // found at id 9 throws, while body V1 found at id 5 goes ahead.
        if (duplicate != null && !duplicate.getId().equals(existing.getId())) {
            throw new IllegalArgumentException("车辆 ID 已存在：" + param.getVehicleId());
        }
        VehicleInfo vehicleInfo = VehicleInfo.builder()
                .vehicleId(param.getVehicleId())
                .vin(param.getVin())
                .currentRelease(param.getCurrentRelease())
                .currentBackendVersion(param.getCurrentBackendVersion())
                .currentFrontendVersion(param.getCurrentFrontendVersion())
                .currentRosVersion(param.getCurrentRosVersion())
                .lastSeenAt(existing.getLastSeenAt())
                .agentStatus(existing.getAgentStatus() == null ? AgentStatus.IDLE : AgentStatus.valueOf(existing.getAgentStatus()))
                .online(isOnline(existing.getLastSeenAt()))
                .build();
        // Updating by the existing primary key makes a rename change vehicleId in place instead of
        // inserting a second row.
        saveVehicle(vehicleInfo, existing.getId());
        return vehicleInfo;
    }

    @Override
    public void deleteVehicle(String vehicleId) {
        VehicleEntity existing = getEntity(vehicleId);
        // Any single assignment row referring to this vehicleId blocks deletion; limit 1 stops the
        // query after the first match.
        VehicleAssignmentEntity assignment = vehicleAssignmentMapper.selectOne(
                new LambdaQueryWrapper<VehicleAssignmentEntity>()
                        .eq(VehicleAssignmentEntity::getVehicleId, vehicleId)
                        .last("limit 1"));
        if (assignment != null) {
            throw new IllegalArgumentException("该车辆存在任务记录，无法删除：" + vehicleId);
        }
        vehicleMapper.deleteById(existing.getId());
    }

    @Override
    public List<VehicleInfo> listVehicles() {
        // Each row goes through toModel, so online is recomputed at listing time against the
        // current clock.
        return vehicleMapper.selectList(new LambdaQueryWrapper<VehicleEntity>()
                        .orderByAsc(VehicleEntity::getVehicleId))
                .stream()
                .map(this::toModel)
                .toList();
    }

    @Override
    public VehicleInfo saveHeartbeat(String vehicleId, String vin, String currentRelease, AgentStatus agentStatus) {
        // Unlike updateVehicle, there is no getEntity here, so a heartbeat from an unknown
        // vehicleId creates a new row.
        VehicleEntity current = vehicleMapper.selectOne(new LambdaQueryWrapper<VehicleEntity>()
                .eq(VehicleEntity::getVehicleId, vehicleId)
                .last("limit 1"));
        VehicleInfo info = VehicleInfo.builder()
                .vehicleId(vehicleId)
                .vin(vin)
                .currentRelease(currentRelease)
                .currentBackendVersion(current == null ? null : current.getCurrentBackendVersion())
                .currentFrontendVersion(current == null ? null : current.getCurrentFrontendVersion())
                .currentRosVersion(current == null ? null : current.getCurrentRosVersion())
                .lastSeenAt(Instant.now())
                .agentStatus(agentStatus == null
                        ? (current == null || current.getAgentStatus() == null ? AgentStatus.IDLE : AgentStatus.valueOf(current.getAgentStatus()))
                        : agentStatus)
                .online(true)
                .build();
        saveVehicle(info, current == null ? null : current.getId());
        return info;
    }

    /**
     * 保存车辆模型对应的数据库实体。
     */
    private void saveVehicle(VehicleInfo vehicleInfo, Long existingId) {
        VehicleEntity entity = toEntity(vehicleInfo);
        // A null existingId means insert; toEntity never sets an id, so the entity goes in without
        // one.
        if (existingId == null) {
            vehicleMapper.insert(entity);
        } else {
            // updateById matches on the primary key, which toEntity leaves empty, so the id must
            // be set before the update.
            entity.setId(existingId);
            vehicleMapper.updateById(entity);
        }
    }

    /**
     * Used by registration; it finds the primary key by vehicleId, so an existing vehicleId leads
     * to an update and not a second row.
     */
    private void saveVehicle(VehicleInfo vehicleInfo) {
        VehicleEntity existing = vehicleMapper.selectOne(new LambdaQueryWrapper<VehicleEntity>()
                .eq(VehicleEntity::getVehicleId, vehicleInfo.getVehicleId())
                .last("limit 1"));
        saveVehicle(vehicleInfo, existing == null ? null : existing.getId());
    }

    /**
     * 获取车辆实体。
     */
    private VehicleEntity getEntity(String vehicleId) {
        VehicleEntity entity = vehicleMapper.selectOne(new LambdaQueryWrapper<VehicleEntity>()
                .eq(VehicleEntity::getVehicleId, vehicleId)
                .last("limit 1"));
        // Both updateVehicle and deleteVehicle surface this IllegalArgumentException when the
        // vehicle is missing.
        if (entity == null) {
            throw new IllegalArgumentException("Vehicle not found: " + vehicleId);
        }
        return entity;
    }

    private VehicleInfo toModel(VehicleEntity entity) {
        return VehicleInfo.builder()
                .vehicleId(entity.getVehicleId())
                .vin(entity.getVin())
                .currentRelease(entity.getCurrentRelease())
                .currentBackendVersion(entity.getCurrentBackendVersion())
                .currentFrontendVersion(entity.getCurrentFrontendVersion())
                .currentRosVersion(entity.getCurrentRosVersion())
                .lastSeenAt(entity.getLastSeenAt())
                .agentStatus(entity.getAgentStatus() == null ? AgentStatus.IDLE : AgentStatus.valueOf(entity.getAgentStatus()))
                .online(isOnline(entity.getLastSeenAt()))
                .build();
    }

    /**
     * 将领域模型转换为车辆实体。
     */
    private VehicleEntity toEntity(VehicleInfo vehicleInfo) {
        VehicleEntity entity = new VehicleEntity();
        entity.setVehicleId(vehicleInfo.getVehicleId());
        entity.setVin(vehicleInfo.getVin());
        entity.setCurrentRelease(vehicleInfo.getCurrentRelease());
        entity.setCurrentBackendVersion(vehicleInfo.getCurrentBackendVersion());
        entity.setCurrentFrontendVersion(vehicleInfo.getCurrentFrontendVersion());
        entity.setCurrentRosVersion(vehicleInfo.getCurrentRosVersion());
        entity.setLastSeenAt(vehicleInfo.getLastSeenAt());
        // The status is stored as the enum name, which the valueOf calls in this class turn back
        // into an AgentStatus; a null status is stored as null and read back as IDLE.
        entity.setAgentStatus(vehicleInfo.getAgentStatus() == null ? null : vehicleInfo.getAgentStatus().name());
        return entity;
    }

    /**
     * 判断车辆是否在线。
     */
    private boolean isOnline(Instant lastSeenAt) {
        // With a 60-second timeout, a heartbeat 45 seconds ago is after now minus 60 seconds, so
        // the vehicle is online. At exactly 60 seconds isAfter is false, so it is offline. A null
        // lastSeenAt is never online.
        return lastSeenAt != null && lastSeenAt.isAfter(Instant.now().minusSeconds(otaProperties.getHeartbeatTimeoutSeconds()));
    }
}
