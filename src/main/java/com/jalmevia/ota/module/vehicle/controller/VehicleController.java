/*
 * Exposes the back-office REST endpoints under /api/vehicles for registering, updating, deleting
 * and listing vehicles. Each handler requires the SUPER_ADMIN or ADMIN role (either one is enough
 * because of SaMode.OR) and carries a @Log label. Work goes to the injected VehicleService, and
 * any returned VehicleInfo is turned into a VehicleView by toView. The service is the only state
 * the controller holds.
 */
package com.jalmevia.ota.module.vehicle.controller;

import cn.dev33.satoken.annotation.SaCheckRole;
import cn.dev33.satoken.annotation.SaMode;

import com.jalmevia.ota.common.annotation.Log;
import com.jalmevia.ota.common.model.VehicleInfo;
import com.jalmevia.ota.module.vehicle.dto.VehicleView;
import com.jalmevia.ota.module.vehicle.param.RegisterVehicleParam;
import com.jalmevia.ota.module.vehicle.service.VehicleService;

import jakarta.validation.Valid;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * OTA 车辆控制器。
 *
 * <p>面向后台管理侧提供车辆注册、修改、删除和查询能力。
 */
@RestController
@RequestMapping("/api/vehicles")
public class VehicleController {

    /** 车辆业务服务。 */
    private final VehicleService vehicleService;

    /**
     * 构造控制器。
     *
     * @param vehicleService 车辆业务服务
     */
    public VehicleController(final VehicleService vehicleService) {
        this.vehicleService = vehicleService;
    }

    // 注册车辆
    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN"}, mode = SaMode.OR)
    @Log("注册车辆")
    @PostMapping
    public VehicleView registerVehicle(@Valid @RequestBody final RegisterVehicleParam param) {
        // @Valid makes Spring reject a body that breaks the parameter's constraints before this
        // method runs, so the service never sees it; toView reads the returned object directly, so
        // it needs a non-null VehicleInfo.
        return toView(vehicleService.registerVehicle(param));
    }

    // 修改车辆信息
    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN"}, mode = SaMode.OR)
    @Log("修改车辆")
    @PutMapping("/{vehicleId}")
    public VehicleView updateVehicle(@PathVariable final String vehicleId, 
                                    @Valid @RequestBody final RegisterVehicleParam param) {
        // The update takes the same RegisterVehicleParam as registration, so both requests are
        // checked by the same validation rules; the target vehicle comes only from the path.
        return toView(vehicleService.updateVehicle(vehicleId, param));
    }
    // 删除车辆
    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN"}, mode = SaMode.OR)
    @Log("删除车辆")
    @DeleteMapping("/{vehicleId}")
    public void deleteVehicle(@PathVariable final String vehicleId) {
        // A void handler gives an empty response body, so callers get no copy of the deleted
        // vehicle.
        vehicleService.deleteVehicle(vehicleId);
    }

    // 查询车辆列表
    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN"}, mode = SaMode.OR)
    @Log("查询车辆列表")
    @GetMapping
    public List<VehicleView> listVehicles() {
        // Order follows the service's list, an empty result gives an empty JSON array, and
        // Stream.toList returns an unmodifiable list.
        return vehicleService.listVehicles().stream().map(this::toView).toList();
    }
    /**
     * 将领域模型转换为响应结构。
     *
     * @param vehicle 车辆领域对象
     * @return 后台响应视图
     */
    private VehicleView toView(final VehicleInfo vehicle) {
        // Arguments are passed by position in VehicleView's field declaration order (from
        // @AllArgsConstructor), so reordering those String fields would silently swap values.
        return new VehicleView(
                vehicle.getVehicleId(),
                vehicle.getVin(),
                vehicle.getCurrentRelease(),
                vehicle.getCurrentBackendVersion(),
                vehicle.getCurrentFrontendVersion(),
                vehicle.getCurrentRosVersion(),
                vehicle.getLastSeenAt(),
                vehicle.getAgentStatus(),
                vehicle.getOnline());
    }
}
