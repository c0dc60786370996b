package net.grandcentrix.iqairatem.purifier.enums;

/**
 * Phases of a firmware update (FWU request and response). The code is the byte sent in a frame.
 */
public enum PhaseID {
    START_UPLOAD(1),
    END_UPLOAD(2),
    UPDATE_FW_AND_RESTART(3);

    private final int code;

    PhaseID(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Null for a code no phase has.
     */
    public static PhaseID fromCode(int code) {
        for (PhaseID phaseID : values()) {
            if (phaseID.code == code) {
                return phaseID;
            }
        }
        return null;
    }
}
