/*
 * Drives the vehicle agent endpoints through MockMvc with an agent token, then reads vehicles and
 * assignments back with the admin token to check the effects. Each test starts from the base
 * class's emptied tables plus release 1.1.0 and vehicle veh-1 on 1.0.0, with no assignment yet.
 * The cases follow a task through its states. They cover heartbeat registration, the update check
 * against the assigned version, postpone and confirm, and result reports that move the task status
 * and, on success, the vehicle's current release.
 */
package com.jalmevia.ota;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * 车端 Agent 接口测试：心跳、检查更新、确认/稍后升级与结果上报。
 */
class AgentApiTest extends OtaApiTestSupport {

    /**
     * Admin token, used for setup and for reading back vehicles and assignments.
     */
    private String admin;

    /**
     * Agent token, sent on every agent endpoint call.
     */
    private String agent;

    /**
     * JUnit runs this after the base class has emptied the ota tables, so every test sees exactly
     * one release and one vehicle.
     */
    @BeforeEach
    void prepareReleaseAndVehicle() throws Exception {
        admin = adminToken();
        agent = agentToken();
        createRelease(admin, "1.1.0");
        registerVehicle(admin, "veh-1", "1.0.0");
    }

    /**
     * A heartbeat updates a known vehicle, creates an unknown one, and rejects a body without vin.
     */
    @Test
    void heartbeatMarksVehicleOnlineAndRecordsUnknownVehicle() throws Exception {
        // Heartbeat for veh-1 reports 1.0.5 and HEALTH_CHECKING; the list below expects both to
        // replace the registered values and the vehicle to show online.
        send(post("/api/agent/heartbeat"), agent, json(Map.of("vehicleId", "veh-1", "vin", "VIN-veh-1",
                "currentRelease", "1.0.5", "agentStatus", "HEALTH_CHECKING")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.accepted").value(true));
        // veh-new was never registered, yet the heartbeat succeeds and adds it as a second
        // vehicle.
        send(post("/api/agent/heartbeat"), agent, vehicleJson("veh-new", "VIN-NEW", "1.0.0")).andExpect(status().isOk());
        // veh-1 lists before veh-new; the new vehicle, sent with no agentStatus, shows IDLE.
        send(get("/api/vehicles"), admin, null)
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[0].vehicleId").value("veh-1"))
                .andExpect(jsonPath("$[0].online").value(true))
                .andExpect(jsonPath("$[0].currentRelease").value("1.0.5"))
                .andExpect(jsonPath("$[0].agentStatus").value("HEALTH_CHECKING"))
                .andExpect(jsonPath("$[1].vehicleId").value("veh-new"))
                .andExpect(jsonPath("$[1].agentStatus").value("IDLE"));
        // Leaving out vin fails validation, and the message starts with the field name followed by
        // a space.
        send(post("/api/agent/heartbeat"), agent, json(Map.of("vehicleId", "veh-1", "currentRelease", "1.0.0")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("VALIDATION_ERROR"))
                .andExpect(jsonPath("$.message").value(org.hamcrest.Matchers.startsWith("vin ")));
    }

    /**
     * Covers each update-check answer: no assignment, and an assigned release higher than, equal
     * to or lower than the reported current release.
     */
    @Test
    void updateCheckAnswersEachVersionCase() throws Exception {
        // Before any assignment the check answers false with its own message.
        updateCheck("1.0.0")
                .andExpect(jsonPath("$.hasUpdate").value(false))
                .andExpect(jsonPath("$.message").value("No release assigned"));

        // Assigning 1.1.0 over a reported 1.0.0 makes the check return the manifest, including the
        // backend version set by createRelease.
        assign(admin, "1.1.0", "veh-1").andExpect(status().isOk());
        updateCheck("1.0.0")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.hasUpdate").value(true))
                .andExpect(jsonPath("$.manifest.releaseVersion").value("1.1.0"))
                .andExpect(jsonPath("$.manifest.components.backend").value("2.0.0"));
        // Offering the update moves the task to WAITING_CONFIRM and stamps promptedAt.
        assignment()
                .andExpect(jsonPath("$[0].taskStatus").value("WAITING_CONFIRM"))
                .andExpect(jsonPath("$[0].promptedAt").isNotEmpty());

        // Reporting the same version as the assignment gives no update.
        updateCheck("1.1.0")
                .andExpect(jsonPath("$.hasUpdate").value(false))
                .andExpect(jsonPath("$.message").value("Already on latest assigned release"));
        // Reporting 1.2.0, above the assigned 1.1.0, also gives no update, with a different
        // message.
        updateCheck("1.2.0")
                .andExpect(jsonPath("$.hasUpdate").value(false))
                .andExpect(jsonPath("$.message").value("Assigned release is lower than current release"));
    }

    /**
     * A postpone marks the task SKIPPED and counts it, the next check offers it again, and a
     * confirm moves it to UPGRADING.
     */
    @Test
    void postponeSkipsUntilNextCheckAndConfirmStartsUpgrade() throws Exception {
        assign(admin, "1.1.0", "veh-1").andExpect(status().isOk());
        // Postpone answers 202 Accepted rather than 200.
        send(post("/api/agent/postpone"), agent, vehicleJson("veh-1", "VIN-veh-1", "1.0.0")).andExpect(status().isAccepted());
        assignment()
                .andExpect(jsonPath("$[0].taskStatus").value("SKIPPED"))
                .andExpect(jsonPath("$[0].postponeCount").value(1));

        // A skipped task is offered again on the next check and goes back to WAITING_CONFIRM.
        updateCheck("1.0.0").andExpect(jsonPath("$.hasUpdate").value(true));
        assignment().andExpect(jsonPath("$[0].taskStatus").value("WAITING_CONFIRM"));

        // One confirm sets both confirmedAt and startedAt.
        send(post("/api/agent/confirm"), agent, vehicleJson("veh-1", "VIN-veh-1", "1.0.0")).andExpect(status().isOk());
        assignment()
                .andExpect(jsonPath("$[0].taskStatus").value("UPGRADING"))
                .andExpect(jsonPath("$[0].confirmedAt").isNotEmpty())
                .andExpect(jsonPath("$[0].startedAt").isNotEmpty());
    }

    /**
     * Reports map agentStatus onto taskStatus; only success together with SUCCESS moves the
     * vehicle's current release.
     */
    @Test
    void reportMapsAgentStatusToTaskStatusAndMovesReleaseOnSuccess() throws Exception {
        // With no assignment yet, a report is a 400 that names the vehicle.
        report(false, "PULLING_IMAGE").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("Assignment not found for vehicle: veh-1"));
        assign(admin, "1.1.0", "veh-1").andExpect(status().isOk());

        // A failed report with an in-progress agent status still counts as UPGRADING, with
        // startedAt set and finishedAt still empty.
        report(false, "PULLING_IMAGE").andExpect(status().isOk());
        assignment()
                .andExpect(jsonPath("$[0].taskStatus").value("UPGRADING"))
                .andExpect(jsonPath("$[0].startedAt").isNotEmpty())
                .andExpect(jsonPath("$[0].finishedAt").isEmpty());
        // ROLLED_BACK is carried straight into the task status.
        report(false, "ROLLED_BACK");
        assignment().andExpect(jsonPath("$[0].taskStatus").value("ROLLED_BACK"));
        // A failure with a null agentStatus becomes FAILED and sets finishedAt.
        report(false, null);
        assignment()
                .andExpect(jsonPath("$[0].taskStatus").value("FAILED"))
                .andExpect(jsonPath("$[0].finishedAt").isNotEmpty());
        // success=true alone does not finish the task; with PULLING_IMAGE it stays UPGRADING.
        report(true, "PULLING_IMAGE");
        assignment().andExpect(jsonPath("$[0].taskStatus").value("UPGRADING"));
        // ROLLED_BACK takes precedence over success=true, and the vehicle below stays on 1.0.0.
        report(true, "ROLLED_BACK");
        assignment().andExpect(jsonPath("$[0].taskStatus").value("ROLLED_BACK"));
        send(get("/api/vehicles"), admin, null).andExpect(jsonPath("$[0].currentRelease").value("1.0.0"));

        // Only success with SUCCESS completes the task, keeps the report message, and moves the
        // vehicle to 1.1.0 with agentStatus SUCCESS.
        report(true, "SUCCESS").andExpect(status().isOk());
        assignment()
                .andExpect(jsonPath("$[0].taskStatus").value("SUCCESS"))
                .andExpect(jsonPath("$[0].lastMessage").value("done"));
        send(get("/api/vehicles"), admin, null)
                .andExpect(jsonPath("$[0].currentRelease").value("1.1.0"))
                .andExpect(jsonPath("$[0].agentStatus").value("SUCCESS"));
    }

    /**
     * Update check for veh-1 that claims the given current release.
     */
    private ResultActions updateCheck(String currentRelease) throws Exception {
        return send(post("/api/agent/update-check"), agent, vehicleJson("veh-1", "VIN-veh-1", currentRelease));
    }

    /**
     * Report on release 1.1.0 for veh-1 with the message done; the success flag and agent status
     * vary per call.
     */
    private ResultActions report(boolean success, String agentStatus) throws Exception {
        // Map.of rejects null values, so the fixed fields are copied into a HashMap before
        // agentStatus, which may be null, is put.
        Map<String, Object> body = new HashMap<>(Map.of("vehicleId", "veh-1", "releaseVersion", "1.1.0",
                "success", success, "message", "done"));
        body.put("agentStatus", agentStatus);
        return send(post("/api/agent/report"), agent, json(body));
    }

    /** 以管理员身份读取任务列表，其中只有 veh-1 的任务。 */
    private ResultActions assignment() throws Exception {
        // The length check guards every later $[0] lookup in the callers.
        return send(get("/api/assignments"), admin, null).andExpect(jsonPath("$.length()").value(1));
    }
}
