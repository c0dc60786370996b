package net.grandcentrix.iqairatem.purifier;

/**
 * Finds purifiers and keeps their connections; BackgroundService drives it as the app moves
 * between foreground and background.
 */
public interface PurifierManager {

    /**
     * Scans for purifiers until stopDiscovering; each one found is connected.
     */
    void scanSystemForPurifiers();

    /**
     * Starts following the state of the Bluetooth adapter (see getBluetoothAdapterState).
     */
    void observeBluetoothAdapterState();

    void stopDiscovering();

    /**
     * Stops following the state of the Bluetooth adapter.
     */
    void unsubscribeToServices();

    /**
     * In the background the connections that may stop (Purifier.isAbleToStop) are closed.
     */
    void setInBackground(boolean inBackground);
}
