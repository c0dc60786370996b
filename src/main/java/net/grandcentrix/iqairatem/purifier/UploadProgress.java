/*
 * Holds the changing state of one firmware upload: its stage, the subsystem being updated, the
 * firmware and two package counters. It starts as not started, unidentified and zero, with no
 * firmware until setFirmware is called. Callers change the fields through setters, and copy()
 * takes a snapshot of them at one moment.
 */
package net.grandcentrix.iqairatem.purifier;

import net.grandcentrix.iqairatem.firmware.Firmware;
import net.grandcentrix.iqairatem.purifier.enums.Subsystem;
import net.grandcentrix.iqairatem.purifier.enums.UploadState;

/**
 * Progress of a firmware upload, counted in packages of 128 bytes. Each publication is a copy,
 * since the purifier keeps changing its own instance.
 */
public class UploadProgress {

    /**
     * The value both counters are reset to.
     */
    public static final int DEFAULT_PACKAGE_NUMBER = 0;

    private UploadState state = UploadState.NOT_STARTED;
    private int maxPackages = DEFAULT_PACKAGE_NUMBER;
    private int loadedPackages = DEFAULT_PACKAGE_NUMBER;
    private Subsystem subsystem = Subsystem.UNIDENTIFIED;
    /**
     * Null until setFirmware is called; no default is given here.
     */
    private Firmware firmware;

    /**
     * A shallow snapshot: later setter calls on this instance leave the copy unchanged, but both
     * share the same Firmware object.
     */
    public UploadProgress copy() {
        UploadProgress copy = new UploadProgress();
        copy.state = state;
        copy.maxPackages = maxPackages;
        copy.loadedPackages = loadedPackages;
        copy.subsystem = subsystem;
        copy.firmware = firmware;
        return copy;
    }

    public UploadState getState() {
        return state;
    }

    public void setState(UploadState state) {
        this.state = state;
    }

    public int getMaxPackages() {
        return maxPackages;
    }

    /**
     * The setters store values as given; nothing keeps loadedPackages between zero and
     * maxPackages.
     */
    public void setMaxPackages(int maxPackages) {
        this.maxPackages = maxPackages;
    }

    public int getLoadedPackages() {
        return loadedPackages;
    }

    public void setLoadedPackages(int loadedPackages) {
        this.loadedPackages = loadedPackages;
    }

    public Subsystem getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(Subsystem subsystem) {
        this.subsystem = subsystem;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    public void setFirmware(Firmware firmware) {
        this.firmware = firmware;
    }
}
