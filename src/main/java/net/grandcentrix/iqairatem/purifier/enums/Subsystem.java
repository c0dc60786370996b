package net.grandcentrix.iqairatem.purifier.enums;

/**
 * The two processors of a purifier, each with its own product information and firmware. The code
 * is the byte sent in a frame.
 */
public enum Subsystem {
    UNIDENTIFIED(0),
    MAIN_CPU(1),
    BLUETOOTH(2);

    private final int code;

    Subsystem(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * UNIDENTIFIED for a code no subsystem has.
     */
    public static Subsystem fromCode(int code) {
        for (Subsystem subsystem : values()) {
            if (subsystem.code == code) {
                return subsystem;
            }
        }
        return UNIDENTIFIED;
    }
}
