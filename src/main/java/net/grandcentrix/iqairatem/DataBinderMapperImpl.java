/*
 * Maps layout resource ids to this app's generated binding classes. NAMES pairs each of the 14
 * layouts with its name. getDataBinder checks the root view's tag against "layout/<name>_0" before
 * building the matching *BindingImpl, and getLayoutId goes the other way, from a tag to a layout
 * id. Ids and tags this mapper does not know give null or 0 instead of an error. Binding variable
 * ids are turned into names through BR.NAMES.
 */
package net.grandcentrix.iqairatem;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.grandcentrix.iqairatem.databinding.ActivityMainBindingImpl;
import net.grandcentrix.iqairatem.databinding.ActivityProfileBindingImpl;
import net.grandcentrix.iqairatem.databinding.ActivityProfileAudioBindingImpl;
import net.grandcentrix.iqairatem.databinding.ActivityProfileBluetoothBindingImpl;
import net.grandcentrix.iqairatem.databinding.ActivityProfileFanSpeedBindingImpl;
import net.grandcentrix.iqairatem.databinding.ActivityProfileLightningBindingImpl;
import net.grandcentrix.iqairatem.databinding.ActivityProfileLockBindingImpl;
import net.grandcentrix.iqairatem.databinding.DialogConfirmationBindingImpl;
import net.grandcentrix.iqairatem.databinding.InflateDeviceInformationBindingImpl;
import net.grandcentrix.iqairatem.databinding.LayoutModeSettingBindingImpl;
import net.grandcentrix.iqairatem.databinding.SettingsActivityBindingImpl;
import net.grandcentrix.iqairatem.databinding.ToolbarLogoBindingImpl;
import net.grandcentrix.iqairatem.databinding.ToolbarLogoWithNavBackBindingImpl;
import net.grandcentrix.iqairatem.databinding.ViewUserGuideBindingImpl;

/**
 * The app's data binding mapper, in the form the data binding compiler gives it: layout id to *BindingImpl,
 * checking the root tag "layout/&lt;name&gt;_0" that the layouts carry.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Layout id to layout name. Its keys are the set of layouts this mapper answers for, and
     * getLayoutId scans its values in index order.
     */
    private static final SparseArray<String> NAMES = new SparseArray<>();

    static {
        NAMES.put(R.layout.activity_main, "activity_main");
        NAMES.put(R.layout.activity_profile, "activity_profile");
        NAMES.put(R.layout.activity_profile_audio, "activity_profile_audio");
        NAMES.put(R.layout.activity_profile_bluetooth, "activity_profile_bluetooth");
        NAMES.put(R.layout.activity_profile_fan_speed, "activity_profile_fan_speed");
        NAMES.put(R.layout.activity_profile_lightning, "activity_profile_lightning");
        NAMES.put(R.layout.activity_profile_lock, "activity_profile_lock");
        NAMES.put(R.layout.dialog_confirmation, "dialog_confirmation");
        NAMES.put(R.layout.inflate_device_information, "inflate_device_information");
        NAMES.put(R.layout.layout_mode_setting, "layout_mode_setting");
        NAMES.put(R.layout.settings_activity, "settings_activity");
        NAMES.put(R.layout.toolbar_logo, "toolbar_logo");
        NAMES.put(R.layout.toolbar_logo_with_nav_back, "toolbar_logo_with_nav_back");
        NAMES.put(R.layout.view_user_guide, "view_user_guide");
    }

    /**
     * Builds the binding for one root view; the view must already carry the tag its layout was
     * inflated with.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        String name = NAMES.get(layoutId);
        // An id not in NAMES is not one of these layouts, so null is returned rather than an
        // exception.
        if (name == null) {
            return null;
        }
        Object tag = view.getTag();
        // For view_user_guide the expected tag is "layout/view_user_guide_0". A null tag, or the
        // tag of another layout, makes equals false and throws with the tag that was received.
        if (!("layout/" + name + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
        }
        // The cases repeat the keys of NAMES. A layout added to NAMES but not here passes the tag
        // check and then falls to the default null.
        switch (layoutId) {
            case R.layout.activity_main:
                return new ActivityMainBindingImpl(component, view);
            case R.layout.activity_profile:
                return new ActivityProfileBindingImpl(component, view);
            case R.layout.activity_profile_audio:
                return new ActivityProfileAudioBindingImpl(component, view);
            case R.layout.activity_profile_bluetooth:
                return new ActivityProfileBluetoothBindingImpl(component, view);
            case R.layout.activity_profile_fan_speed:
                return new ActivityProfileFanSpeedBindingImpl(component, view);
            case R.layout.activity_profile_lightning:
                return new ActivityProfileLightningBindingImpl(component, view);
            case R.layout.activity_profile_lock:
                return new ActivityProfileLockBindingImpl(component, view);
            case R.layout.dialog_confirmation:
                return new DialogConfirmationBindingImpl(component, view);
            case R.layout.inflate_device_information:
                return new InflateDeviceInformationBindingImpl(component, view);
            case R.layout.layout_mode_setting:
                return new LayoutModeSettingBindingImpl(component, view);
            case R.layout.settings_activity:
                return new SettingsActivityBindingImpl(component, view);
            case R.layout.toolbar_logo:
                return new ToolbarLogoBindingImpl(component, view);
            case R.layout.toolbar_logo_with_nav_back:
                return new ToolbarLogoWithNavBackBindingImpl(component, view);
            case R.layout.view_user_guide:
                return new ViewUserGuideBindingImpl(component, view);
            default:
                return null;
        }
    }

    /**
     * None of these layouts is built from several root views, so the array form returns null for
     * every id.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /**
     * Compares the tag with each entry's "layout/<name>_0" and returns the first matching key. For
     * example, "layout/toolbar_logo_0" gives R.layout.toolbar_logo. A null or unknown tag matches
     * nothing and gives 0.
     */
    @Override
    public int getLayoutId(String tag) {
        for (int i = 0; i < NAMES.size(); i++) {
            if (("layout/" + NAMES.valueAt(i) + "_0").equals(tag)) {
                return NAMES.keyAt(i);
            }
        }
        return 0;
    }

    /**
     * Looks the id up in BR.NAMES; an id that BR does not list gives null.
     */
    @Override
    public String convertBrIdToString(int id) {
        return BR.NAMES.get(id);
    }
}
