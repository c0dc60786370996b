package net.grandcentrix.iqairatem.view.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.eventbus.PurifierRemoveEventBus;
import net.grandcentrix.iqairatem.preference.AppPreferences;
import net.grandcentrix.iqairatem.purifier.Purifier;
import net.grandcentrix.iqairatem.purifier.PurifierManagerImpl;
import net.grandcentrix.iqairatem.view.detail.fragment.DetailFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

/**
 * The Home tab. It hosts the DetailFragment of the current device: the one stored as current
 * (AppPreferences.getCurrentAtem), else the MAC address it was created with. Without either it
 * shows the no-device state.
 */
public class MainDetailFragment extends Fragment {

    private static final String BUNDLE_EXTRA_MAC_ADDRESS = "Bundle_Extra_MacAddress";

    /**
     * The MAC address of the device shown, kept after showNoDevice(true) so the caller can still
     * unpair and remove it.
     */
    public String currentMacAddress;
    /**
     * The purifier of currentMacAddress, null until the manager knows it.
     */
    public Purifier currentPurifier;

    /**
     * False while the shown device should move back to the current device (it went out of reach).
     */
    private boolean autoMoveDone = true;
    private View mDetailContainer;
    private View mNoDeviceView;
    private Subscription mPurifierSubscription;

    public static MainDetailFragment newInstance(String macAddress) {
        Bundle arguments = new Bundle();
        arguments.putString(BUNDLE_EXTRA_MAC_ADDRESS, macAddress);
        MainDetailFragment fragment = new MainDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_detail, container, false);
        mDetailContainer = view.findViewById(R.id.detail_container);
        mNoDeviceView = view.findViewById(R.id.tvNoDevice);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showDevice(getCurrentDevice());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPurifierSubscription != null) {
            mPurifierSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private String getCurrentDevice() {
        String macAddress = new AppPreferences(requireContext()).getCurrentAtem();
        if (TextUtils.isEmpty(macAddress) && getArguments() != null) {
            macAddress = getArguments().getString(BUNDLE_EXTRA_MAC_ADDRESS);
        }
        return macAddress;
    }

    /**
     * Shows the device's DetailFragment, unless it is shown already.
     */
    private void showDevice(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            showNoDevice(true);
            return;
        }
        showNoDevice(false);
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.detail_container);
        if (shown instanceof DetailFragment && macAddress.equals(((DetailFragment) shown).getMacAddress())) {
            return;
        }
        if (!macAddress.equals(currentMacAddress)) {
            currentPurifier = null;
        }
        currentMacAddress = macAddress;
        getChildFragmentManager().beginTransaction()
                .replace(R.id.detail_container, DetailFragment.newInstance(macAddress))
                .commit();

        if (mPurifierSubscription != null) {
            mPurifierSubscription.unsubscribe();
        }
        mPurifierSubscription = PurifierManagerImpl.getInstance(requireContext(), "MainDetailFragment")
                .getPurifiers()
                .flatMap(Observable::from)
                .filter(purifier -> macAddress.equals(purifier.getMacAddress()))
                .subscribe(purifier -> currentPurifier = purifier);
    }

    /**
     * true hides the device's detail and shows the no-device text; currentMacAddress and
     * currentPurifier stay as they are. Without a view (another tab is shown) nothing changes.
     */
    public void showNoDevice(boolean show) {
        if (getView() == null) {
            return;
        }
        mNoDeviceView.setVisibility(show ? View.VISIBLE : View.GONE);
        mDetailContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.detail_container);
        if (show && shown != null) {
            getChildFragmentManager().beginTransaction().remove(shown).commit();
        }
    }

    /**
     * Moves back to the current device once, after it was marked as moved away
     * (setAutoMoveDone(false)).
     */
    public void re_MoveAtemPosition() {
        if (autoMoveDone) {
            return;
        }
        autoMoveDone = true;
        if (getView() != null) {
            showDevice(getCurrentDevice());
        }
    }

    public void setAutoMoveDone(boolean autoMoveDone) {
        this.autoMoveDone = autoMoveDone;
    }

    /**
     * The removed device stops being the current one, and Home shows no device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurifierRemoveEventBus(PurifierRemoveEventBus event) {
        if (event.getMacAddress() != null && event.getMacAddress().equalsIgnoreCase(currentMacAddress)) {
            new AppPreferences(requireContext()).setCurrentAtem(null);
            showNoDevice(true);
        }
    }
}
