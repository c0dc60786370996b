package net.grandcentrix.iqairatem.analytics.model.screens;

/**
 * Screens tracked with Analytics.trackView.
 */
public enum Screens {
    Configuration
}
