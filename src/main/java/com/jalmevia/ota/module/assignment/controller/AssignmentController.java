/*
 * Exposes vehicle release assignments over HTTP under /api/assignments, for creating, updating,
 * deleting and listing them. Each handler requires the SUPER_ADMIN or ADMIN role, carries a @Log
 * label and delegates to AssignmentService. VehicleAssignment results are mapped to AssignmentView
 * by toView before they are returned.
 */
package com.jalmevia.ota.module.assignment.controller;

import cn.dev33.satoken.annotation.SaCheckRole;
import cn.dev33.satoken.annotation.SaMode;

import com.jalmevia.ota.common.annotation.Log;
import com.jalmevia.ota.common.model.VehicleAssignment;
import com.jalmevia.ota.module.assignment.dto.AssignmentView;
import com.jalmevia.ota.module.assignment.param.AssignReleaseParam;
import com.jalmevia.ota.module.assignment.service.AssignmentService;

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

@RestController
@RequestMapping("/api/assignments")
public class AssignmentController {
    private final AssignmentService assignmentService;

    /**
     * SaMode.OR means holding either role is enough; neither role is needed in addition to the
     * other.
     */
    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN"}, mode = SaMode.OR)
    @Log("分配版本")
    @PostMapping
    public List<AssignmentView> assignRelease(@Valid @RequestBody AssignReleaseParam param) {
        // Only the release version and vehicle ID list reach the service; each returned assignment
        // becomes a view, keeping the service's order.
        return assignmentService.assignRelease(param.getReleaseVersion(), param.getVehicleIds())
                .stream().map(this::toView).toList();
    }

    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN"}, mode = SaMode.OR)
    @Log("修改任务")
    @PutMapping("/{vehicleId}")
    public AssignmentView updateAssignment(@PathVariable String vehicleId, @Valid @RequestBody AssignReleaseParam param) {
        // The path vehicle ID and the whole validated body go to the service together, and the
        // service decides how they combine.
        return toView(assignmentService.updateAssignment(vehicleId, param));
    }

    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN"}, mode = SaMode.OR)
    @Log("删除任务")
    @DeleteMapping("/{vehicleId}")
    public void deleteAssignment(@PathVariable String vehicleId) {
        // With a void return, Spring answers a successful call with status 200 and an empty body.
        assignmentService.deleteAssignment(vehicleId);
    }

    @SaCheckRole(value = {"SUPER_ADMIN", "ADMIN"}, mode = SaMode.OR)
    @Log("查询任务列表")
    @GetMapping
    public List<AssignmentView> listAssignments() {
        // Every assignment the service returns is converted; an empty list yields an empty JSON
        // array.
        return assignmentService.listAssignments().stream().map(this::toView).toList();
    }

    /**
     * Arguments are positional and must follow AssignmentView's field order, so adding or
     * reordering a field in either class means changing this call.
     */
    private AssignmentView toView(VehicleAssignment item) {
        return new AssignmentView(item.getVehicleId(), item.getReleaseVersion(), item.getTaskStatus(),
                item.getPromptedAt(), item.getConfirmedAt(), item.getStartedAt(), item.getFinishedAt(),
                item.getPostponeCount(), item.getLastMessage());
    }

    /**
     * Spring injects the service bean through this constructor, so the final field is set exactly
     * once.
     */
    public AssignmentController(final AssignmentService assignmentService) {
        this.assignmentService = assignmentService;
    }
}
