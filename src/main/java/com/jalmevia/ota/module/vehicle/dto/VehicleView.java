package com.jalmevia.ota.module.vehicle.dto;

import com.jalmevia.ota.domain.AgentStatus;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 车辆后台查询与注册响应视图。
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class VehicleView {

    /** 车辆标识。 */
    private String vehicleId;

    /** 车辆 VIN。 */
    private String vin;

    /** 当前发布版本。 */
    private String currentRelease;

    /** 当前后端版本。 */
    private String currentBackendVersion;

    /** 当前前端版本。 */
    private String currentFrontendVersion;

    /** 当前 ROS 版本。 */
    private String currentRosVersion;

    /** 最近在线时间。 */
    private Instant lastSeenAt;

    /** Agent 状态。 */
    private AgentStatus agentStatus;

    /** 当前是否在线。 */
    private Boolean online;
}
