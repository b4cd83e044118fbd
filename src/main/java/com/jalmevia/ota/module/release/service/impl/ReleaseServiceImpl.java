/*
 * Stores release definitions as ReleaseEntity rows, turning each ReleaseManifest into a row that
 * keeps the upgrade mode as its enum name and the component map as a JSON string. Create and
 * update build a manifest from the request with the same defaults, then write it through toEntity.
 * Reads go through getEntity or the list query and come back through toModel. Every lookup by
 * version takes a single matching row, and a delete first checks the assignment table so that a
 * version still referenced there is not removed.
 */
package com.jalmevia.ota.module.release.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalmevia.ota.common.model.ReleaseManifest;
import com.jalmevia.ota.domain.UpgradeMode;
import com.jalmevia.ota.module.assignment.entity.VehicleAssignmentEntity;
import com.jalmevia.ota.module.assignment.mapper.VehicleAssignmentMapper;
import com.jalmevia.ota.module.release.entity.ReleaseEntity;
import com.jalmevia.ota.module.release.mapper.ReleaseMapper;
import com.jalmevia.ota.module.release.param.CreateReleaseParam;
import com.jalmevia.ota.module.release.service.ReleaseService;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * 发布版本服务实现。
 * <p>
 * 负责版本定义的新建/更新/删除/查询。
 */
@Service
@RequiredArgsConstructor
public class ReleaseServiceImpl implements ReleaseService {

    private final ReleaseMapper releaseMapper;
    private final VehicleAssignmentMapper vehicleAssignmentMapper;
    /**
     * Used only to read and write the components JSON column.
     */
    private final ObjectMapper objectMapper;

    @Override
    public ReleaseManifest createRelease(CreateReleaseParam param) {
        // publishedAt is set to now on every call, including when an existing row is overwritten
        // below.
        ReleaseManifest manifest = ReleaseManifest.builder()
            .releaseVersion(param.getReleaseVersion())
            .releaseNotes(param.getReleaseNotes())
            .upgradeMode(param.getUpgradeMode() == null ? UpgradeMode.MANUAL_CONFIRM : param.getUpgradeMode())
            .publishedAt(Instant.now())
            .parkingRequired(Boolean.TRUE.equals(param.getParkingRequired()))
            .components(param.getComponents())
            .build();
        // An existing version is not rejected: its id is copied onto the new entity and the whole
        // row is replaced, so create acts as an upsert.
        ReleaseEntity existing = releaseMapper.selectOne(new LambdaQueryWrapper<ReleaseEntity>()
            .eq(ReleaseEntity::getReleaseVersion, manifest.getReleaseVersion())
            .last("limit 1"));
        ReleaseEntity entity = toEntity(manifest);
        if (existing == null) {
            releaseMapper.insert(entity);
        } else {
            entity.setId(existing.getId());
            releaseMapper.updateById(entity);
        }
        return manifest;
    }

    @Override
    public ReleaseManifest updateRelease(String releaseVersion, CreateReleaseParam param) {
        // Throws if the old version is missing; its publishedAt is carried over so an edit or
        // rename keeps the original publish time.
        ReleaseEntity existing = getEntity(releaseVersion);
        ReleaseManifest manifest = ReleaseManifest.builder()
            .releaseVersion(param.getReleaseVersion())
            .releaseNotes(param.getReleaseNotes())
            .upgradeMode(param.getUpgradeMode() == null ? UpgradeMode.MANUAL_CONFIRM : param.getUpgradeMode())
            .publishedAt(existing.getPublishedAt())
            .parkingRequired(Boolean.TRUE.equals(param.getParkingRequired()))
            .components(param.getComponents())
            .build();
        ReleaseEntity duplicate = releaseMapper.selectOne(new LambdaQueryWrapper<ReleaseEntity>()
            .eq(ReleaseEntity::getReleaseVersion, manifest.getReleaseVersion())
            .last("limit 1"));
        // The new version may equal the old one, because only a match on a different row counts as
        // a clash; renaming 1.2 to 1.3 while 1.3 belongs to another row throws here.
        if (duplicate != null && !duplicate.getId().equals(existing.getId())) {
            throw new IllegalArgumentException("版本号已存在：" + manifest.getReleaseVersion());
        }
        ReleaseEntity entity = toEntity(manifest);
        entity.setId(existing.getId());
        releaseMapper.updateById(entity);
        return manifest;
    }

    @Override
    public void deleteRelease(String releaseVersion) {
        ReleaseEntity entity = getEntity(releaseVersion);
        // The assignment table is queried by the version string, and finding any single row is
        // enough to block the delete.
        VehicleAssignmentEntity assignment = vehicleAssignmentMapper.selectOne(new LambdaQueryWrapper<VehicleAssignmentEntity>()
            .eq(VehicleAssignmentEntity::getReleaseVersion, releaseVersion)
            .last("limit 1"));
        if (assignment != null) {
            throw new IllegalArgumentException("该版本已被任务引用，无法删除：" + releaseVersion);
        }
        releaseMapper.deleteById(entity.getId());
    }

    @Override
    public List<ReleaseManifest> listReleases() {
        // Newest publishedAt first; the id breaks ties between releases published at the same
        // instant.
        return releaseMapper.selectList(new LambdaQueryWrapper<ReleaseEntity>()
                .orderByDesc(ReleaseEntity::getPublishedAt)
                .orderByDesc(ReleaseEntity::getId))
            .stream()
            .map(this::toModel)
            .toList();
    }

    @Override
    public ReleaseManifest getRelease(String releaseVersion) {
        return toModel(getEntity(releaseVersion));
    }

    private ReleaseEntity getEntity(String releaseVersion) {
        ReleaseEntity entity = releaseMapper.selectOne(new LambdaQueryWrapper<ReleaseEntity>()
            .eq(ReleaseEntity::getReleaseVersion, releaseVersion)
            .last("limit 1"));
        // A missing version is reported with the same exception type as the duplicate and in-use
        // errors.
        if (entity == null) {
            throw new IllegalArgumentException("Release not found: " + releaseVersion);
        }
        return entity;
    }

    private ReleaseManifest toModel(ReleaseEntity entity) {
        return ReleaseManifest.builder()
            .releaseVersion(entity.getReleaseVersion())
            .releaseNotes(entity.getReleaseNotes())
            .upgradeMode(UpgradeMode.valueOf(entity.getUpgradeMode()))
            .publishedAt(entity.getPublishedAt())
            .parkingRequired(Boolean.TRUE.equals(entity.getParkingRequired()))
            .components(readComponents(entity.getComponentsJson()))
            .build();
    }

    private ReleaseEntity toEntity(ReleaseManifest manifest) {
        ReleaseEntity entity = new ReleaseEntity();
        entity.setReleaseVersion(manifest.getReleaseVersion());
        entity.setReleaseNotes(manifest.getReleaseNotes());
        // Stored as the constant name, which toModel reads back with UpgradeMode.valueOf; a null
        // mode here would throw, and both create and update default it before calling.
        entity.setUpgradeMode(manifest.getUpgradeMode().name());
        entity.setPublishedAt(manifest.getPublishedAt());
        entity.setParkingRequired(manifest.getParkingRequired());
        entity.setComponentsJson(writeComponents(manifest.getComponents()));
        return entity;
    }

    private Map<String, String> readComponents(String json) {
        // A null or blank column reads as an empty immutable map instead of being handed to the
        // parser.
        if (json == null || json.isBlank()) {
            return Collections.emptyMap();
        }
        try {
            return objectMapper.readValue(json, new TypeReference<Map<String, String>>() {
            });
        } catch (JsonProcessingException e) {
            // Parse failures are rethrown unchecked, so callers such as listReleases need no
            // checked-exception handling.
            throw new IllegalStateException("Failed to parse componentsJson", e);
        }
    }

    private String writeComponents(Map<String, String> components) {
        try {
            // A null map is written as "{}", so a row written here always holds valid JSON.
            return objectMapper.writeValueAsString(components == null ? Collections.emptyMap() : components);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Failed to serialize componentsJson", e);
        }
    }
}
