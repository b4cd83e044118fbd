/*
 * Boots the Spring application context for the OTA server, with component scanning rooted at this
 * package.
 */
package com.jalmevia.ota;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Spring Boot 主启动类，负责 OTA Server 的完整上下文初始化。
 */
@SpringBootApplication
public class OtaServerApplication {

  /**
   * 程序入口。
   */
  public static void main(String[] args) {
    SpringApplication.run(OtaServerApplication.class, args);
  }
}
