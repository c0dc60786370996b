package net.grandcentrix.iqairatem.purifier.enums;

/**
 * Result of the access digest exchange (PERM request and response).
 */
public enum PermissionAccess {
    UNIDENTIFIED,
    PERMITTED,
    DENIED
}
