/*
 * Once the view exists, the fragment subscribes to PurifierManager's discovery stream and
 * unsubscribes in onDestroyView. Each emitted list replaces the adapter's rows, and the searching
 * text shows only while that list is empty. A tap on a row calls pair, which keeps at most one
 * pairing subscription. Its result is stored in App and posted on the default EventBus whether or
 * not pairing worked.
 */
package net.grandcentrix.iqairatem.view.foundDevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.grandcentrix.iqairatem.App;
import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.eventbus.SuccessfulPairingEventBus;
import net.grandcentrix.iqairatem.purifier.PurifierManagerImpl;
import net.grandcentrix.iqairatem.view.discovery.adapter.DiscoveryItem;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The Add device tab: the purifiers PurifierManager finds. Choosing one pairs it and posts a
 * SuccessfulPairingEventBus with its MAC address, which MainActivity turns into the current device.
 */
public class FoundDevicesFragment extends Fragment {

    private PurifierManagerImpl mPurifierManager;
    private FoundDevicesAdapter mAdapter;
    private View mSearchingView;
    private Subscription mDiscoverySubscription;
    private Subscription mPairingSubscription;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_found_devices, container, false);
        mSearchingView = view.findViewById(R.id.tvSearching);
        // The adapter's click callback is pair, so every tapped row starts a pairing with that
        // item.
        mAdapter = new FoundDevicesAdapter(this::pair);
        RecyclerView recyclerView = view.findViewById(R.id.rvFoundDevices);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared manager is fetched only once the view exists, so the discovery subscription
        // below always has it.
        mPurifierManager = PurifierManagerImpl.getInstance(requireContext(), "FoundDevicesFragment");
        // onBackpressureLatest keeps only the newest list when the main thread falls behind, so
        // intermediate lists can be skipped but the last one is always shown.
        mDiscoverySubscription = mPurifierManager.getDiscoveryItems()
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    mAdapter.setItems(items);
                    mSearchingView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Never null here, since onViewCreated always runs before onDestroyView and sets it.
        mDiscoverySubscription.unsubscribe();
        // Null when no row was tapped during this view's lifetime.
        if (mPairingSubscription != null) {
            mPairingSubscription.unsubscribe();
        }
    }

    /**
     * The result is kept in App too, so MainPresenter can hand it on when MainActivity attaches
     * again.
     */
    private void pair(DiscoveryItem item) {
        String macAddress = item.getMacAddress();
        // A second tap cancels the pending pairing, so only the latest chosen device posts a
        // result.
        if (mPairingSubscription != null) {
            mPairingSubscription.unsubscribe();
        }
        mPairingSubscription = mPurifierManager.pairPurifier(macAddress)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successful -> {
                    // The event carries the success flag and is posted for failures too, so
                    // listeners must check the flag.
                    SuccessfulPairingEventBus event = new SuccessfulPairingEventBus(successful, macAddress);
                    App.getInstance().setSuccessfulPairingEventBus(event);
                    EventBus.getDefault().post(event);
                    // Only a failed pairing gives visible feedback here; success is left to
                    // whoever receives the event.
                    if (!successful) {
                        Toast.makeText(requireContext(),
                                getString(R.string.found_devices_pairing_failed, item.getDeviceName()),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }
}
