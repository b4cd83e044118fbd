/*
 * Checks the admin endpoints for releases, vehicles and assignments, each test logging in as admin
 * on freshly emptied tables. The cases cover list order and defaults, the uniqueness checks on
 * release version and vehicle id, and the rule that a release or vehicle named by an assignment
 * cannot be deleted or renamed. The assignment cases also cover the version check on assign and
 * how editing an assignment keeps or resets its task state.
 */
package com.jalmevia.ota;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * 管理端版本、车辆、任务接口测试。
 */
class ManagementApiTest extends OtaApiTestSupport {

    /**
     * Admin token, refreshed before every test.
     */
    private String admin;

    @BeforeEach
    void loginAsAdmin() throws Exception {
        admin = adminToken();
    }

    /**
     * Releases list newest first and get default upgrade settings when created without them.
     */
    @Test
    void createdReleasesListNewestFirstWithDefaults() throws Exception {
        // createRelease sends only version, notes and components, so upgradeMode MANUAL_CONFIRM
        // and parkingRequired false come from defaults.
        createRelease(admin, "1.1.0");
        createRelease(admin, "1.2.0");
        // 1.2.0, created last, is listed first.
        send(get("/api/releases"), admin, null)
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[0].manifest.releaseVersion").value("1.2.0"))
                .andExpect(jsonPath("$[1].manifest.releaseVersion").value("1.1.0"))
                .andExpect(jsonPath("$[1].manifest.upgradeMode").value("MANUAL_CONFIRM"))
                .andExpect(jsonPath("$[1].manifest.parkingRequired").value(false))
                .andExpect(jsonPath("$[1].manifest.components.backend").value("2.0.0"))
                .andExpect(jsonPath("$[1].manifest.components.frontend").value("1.5.0"));
    }

    @Test
    void releaseUpdateAndDeleteFollowTheirRules() throws Exception {
        createRelease(admin, "1.1.0");
        createRelease(admin, "1.2.0");
        // An update under the same version changes notes and mode in place.
        send(put("/api/releases/1.1.0"), admin, json(Map.of("releaseVersion", "1.1.0", "releaseNotes", "hotfix",
                "upgradeMode", "AUTO", "components", Map.of("backend", "2.0.1"))))
                .andExpect(status().isOk());
        // 1.1.0 is still at index 1 after the update.
        send(get("/api/releases"), admin, null)
                .andExpect(jsonPath("$[1].manifest.releaseNotes").value("hotfix"))
                .andExpect(jsonPath("$[1].manifest.upgradeMode").value("AUTO"));
        // Renaming 1.1.0 to the existing 1.2.0 is refused with the duplicate message.
        send(put("/api/releases/1.1.0"), admin, json(Map.of("releaseVersion", "1.2.0", "releaseNotes", "dup",
                "components", Map.of("backend", "2.0.1"))))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("版本号已存在：1.2.0"));

        // Assigning 1.2.0 to veh-1 makes the release referenced by a task.
        registerVehicle(admin, "veh-1", "1.0.0");
        assign(admin, "1.2.0", "veh-1").andExpect(status().isOk());
        // A referenced release cannot be deleted.
        send(delete("/api/releases/1.2.0"), admin, null)
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("该版本已被任务引用，无法删除：1.2.0"));
        // Nor can it be renamed; the message covers both delete and rename.
        send(put("/api/releases/1.2.0"), admin, json(Map.of("releaseVersion", "1.3.0", "releaseNotes", "rename",
                "components", Map.of("backend", "2.0.1"))))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("该版本已被任务引用，无法删除或修改版本号"));
        // The unreferenced 1.1.0 deletes normally, which leaves one release.
        send(delete("/api/releases/1.1.0"), admin, null).andExpect(status().isOk());
        send(get("/api/releases"), admin, null)
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].manifest.releaseVersion").value("1.2.0"));
    }

    /**
     * Vehicles list in vehicle id order, whatever the registration order, and start offline.
     */
    @Test
    void registeredVehiclesListInIdOrderOffline() throws Exception {
        // veh-2 is registered first to show that the list is ordered by id, not by insertion.
        registerVehicle(admin, "veh-2", "1.0.0");
        registerVehicle(admin, "veh-1", "1.0.0");
        send(get("/api/vehicles"), admin, null)
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[0].vehicleId").value("veh-1"))
                .andExpect(jsonPath("$[1].vehicleId").value("veh-2"))
                .andExpect(jsonPath("$[0].online").value(false));
        // vin is required on registration too.
        send(post("/api/vehicles"), admin, json(Map.of("vehicleId", "veh-3", "currentRelease", "1.0.0")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("VALIDATION_ERROR"))
                .andExpect(jsonPath("$.message").value(org.hamcrest.Matchers.startsWith("vin ")));
    }

    @Test
    void vehicleUpdateAndDeleteFollowTheirRules() throws Exception {
        createRelease(admin, "1.1.0");
        registerVehicle(admin, "veh-1", "1.0.0");
        registerVehicle(admin, "veh-2", "1.0.0");
        // Changing only the vin under the same id is allowed and echoed back.
        send(put("/api/vehicles/veh-1"), admin, vehicleJson("veh-1", "VIN-NEW", "1.0.0"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.vin").value("VIN-NEW"));
        // Renaming veh-1 to the existing veh-2 is refused.
        send(put("/api/vehicles/veh-1"), admin, vehicleJson("veh-2", "VIN-NEW", "1.0.0"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("车辆 ID 已存在：veh-2"));

        // Once veh-1 has an assignment it can be neither deleted nor renamed.
        assign(admin, "1.1.0", "veh-1").andExpect(status().isOk());
        send(delete("/api/vehicles/veh-1"), admin, null)
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("该车辆存在任务记录，无法删除：veh-1"));
        // Renaming to the unused id veh-9 is still refused because of the task.
        send(put("/api/vehicles/veh-1"), admin, vehicleJson("veh-9", "VIN-NEW", "1.0.0"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("该车辆存在任务记录，无法删除或修改车辆 ID"));
        // veh-2 has no task and deletes; the remaining vehicle keeps the vin changed above.
        send(delete("/api/vehicles/veh-2"), admin, null).andExpect(status().isOk());
        send(get("/api/vehicles"), admin, null)
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].vin").value("VIN-NEW"));
    }

    @Test
    void assignReleaseToVehiclesChecksReleaseVehicleAndVersion() throws Exception {
        createRelease(admin, "1.1.0");
        registerVehicle(admin, "veh-1", "1.0.0");
        registerVehicle(admin, "veh-2", "1.0.9");
        // Current release 1.1 compares equal to 1.1.0 segment by segment, so veh-3 is set up to be
        // rejected.
        registerVehicle(admin, "veh-3", "1.1");
        // One call assigns the release to several vehicles; each task starts AVAILABLE with zero
        // postpones.
        assign(admin, "1.1.0", "veh-1", "veh-2").andExpect(status().isOk());
        send(get("/api/assignments"), admin, null)
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[0].vehicleId").value("veh-1"))
                .andExpect(jsonPath("$[1].vehicleId").value("veh-2"))
                .andExpect(jsonPath("$[1].releaseVersion").value("1.1.0"))
                .andExpect(jsonPath("$[1].taskStatus").value("AVAILABLE"))
                .andExpect(jsonPath("$[1].postponeCount").value(0));

        // An unknown release and an unknown vehicle each fail with their own message.
        assign(admin, "9.9.9", "veh-3").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("Release not found: 9.9.9"));
        assign(admin, "1.1.0", "veh-x").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("Vehicle not found: veh-x"));
        // 1.1 against 1.1.0 compares as 0, which fails the strictly-higher rule.
        assign(admin, "1.1.0", "veh-3").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("Assigned release must be higher than current release for vehicle: veh-3"));
    }

    @Test
    void assignmentUpdateKeepsOpenTaskStatusAndDeleteRemovesIt() throws Exception {
        createRelease(admin, "1.1.0");
        createRelease(admin, "1.2.0");
        createRelease(admin, "1.3.0");
        registerVehicle(admin, "veh-1", "1.0.0");
        assign(admin, "1.1.0", "veh-1").andExpect(status().isOk());
        // The admin token is accepted on the agent postpone endpoint here, leaving the task
        // SKIPPED with one postpone.
        send(post("/api/agent/postpone"), admin, vehicleJson("veh-1", "VIN-veh-1", "1.0.0")).andExpect(status().isAccepted());

        // Moving an open task to another release keeps its SKIPPED status and its postpone count.
        send(put("/api/assignments/veh-1"), admin, json(Map.of("releaseVersion", "1.2.0")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.releaseVersion").value("1.2.0"))
                .andExpect(jsonPath("$.taskStatus").value("SKIPPED"))
                .andExpect(jsonPath("$.postponeCount").value(1));
        // Switching to an unknown release fails.
        send(put("/api/assignments/veh-1"), admin, json(Map.of("releaseVersion", "9.9.9")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("Release not found: 9.9.9"));

        // A failed report with no agentStatus leaves the task FAILED, as the agent cases show.
        send(post("/api/agent/report"), admin, json(Map.of("vehicleId", "veh-1", "releaseVersion", "1.2.0",
                "success", false, "message", "failed"))).andExpect(status().isOk());
        // Reassigning a finished task resets it to AVAILABLE and clears promptedAt, finishedAt and
        // the postpone count.
        send(put("/api/assignments/veh-1"), admin, json(Map.of("releaseVersion", "1.3.0"))).andExpect(status().isOk());
        send(get("/api/assignments"), admin, null)
                .andExpect(jsonPath("$[0].taskStatus").value("AVAILABLE"))
                .andExpect(jsonPath("$[0].promptedAt").isEmpty())
                .andExpect(jsonPath("$[0].finishedAt").isEmpty())
                .andExpect(jsonPath("$[0].postponeCount").value(0));
        // Deleting removes the task, after which both edit and delete fail.
        send(delete("/api/assignments/veh-1"), admin, null).andExpect(status().isOk());
        send(get("/api/assignments"), admin, null).andExpect(jsonPath("$.length()").value(0));

        send(put("/api/assignments/veh-1"), admin, json(Map.of("releaseVersion", "1.2.0")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("Assignment not found for vehicle: veh-1"));
        // A second delete of the same task is a 400.
        send(delete("/api/assignments/veh-1"), admin, null).andExpect(status().isBadRequest());
    }
}
