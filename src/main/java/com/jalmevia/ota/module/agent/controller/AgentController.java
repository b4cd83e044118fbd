/*
 * Exposes five POST endpoints under /api/agent through which a vehicle agent sends heartbeats,
 * checks for updates, reports upgrade results and confirms or postpones an upgrade. Each endpoint
 * requires one of three roles, and any single role suffices because the mode is OR. Each validates
 * its JSON body and passes it unchanged to AgentService, returning that result as the response
 * body. Confirm and postpone reuse the update-check parameter, so they need the same three
 * non-blank fields.
 */
package com.jalmevia.ota.module.agent.controller;

import cn.dev33.satoken.annotation.SaCheckRole;
import cn.dev33.satoken.annotation.SaMode;

import com.jalmevia.ota.common.annotation.Log;
import com.jalmevia.ota.common.dto.ApiMessage;
import com.jalmevia.ota.module.agent.dto.HeartbeatResponse;
import com.jalmevia.ota.module.agent.dto.UpdateCheckResponse;
import com.jalmevia.ota.module.agent.param.HeartbeatParam;
import com.jalmevia.ota.module.agent.param.ReportParam;
import com.jalmevia.ota.module.agent.param.UpdateCheckParam;
import com.jalmevia.ota.module.agent.service.AgentService;

import jakarta.validation.Valid;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/agent")
public class AgentController {

    /**
     * Injected through the constructor and shared by every endpoint, which holds no state of its
     * own.
     */
    private final AgentService agentService;

    public AgentController(AgentService agentService) {
        this.agentService = agentService;
    }

    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN", "AGENT"}, mode = SaMode.OR)
    @Log("Agent心跳")
    @PostMapping("/heartbeat")
    public HeartbeatResponse heartbeat(@Valid @RequestBody HeartbeatParam param) {
        return agentService.heartbeat(param);
    }

    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN", "AGENT"}, mode = SaMode.OR)
    @Log("Agent检查更新")
    @PostMapping("/update-check")
    public UpdateCheckResponse updateCheck(@Valid @RequestBody UpdateCheckParam param) {
        return agentService.updateCheck(param);
    }

    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN", "AGENT"}, mode = SaMode.OR)
    @Log("Agent上报结果")
    @PostMapping("/report")
    public ApiMessage report(@Valid @RequestBody ReportParam param) {
        return agentService.report(param);
    }

    /**
     * Reuses UpdateCheckParam, so vin and currentRelease must be non-blank even though the service
     * passes on only vehicleId.
     */
    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN", "AGENT"}, mode = SaMode.OR)
    @Log("Agent确认升级")
    @PostMapping("/confirm")
    public ApiMessage confirmVehicleUpgrade(@Valid @RequestBody UpdateCheckParam param) {
        return agentService.confirmUpgrade(param);
    }

    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN", "AGENT"}, mode = SaMode.OR)
    @Log("Agent稍后升级")
    @PostMapping("/postpone")
    @ResponseStatus(HttpStatus.ACCEPTED)
    public ApiMessage postponeVehicleUpgrade(@Valid @RequestBody UpdateCheckParam param) {
        return agentService.postponeUpgrade(param);
    }
}
