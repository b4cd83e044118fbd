package com.jalmevia.ota.module.vehicle.param;

import jakarta.validation.constraints.NotBlank;
import lombok.Data;

/**
 * 车辆注册参数。
 */
@Data
public class RegisterVehicleParam {

    /**
     * 车辆业务唯一编号。
     */
    @NotBlank
    private String vehicleId;

    /**
     * 车辆 VIN。
     */
    @NotBlank
    private String vin;

    /**
     * 车辆当前应用的发布版本。
     */
    @NotBlank
    private String currentRelease;

    /**
     * 车辆当前后端版本。
     */
    private String currentBackendVersion;

    /**
     * 车辆当前前端版本。
     */
    private String currentFrontendVersion;

    /**
     * 车辆当前 ROS 版本。
     */
    private String currentRosVersion;
}
