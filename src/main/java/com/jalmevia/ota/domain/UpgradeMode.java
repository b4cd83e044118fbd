/*
 * Three upgrade modes: manual confirmation, forced confirmation and automatic.
 */
package com.jalmevia.ota.domain;

public enum UpgradeMode {
    MANUAL_CONFIRM,
    FORCE_CONFIRM,
    AUTO
}
