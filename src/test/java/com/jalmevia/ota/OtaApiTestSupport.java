/*
 * Boots the whole application against the ota_test database and gives subclasses helpers that send
 * MockMvc requests with an optional satoken header and JSON body. Before each test the three ota
 * tables are emptied, so tests do not see each other's data, while the sys_user accounts used for
 * login are left in place.
 */
package com.jalmevia.ota;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * 接口测试基类：启动完整应用，连接独立的测试库 ota_test，并在每个用例前清空 ota_* 表。
 */
@SpringBootTest(properties = "DB_NAME=ota_test")
@AutoConfigureMockMvc
public abstract class OtaApiTestSupport {

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    @Autowired
    protected ObjectMapper objectMapper;

    @BeforeEach
    void cleanOtaTables() {
        // Assignments are cleared before the vehicles and releases they name.
        jdbcTemplate.update("DELETE FROM ota_vehicle_assignment");
        jdbcTemplate.update("DELETE FROM ota_vehicle");
        jdbcTemplate.update("DELETE FROM ota_release");
    }

    /** 以种子账号登录并返回 token。 */
    protected String login(String username, String password) throws Exception {
        // Logs in without a token and reads the token from the JSON body; after a failed login
        // there is no token field, so get returns null and the asText call throws.
        String body = send(post("/api/auth/login"), null, json(Map.of("username", username, "password", password)))
                .andReturn().getResponse().getContentAsString();
        return objectMapper.readTree(body).get("token").asText();
    }

    protected String adminToken() throws Exception {
        return login("admin", "admin123");
    }

    protected String agentToken() throws Exception {
        return login("agent", "agent123");
    }

    /** 发送请求，可选携带 satoken 头与 JSON 请求体。 */
    protected ResultActions send(MockHttpServletRequestBuilder request, String token, String json) throws Exception {
        // A null token sends the request anonymously, as the unauthorized cases need.
        if (token != null) {
            request.header("satoken", token);
        }
        // A null body leaves the content type unset, as for GET and DELETE.
        if (json != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(json);
        }
        // Returns the result unchecked, so callers add their own expectations.
        return mockMvc.perform(request);
    }

    protected String json(Object value) throws Exception {
        // Serialises maps with the application's own ObjectMapper.
        return objectMapper.writeValueAsString(value);
    }

    /** 以管理员身份创建包含两个部件的版本。 */
    protected void createRelease(String token, String releaseVersion) throws Exception {
        // Every release gets backend 2.0.0 and frontend 1.5.0, which tests read back from
        // manifests, and the call must answer 200.
        send(post("/api/releases"), token, json(Map.of("releaseVersion", releaseVersion, "releaseNotes", "notes " + releaseVersion,
                "components", Map.of("backend", "2.0.0", "frontend", "1.5.0")))).andExpect(status().isOk());
    }

    protected void registerVehicle(String token, String vehicleId, String currentRelease) throws Exception {
        // The vin is VIN- plus the id, so veh-1 gets VIN-veh-1, which the agent calls reuse.
        send(post("/api/vehicles"), token, vehicleJson(vehicleId, "VIN-" + vehicleId, currentRelease)).andExpect(status().isOk());
    }

    protected String vehicleJson(String vehicleId, String vin, String currentRelease) throws Exception {
        return json(Map.of("vehicleId", vehicleId, "vin", vin, "currentRelease", currentRelease));
    }

    protected ResultActions assign(String token, String releaseVersion, String... vehicleIds) throws Exception {
        // Sends one release for any number of vehicles in a single request; the caller asserts the
        // outcome.
        return send(post("/api/assignments"), token, json(Map.of("releaseVersion", releaseVersion, "vehicleIds", List.of(vehicleIds))));
    }
}
