package net.grandcentrix.iqairatem.purifier.enums;

/**
 * Errors a purifier reports in the bits of its PRODUCT_ERROR value: bit 0 FAN_OVER_TEMPERATURE,
 * 1 FAN_BLOCKED, 2 NO_FILTER_DETECTED, 3 FAN_STOPPED_OUT_OF_PROXIMITY, 4 FAN_STOPPED_NO_MOVEMENT,
 * 5 UNDER_VOLTAGE. OKAY means no bit is set.
 */
public enum ProductError {
    OKAY,
    FAN_OVER_TEMPERATURE,
    FAN_BLOCKED,
    NO_FILTER_DETECTED,
    FAN_STOPPED_OUT_OF_PROXIMITY,
    FAN_STOPPED_NO_MOVEMENT,
    UNDER_VOLTAGE
}
