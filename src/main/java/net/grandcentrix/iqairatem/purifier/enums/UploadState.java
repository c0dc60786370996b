package net.grandcentrix.iqairatem.purifier.enums;

/**
 * Progress of a firmware upload: START, IN_PROGRESS per package, END after the last package,
 * SUCCESSFUL once the purifier accepted the image, IN_RESTART while it restarts, FINISHED after.
 */
public enum UploadState {
    NOT_STARTED,
    START,
    IN_PROGRESS,
    END,
    SUCCESSFUL,
    IN_RESTART,
    FINISHED,
    FAILED
}
