/*
 * Shows the Settings tab with the app version and rows that open web pages or guide lists. The
 * configuration data is read once when the view is built. Each link row looks up its address
 * through WebLink when it is clicked. A missing address or an empty guide list makes that click do
 * nothing. instance stores a MENU_ value in the arguments. onViewCreated then clicks the matching
 * row in code once and removes the value, so a recreated view does not open it again.
 */
package net.grandcentrix.iqairatem.view.setting;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.configuration.ConfigurationSharePref;
import net.grandcentrix.iqairatem.configuration.response.ConfigurationData;
import net.grandcentrix.iqairatem.configuration.response.UserGuidesItem;
import net.grandcentrix.iqairatem.databinding.SettingsActivityBinding;
import net.grandcentrix.iqairatem.util.Web;
import net.grandcentrix.iqairatem.view.userGuide.UserGuideAdapter;

import java.util.List;

import kotlin.Unit;

/**
 * The Settings tab: the settings_activity layout with the app version, the legal links and the
 * user guide, shop and contact links of the configuration data.
 */
public class SettingsFragment extends Fragment {

    /**
     * Settings entries that {@link #instance(int)} opens as soon as the screen is shown.
     */
    public static final int MENU_USER_GUIDE_PERSONAL = 1;
    /**
     * The MENU_ values start at 1 because 0 is what a missing argument reads as, and onViewCreated
     * treats 0 as no entry.
     */
    public static final int MENU_USER_GUIDE_CAR = 2;
    public static final int MENU_SHOP_DESK = 3;
    public static final int MENU_SHOP_CAR = 4;
    public static final int MENU_SHOP_FILTER = 5;
    public static final int MENU_CONTACT_US = 6;

    /**
     * Argument key for the entry chosen through instance.
     */
    private static final String BUNDLE_EXTRA_SELECT_MENU = "Bundle_Extra_SelectMenu";

    /**
     * The web addresses of the configuration data that this screen (and the filter dialogs) open.
     */
    public enum WebLink {
        PRIVACY_POLICY,
        TERMS_OF_USE,
        CONTACT_US,
        SHOP_DESK,
        SHOP_CAR,
        SHOP_FILTER;

        /**
         * This link's address in the configuration data, or null when there is none.
         */
        public String getUrl(ConfigurationData data) {
            // A null configuration gives a null address for every link, and openLink then opens
            // nothing.
            if (data == null) {
                return null;
            }
            switch (this) {
                case PRIVACY_POLICY:
                    return data.getPrivacyPolicy();
                case TERMS_OF_USE:
                    return data.getTermsOfUse();
                case CONTACT_US:
                    return data.getContact();
                case SHOP_DESK:
                    return data.getShopDesk();
                case SHOP_CAR:
                    return data.getShopCar();
                // SHOP_FILTER is the only constant left for the default branch.
                default:
                    return data.getShopFilter();
            }
        }
    }

    private SettingsActivityBinding mBinding;
    private ConfigurationData mConfigurationData;

    /**
     * A settings screen that opens the given entry (one of the MENU_ values) when shown.
     */
    public static SettingsFragment instance(int selectMenu) {
        Bundle arguments = new Bundle();
        arguments.putInt(BUNDLE_EXTRA_SELECT_MENU, selectMenu);
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mBinding = SettingsActivityBinding.inflate(inflater, container, false);
        // May be null; every lookup below passes it to code that handles null.
        mConfigurationData = ConfigurationSharePref.Companion.instance().getConfigurationData();

        // The layout binds the privacy policy address through this variable, apart from the row's
        // click listener.
        mBinding.setPrivacyPolicyUrl(WebLink.PRIVACY_POLICY.getUrl(mConfigurationData));
        // Fills the version into the settings_version string; if the lookup fails, an empty
        // version name is used.
        mBinding.tvVersion.setText(getString(R.string.settings_version, getVersionName()));

        // Each row passes itself, so the row's displayed text becomes the title of the opened
        // page.
        mBinding.tvTermOfUse.setOnClickListener(view -> openLink(WebLink.TERMS_OF_USE, mBinding.tvTermOfUse));
        mBinding.tvPrivacyPolicy.setOnClickListener(view -> openLink(WebLink.PRIVACY_POLICY, mBinding.tvPrivacyPolicy));
        mBinding.tvContactUs.setOnClickListener(view -> openLink(WebLink.CONTACT_US, mBinding.tvContactUs));
        mBinding.tvShopDesk.setOnClickListener(view -> openLink(WebLink.SHOP_DESK, mBinding.tvShopDesk));
        mBinding.tvShopCar.setOnClickListener(view -> openLink(WebLink.SHOP_CAR, mBinding.tvShopCar));
        mBinding.tvShopFilter.setOnClickListener(view -> openLink(WebLink.SHOP_FILTER, mBinding.tvShopFilter));
        // Without configuration data a null list is passed, which showUserGuides ignores.
        mBinding.tvUserGuidePersonal.setOnClickListener(view -> showUserGuides(
                mConfigurationData == null ? null : mConfigurationData.getUserGuidesPersonal(), mBinding.tvUserGuidePersonal));
        mBinding.tvUserGuideCar.setOnClickListener(view -> showUserGuides(
                mConfigurationData == null ? null : mConfigurationData.getUserGuidesCar(), mBinding.tvUserGuideCar));
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // getInt returns 0 for an absent key, so only positive values open something; a positive
        // value with no MENU_ match passes here but openMenu does nothing with it.
        if (arguments != null && arguments.getInt(BUNDLE_EXTRA_SELECT_MENU) > 0) {
            int selectMenu = arguments.getInt(BUNDLE_EXTRA_SELECT_MENU);
            // The entry is opened once, not again when the view is recreated.
            arguments.remove(BUNDLE_EXTRA_SELECT_MENU);
            openMenu(selectMenu);
        }
    }

    private void openMenu(int selectMenu) {
        switch (selectMenu) {
            case MENU_USER_GUIDE_PERSONAL:
                // performClick runs the listener set in onCreateView, so opening an entry in code
                // behaves exactly like a tap.
                mBinding.tvUserGuidePersonal.performClick();
                break;
            case MENU_USER_GUIDE_CAR:
                mBinding.tvUserGuideCar.performClick();
                break;
            case MENU_SHOP_DESK:
                mBinding.tvShopDesk.performClick();
                break;
            case MENU_SHOP_CAR:
                mBinding.tvShopCar.performClick();
                break;
            case MENU_SHOP_FILTER:
                mBinding.tvShopFilter.performClick();
                break;
            case MENU_CONTACT_US:
                mBinding.tvContactUs.performClick();
                break;
        }
    }

    /**
     * Opens the link's address from the configuration data; nothing opens when it has none.
     */
    private void openLink(WebLink link, TextView row) {
        // The address is looked up at click time from the data read in onCreateView.
        String url = link.getUrl(mConfigurationData);
        if (url != null) {
            openUrl(url, row.getText().toString());
        }
    }

    private void openUrl(String url, String title) {
        new Web(requireContext()).showUrl(Uri.parse(url), title);
    }

    /**
     * Lists the guides (title and language); a tap opens that guide's link.
     */
    private void showUserGuides(List<UserGuidesItem> guides, TextView row) {
        // Null or empty lists show no dialog at all.
        if (guides == null || guides.isEmpty()) {
            return;
        }
        String title = row.getText().toString();
        // The list is built in code and used as the dialog's whole content.
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(list)
                .create();
        // The callback returns Unit.INSTANCE because the adapter's listener returns a Kotlin Unit.
        UserGuideAdapter adapter = new UserGuideAdapter().setOnUserGuideClickListener(link -> {
            // The dialog is closed before the page opens, so it is not left on screen behind it.
            dialog.dismiss();
            // The guide page gets the row's title, not the guide's own title.
            openUrl(link, title);
            return Unit.INSTANCE;
        });
        adapter.setItems(guides);
        list.setAdapter(adapter);
        dialog.show();
    }

    /**
     * Reads versionName from this app's package info for the version row.
     */
    private String getVersionName() {
        try {
            return requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
