package com.jalmevia.ota.module.vehicle.service;

import com.jalmevia.ota.common.model.VehicleInfo;
import com.jalmevia.ota.domain.AgentStatus;
import com.jalmevia.ota.module.vehicle.param.RegisterVehicleParam;

import java.util.List;

/**
 * 车辆服务。
 */
public interface VehicleService {

    /**
     * 注册车辆。
     */
    VehicleInfo registerVehicle(RegisterVehicleParam param);

    /**
     * 更新车辆信息。
     */
    VehicleInfo updateVehicle(String vehicleId, RegisterVehicleParam param);

    /**
     * 删除车辆。
     */
    void deleteVehicle(String vehicleId);

    /**
     * 查询车辆列表。
     */
    List<VehicleInfo> listVehicles();

    /**
     * 保存车端心跳信息。
     */
    VehicleInfo saveHeartbeat(String vehicleId, String vin, String currentRelease, AgentStatus agentStatus);
}
