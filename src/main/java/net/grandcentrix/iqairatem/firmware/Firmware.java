package net.grandcentrix.iqairatem.firmware;

import net.grandcentrix.iqairatem.purifier.enums.Subsystem;

/**
 * A firmware image for one subsystem of a purifier, held in memory whole.
 */
public class Firmware {

    private final Subsystem subsystem;
    private final double version;
    private final byte[] fileBytes;

    public Firmware(Subsystem subsystem, double version, byte[] fileBytes) {
        this.subsystem = subsystem;
        this.version = version;
        this.fileBytes = fileBytes;
    }

    public Subsystem getSubsystem() {
        return subsystem;
    }

    public double getVersion() {
        return version;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }
}
