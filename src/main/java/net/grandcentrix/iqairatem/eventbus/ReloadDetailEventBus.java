package net.grandcentrix.iqairatem.eventbus;

/**
 * Posted (sticky) to have the detail screen initialised again, for example after the car mode
 * changed.
 */
public class ReloadDetailEventBus {
}
