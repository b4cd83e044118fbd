package com.jalmevia.ota.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * OTA 服务配置属性，对应配置前缀 ota。
 */
@Data
@ConfigurationProperties(prefix = "ota")
public class OtaProperties {

    /** 心跳超时时间（秒），超过即视为离线。 */
    private long heartbeatTimeoutSeconds = 120;

    /** 跨域配置。 */
    private Cors cors = new Cors();

    /**
     * 跨域配置项。
     */
    @Data
    public static class Cors {

        /** 允许的来源。 */
        private List<String> allowedOrigins = new ArrayList<>();

        /** 允许的请求方法。 */
        private List<String> allowedMethods = new ArrayList<>();

        /** 允许的请求头。 */
        private List<String> allowedHeaders = new ArrayList<>();

        /** 是否允许携带凭证。 */
        private boolean allowCredentials;
    }
}
