package net.grandcentrix.iqairatem.purifier.enums;

/**
 * Filter life as shown to the user: above 5 is OKAY, 1 to 5 is WARNING, 0 is ERROR.
 */
public enum FilterState {
    OKAY,
    WARNING,
    ERROR
}
