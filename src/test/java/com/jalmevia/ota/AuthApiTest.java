/*
 * Checks login, logout, the current-user endpoint, role guards and CORS preflight against the full
 * application, using the seeded admin and agent accounts. Some cases capture standard output to
 * check the request, response and error log lines written for the login operation.
 */
package com.jalmevia.ota;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Captures console output so the log lines written during a request can be asserted.
 */
@ExtendWith(OutputCaptureExtension.class)
class AuthApiTest extends OtaApiTestSupport {

    /**
     * A good login returns a token, a numeric user id and the admin's SUPER_ADMIN role.
     */
    @Test
    void loginReturnsTokenAndLogsRequestAndResponse(CapturedOutput output) throws Exception {
        send(post("/api/auth/login"), null, "{\"username\":\"admin\",\"password\":\"admin123\"}")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.token").isNotEmpty())
                .andExpect(jsonPath("$.userId").isNumber())
                .andExpect(jsonPath("$.roles[0]").value("SUPER_ADMIN"));
        // Both the request and the response log lines carry the operation label.
        assertThat(output.getOut()).contains("[API-REQUEST] operation=用户登录", "[API-RESPONSE] operation=用户登录");
    }

    /**
     * A password stored as an MD5 digest still logs in and is then rewritten as a BCrypt hash,
     * which starts with $2.
     */
    @Test
    void loginKeepsSaltedHashesAndUpgradesLegacyMd5() throws Exception {
        jdbcTemplate.update("UPDATE sys_user SET password = MD5('agent123') WHERE username = 'agent'");
        // The first login checks the MD5 digest and rewrites the stored password.
        agentToken();
        assertThat(jdbcTemplate.queryForObject("SELECT password FROM sys_user WHERE username = 'agent'", String.class)).startsWith("$2");
        // Logging in again shows that the rewritten hash verifies the same password.
        agentToken();
        // A wrong password is still refused against the new hash.
        send(post("/api/auth/login"), null, "{\"username\":\"agent\",\"password\":\"wrong\"}").andExpect(status().isBadRequest());
    }

    @Test
    void loginRefusesWrongPasswordAndBlankUsername(CapturedOutput output) throws Exception {
        // A wrong password gives BAD_REQUEST, not UNAUTHORIZED, and is logged as an API error.
        send(post("/api/auth/login"), null, "{\"username\":\"admin\",\"password\":\"wrong\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("BAD_REQUEST"))
                .andExpect(jsonPath("$.message").value("用户名或密码错误"));
        assertThat(output.getOut()).contains("[API-ERROR] operation=用户登录");
        // A blank username fails validation, and the message starts with the field name.
        send(post("/api/auth/login"), null, "{\"username\":\"\",\"password\":\"admin123\"}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("VALIDATION_ERROR"))
                .andExpect(jsonPath("$.message").value(org.hamcrest.Matchers.startsWith("username ")));
    }

    @Test
    void meShowsLoginUntilLogout() throws Exception {
        String token = adminToken();
        send(get("/api/auth/me"), token, null)
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.loginId").value(1))
                .andExpect(jsonPath("$.roles[0]").value("SUPER_ADMIN"));
        // Logout ends the session, so the same token then gets 401 UNAUTHORIZED.
        send(post("/api/auth/logout"), token, null).andExpect(status().isOk());
        send(get("/api/auth/me"), token, null)
                .andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.code").value("UNAUTHORIZED"));
        // Logout without any token is itself unauthorized.
        send(post("/api/auth/logout"), null, null).andExpect(status().isUnauthorized());
    }

    @Test
    void rolesGuardAdminAndAgentApis() throws Exception {
        String agent = agentToken();
        // No token gives 401, while a valid token without the admin role gives 403.
        send(get("/api/releases"), null, null).andExpect(status().isUnauthorized());
        send(get("/api/releases"), agent, null)
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.code").value("FORBIDDEN"));
        // The agent token is allowed on agent endpoints.
        send(post("/api/agent/heartbeat"), agent, "{\"vehicleId\":\"veh-1\",\"vin\":\"VIN1\",\"currentRelease\":\"1.0.0\"}")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.accepted").value(true));
        send(get("/api/releases"), adminToken(), null).andExpect(status().isOk());
    }

    @Test
    void corsPreflightAnswersOnlyConfiguredOrigins() throws Exception {
        // localhost:5173 is expected among the configured allowed origins and is echoed back.
        send(options("/api/releases").header("Origin", "http://localhost:5173")
                .header("Access-Control-Request-Method", "POST"), null, null)
                .andExpect(status().isOk())
                .andExpect(header().string("Access-Control-Allow-Origin", "http://localhost:5173"));
        // An origin outside the list gets 403 and no allow-origin header.
        send(options("/api/releases").header("Origin", "http://evil.example")
                .header("Access-Control-Request-Method", "POST"), null, null)
                .andExpect(status().isForbidden())
                .andExpect(header().doesNotExist("Access-Control-Allow-Origin"));
    }
}
