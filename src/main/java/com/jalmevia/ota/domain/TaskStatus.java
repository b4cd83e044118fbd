/*
 * Assignment task states, advanced by update checks, confirmations and agent reports.
 */
package com.jalmevia.ota.domain;

public enum TaskStatus {
    PUBLISHED,
    AVAILABLE,
    WAITING_CONFIRM,
    UPGRADING,
    SUCCESS,
    FAILED,
    ROLLED_BACK,
    SKIPPED
}
