package com.jalmevia.ota;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@ExtendWith(OutputCaptureExtension.class)
class AuthApiTest extends OtaApiTestSupport {

    @Test
    void loginReturnsTokenAndLogsRequestAndResponse(CapturedOutput output) throws Exception {
        send(post("/api/auth/login"), null, "{\"username\":\"admin\",\"password\":\"admin123\"}")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.token").isNotEmpty())
                .andExpect(jsonPath("$.userId").isNumber())
                .andExpect(jsonPath("$.roles[0]").value("SUPER_ADMIN"));
        assertThat(output.getOut()).contains("[API-REQUEST] operation=用户登录", "[API-RESPONSE] operation=用户登录");
    }

    @Test
    void corsPreflightAnswersOnlyConfiguredOrigins() throws Exception {
        send(options("/api/releases").header("Origin", "http://localhost:5173")
                .header("Access-Control-Request-Method", "POST"), null, null)
                .andExpect(status().isOk())
                .andExpect(header().string("Access-Control-Allow-Origin", "http://localhost:5173"));
        send(options("/api/releases").header("Origin", "http://evil.example")
                .header("Access-Control-Request-Method", "POST"), null, null)
                .andExpect(status().isForbidden())
                .andExpect(header().doesNotExist("Access-Control-Allow-Origin"));
    }
}
