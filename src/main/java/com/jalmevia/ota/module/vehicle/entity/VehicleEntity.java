/*
 * Maps rows of table ota_vehicle through MyBatis-Plus, with Lombok generating the accessors. The
 * numeric id is kept apart from the vehicleId string, and agentStatus is stored as a plain string
 * label.
 */
package com.jalmevia.ota.module.vehicle.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.Instant;

import lombok.Data;

/**
 * 车辆基础信息，对应表 ota_vehicle。
 */
@Data
@TableName("ota_vehicle")
public class VehicleEntity {
    /**
     * The database generates this key on insert, so leave it null when creating a row.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /** 车辆标识。 */
    private String vehicleId;
    /** 车辆 VIN。 */
    private String vin;
    /** 当前发布版本。 */
    private String currentRelease;
    /** 车辆已上报的后端版本。 */
    private String currentBackendVersion;
    /** 车辆已上报的前端版本。 */
    private String currentFrontendVersion;
    /** 车辆已上报的 ROS 版本。 */
    private String currentRosVersion;
    /** 最近在线时间。 */
    private Instant lastSeenAt;
    /** Agent 最近一次上报的状态标签。 */
    private String agentStatus;
}
