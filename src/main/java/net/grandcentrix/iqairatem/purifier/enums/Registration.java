package net.grandcentrix.iqairatem.purifier.enums;

/**
 * Registration state of a purifier's serial number, as the registration server reports it.
 */
public enum Registration {
    DOES_NOT_EXIST,
    APPROVED
}
