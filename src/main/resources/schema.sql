CREATE TABLE IF NOT EXISTS ota_release (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    release_version VARCHAR(64) NOT NULL,
    release_notes TEXT,
    upgrade_mode VARCHAR(32) NOT NULL,
    published_at DATETIME(6),
    parking_required TINYINT(1) NOT NULL DEFAULT 0,
    components_json TEXT,
    UNIQUE KEY uk_release_version (release_version)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ota_vehicle (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    vehicle_id VARCHAR(64) NOT NULL,
    vin VARCHAR(64) NOT NULL,
    current_release VARCHAR(64),
    current_backend_version VARCHAR(64),
    current_frontend_version VARCHAR(64),
    current_ros_version VARCHAR(64),
    last_seen_at DATETIME(6),
    agent_status VARCHAR(32),
    UNIQUE KEY uk_vehicle_id (vehicle_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS ota_vehicle_assignment (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    vehicle_id VARCHAR(64) NOT NULL,
    release_version VARCHAR(64) NOT NULL,
    task_status VARCHAR(32) NOT NULL,
    prompted_at DATETIME(6),
    confirmed_at DATETIME(6),
    started_at DATETIME(6),
    finished_at DATETIME(6),
    postpone_count INT NOT NULL DEFAULT 0,
    last_message VARCHAR(512),
    UNIQUE KEY uk_assignment_vehicle_id (vehicle_id),
    CONSTRAINT fk_assignment_release_version FOREIGN KEY (release_version) REFERENCES ota_release (release_version),
    CONSTRAINT fk_assignment_vehicle_id FOREIGN KEY (vehicle_id) REFERENCES ota_vehicle (vehicle_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sys_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(64) NOT NULL,
    password VARCHAR(64) NOT NULL,
    nickname VARCHAR(64),
    status INT NOT NULL DEFAULT 1,
    UNIQUE KEY uk_username (username)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sys_role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    role_code VARCHAR(32) NOT NULL,
    UNIQUE KEY uk_role_code (role_code)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sys_user_role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL,
    UNIQUE KEY uk_user_role (user_id, role_id)
) DEFAULT CHARSET = utf8mb4;
