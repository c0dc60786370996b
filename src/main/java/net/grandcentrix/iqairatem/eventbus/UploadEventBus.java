package net.grandcentrix.iqairatem.eventbus;

import net.grandcentrix.iqairatem.purifier.enums.UploadState;

/**
 * Posted by a purifier during a firmware upload.
 */
public class UploadEventBus {

    public final UploadState state;

    public UploadEventBus(UploadState state) {
        this.state = state;
    }
}
