/*
 * States an agent reports, from idle through upgrade steps to rollback.
 */
package com.jalmevia.ota.domain;

public enum AgentStatus {
    IDLE,
    HAS_UPDATE,
    WAIT_USER_CONFIRM,
    PULLING_IMAGE,
    RESTARTING_SERVICE,
    HEALTH_CHECKING,
    SUCCESS,
    FAILED,
    ROLLBACKING,
    ROLLED_BACK
}
