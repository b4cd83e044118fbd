/*
 * Registers OtaProperties as configuration properties and builds a servlet CORS filter from its
 * cors section, applying one policy to every request path.
 */
package com.jalmevia.ota.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;

@Configuration
@EnableConfigurationProperties(OtaProperties.class)
public class OtaConfiguration {

    @Bean
    public CorsFilter corsFilter(OtaProperties otaProperties) {
        CorsConfiguration configuration = new CorsConfiguration();
        configuration.setAllowedOrigins(otaProperties.getCors().getAllowedOrigins());
        configuration.setAllowedMethods(otaProperties.getCors().getAllowedMethods());
        configuration.setAllowedHeaders(otaProperties.getCors().getAllowedHeaders());
        // Spring's CorsConfiguration rejects allowCredentials set to true together with a "*"
        // allowed origin when it checks a request, so origins must be listed explicitly whenever
        // credentials are enabled.
        configuration.setAllowCredentials(otaProperties.getCors().isAllowCredentials());
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        source.registerCorsConfiguration("/**", configuration);
        return new CorsFilter(source);
    }
}
