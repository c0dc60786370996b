package net.grandcentrix.iqairatem.purifier.enums;

/**
 * Frame types of the purifier protocol. The code is the type byte of a frame (see Protocol); a
 * response has the code of its request with the high bit set.
 */
public enum ProtocolTyp {
    CONN_REQUEST(0x01),
    DISC_REQUEST(0x02),
    PINF_REQUEST(0x03),
    PERM_REQUEST(0x04),
    DPDR_REQUEST(0x05),
    DPW_REQUEST(0x09),
    FWU_REQUEST(0x0C),
    VISW_REQUEST(0x0E),

    CONN_RESPONSE(0x81),
    DISC_RESPONSE(0x82),
    PINF_RESPONSE(0x83),
    PERM_RESPONSE(0x84),
    DPDR_RESPONSE(0x85),
    DPDRA_RESPONSE(0x86),
    DPR_RESPONSE(0x87),
    DPRL_RESPONSE(0x88),
    DPW_RESPONSE(0x89),
    DPRA_RESPONSE(0x8A),
    RST_RESPONSE(0x8B),
    FWU_RESPONSE(0x8C),
    DFLT_RESPONSE(0x8D),
    VISW_RESPONSE(0x8E);

    private final int code;

    ProtocolTyp(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Null for a code no type has.
     */
    public static ProtocolTyp fromCode(int code) {
        for (ProtocolTyp typ : values()) {
            if (typ.code == code) {
                return typ;
            }
        }
        return null;
    }
}
