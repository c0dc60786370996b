package net.grandcentrix.iqairatem.purifier.enums;

/**
 * The data points (attributes) of a purifier. The index is the number that identifies a data point
 * in a frame. The comment after each constant names the type of its value (see OpdeAttribute);
 * a _CAR constant is the car-mode twin of the one without the suffix.
 */
public enum OPDE {
    PRODUCT_NAME(1),                    // String
    SERIAL_NUMBER(2),                   // String
    HARDWARE_VERSION(3),                // Double
    APPLICATION_FIRMWARE_VERSION(4),    // Double
    BLUETOOTH_FIRMWARE_VERSION(5),      // Double
    PURIFIER_COLOR(6),                  // Integer, 0x000000 black, 0xFFFFFF white
    OPERATING_MODE(7),                  // Integer, see AppUtils
    OPERATING_MODE_OVERRIDE(8),         // Integer, see AppUtils.MODE_SETTING_*
    PRODUCT_ERROR(9),                   // Integer, bits as in ProductError
    FILTER_STATUS(10),                  // Integer, percent of filter life
    AMBIENT_TEMPERATURE(11),            // Double
    AMBIENT_HUMIDITY(12),               // Double
    BLE_TX_POWER(13),                   // Integer, dBm
    FAN_SPEED_LEVEL(14),                // Integer, 0 (off) to 3 (high)
    FAN_SPEED_LOW(15),                  // Integer, percent
    FAN_SPEED_MEDIUM(16),               // Integer, percent
    FAN_SPEED_HIGH(17),                 // Integer, percent
    FAN_SPEED_LOW_CAR(18),              // Integer, percent
    FAN_SPEED_MEDIUM_CAR(19),           // Integer, percent
    FAN_SPEED_HIGH_CAR(20),             // Integer, percent
    LED_BRIGHTNESS_MIN(21),             // Integer, percent
    LED_BRIGHTNESS_MAX(22),             // Integer, percent
    LED_BRIGHTNESS_MIN_CAR(23),         // Integer, percent
    LED_BRIGHTNESS_MAX_CAR(24),         // Integer, percent
    SPEAK_VOLUME(25),                   // Integer, percent
    SPEAK_VOLUME_CAR(26),               // Integer, percent
    PROXIMITY_SENS_EN(27),              // Boolean
    PROXIMITY_OUT_OF_RANGE(28),         // Boolean
    SHUTDOWN_TIME_PROXIMITY(29),        // Integer, seconds
    SHUTDOWN_TIME_NO_MOV(30),           // Integer, seconds
    LOCK_CAR(31);                       // Integer, 129 locked, 0 unlocked

    private final int index;

    OPDE(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Null for an index no data point has.
     */
    public static OPDE fromIndex(int index) {
        for (OPDE opde : values()) {
            if (opde.index == index) {
                return opde;
            }
        }
        return null;
    }
}
