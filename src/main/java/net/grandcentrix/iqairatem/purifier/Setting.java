package net.grandcentrix.iqairatem.purifier;

import net.grandcentrix.iqairatem.database.Database;
import net.grandcentrix.iqairatem.util.AbstractJson;

/**
 * A profile of a purifier: the values the setting sequence writes to it (proximity and its delay,
 * fan levels, lighting, volume, car lock, mode setting). Its ID is "MAC_name".
 * <p>
 * Every field comes from the constructor's arguments or follows from them: the profile screen
 * finds unsaved edits by comparing the Gson JSON of a stored setting with one built from its
 * values. So the mode a setting belongs to follows from its name: the car setting carries the
 * default car profile name (profile names are not edited, a reset restores the default name of the
 * purifier's mode). The no-movement shutdown time is a value of the default car setting only.
 */
public class Setting extends AbstractJson {

    /**
     * Proximity shutdown delay range, in seconds.
     */
    public static final int MINIMUM_PROXIMITY_DELAY_TIME = 10;
    public static final int MAXIMUM_PROXIMITY_DELAY_TIME = 600;
    /**
     * Lowest fan level (percent) the low fan speed can be set to.
     */
    public static final int MINIMUM_PROXIMITY_FAN_SPEEN_LOW = 10;

    private String settingID;
    private String macAddress;
    private String name;
    private boolean proximity;
    private int delayTime;
    private int fanSpeedLevelLow;
    private int fanSpeedLevelMedium;
    private int fanSpeedLevelHigh;
    private boolean lightning;
    private int dimmingMinimum;
    private int dimmingMaximum;
    private boolean audio;
    private int audioVolume;
    private boolean checked;
    private boolean carLock;
    private int modeSetting;
    private Integer shutDownTimeNoMov;

    public Setting(String macAddress, String name, boolean proximity, int delayTime, int fanSpeedLevelLow,
                   int fanSpeedLevelMedium, int fanSpeedLevelHigh, boolean lightning, int dimmingMinimum,
                   int dimmingMaximum, boolean audio, int audioVolume, boolean checked, boolean carLock,
                   int modeSetting) {
        this.macAddress = macAddress;
        this.name = name;
        this.proximity = proximity;
        this.delayTime = delayTime;
        this.fanSpeedLevelLow = fanSpeedLevelLow;
        this.fanSpeedLevelMedium = fanSpeedLevelMedium;
        this.fanSpeedLevelHigh = fanSpeedLevelHigh;
        this.lightning = lightning;
        this.dimmingMinimum = dimmingMinimum;
        this.dimmingMaximum = dimmingMaximum;
        this.audio = audio;
        this.audioVolume = audioVolume;
        this.checked = checked;
        this.carLock = carLock;
        this.modeSetting = modeSetting;
        this.settingID = macAddress + "_" + name;
    }

    /**
     * Makes a default setting this purifier's own, under the given name. The no-movement shutdown
     * time stays with the default.
     */
    public void initDefault(String macAddress, String name, boolean checked) {
        this.macAddress = macAddress;
        this.name = name;
        this.checked = checked;
        this.settingID = macAddress + "_" + name;
        this.shutDownTimeNoMov = null;
    }

    /**
     * True when this setting belongs to the given mode: car for the car profile, desk otherwise.
     */
    public boolean haveOwnSetting(boolean isCarMode) {
        Database database = Database.getInstance(null);
        boolean carSetting = database != null && name != null
                && name.equals(database.getDefaultCarProfileName());
        return carSetting == isCarMode;
    }

    public String getSettingID() {
        return settingID;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public boolean isProximity() {
        return proximity;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public int getFanSpeedLevelLow() {
        return fanSpeedLevelLow;
    }

    public int getFanSpeedLevelMedium() {
        return fanSpeedLevelMedium;
    }

    public int getFanSpeedLevelHigh() {
        return fanSpeedLevelHigh;
    }

    public boolean isLightning() {
        return lightning;
    }

    public int getDimmingMinimum() {
        return dimmingMinimum;
    }

    public int getDimmingMaximum() {
        return dimmingMaximum;
    }

    public boolean isAudio() {
        return audio;
    }

    public int getAudioVolume() {
        return audioVolume;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isCarLock() {
        return carLock;
    }

    public int getModeSetting() {
        return modeSetting;
    }

    public void setModeSetting(int modeSetting) {
        this.modeSetting = modeSetting;
    }

    /**
     * In seconds; 0 when not given.
     */
    public int getShutDownTimeNoMov() {
        return shutDownTimeNoMov != null ? shutDownTimeNoMov : 0;
    }
}
