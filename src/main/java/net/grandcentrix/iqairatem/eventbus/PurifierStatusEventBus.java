package net.grandcentrix.iqairatem.eventbus;

/**
 * Carries the reachability status of the current purifier.
 */
public class PurifierStatusEventBus {

    public enum Status {
        OK,
        DEVICE_OUT_OF_REACH
    }

    private final Status status;

    public PurifierStatusEventBus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
