/*
 * Shows a list of DiscoveryItems as rows of item_found_device, each with its device name and MAC
 * address. The caller replaces the whole list through setItems, and a tap on a row hands that
 * row's item to the OnItemClicked given at construction.
 */
package net.grandcentrix.iqairatem.view.foundDevices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.view.discovery.adapter.DiscoveryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The found purifiers, one row each with name and MAC address.
 */
public class FoundDevicesAdapter extends RecyclerView.Adapter<FoundDevicesAdapter.ViewHolder> {

    public interface OnItemClicked {
        void onItemClicked(DiscoveryItem item);
    }

    private final List<DiscoveryItem> mItems = new ArrayList<>();
    private final OnItemClicked mOnItemClicked;

    public FoundDevicesAdapter(OnItemClicked onItemClicked) {
        mOnItemClicked = onItemClicked;
    }

    /**
     * The adapter keeps its own list, so the rows change only through this call;
     * notifyDataSetChanged redraws every row because no per-row difference is computed.
     */
    public void setItems(List<DiscoveryItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_found_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DiscoveryItem item = mItems.get(position);
        holder.mName.setText(item.getDeviceName());
        holder.mMacAddress.setText(item.getMacAddress());
        // The listener holds the item bound at this position; when a recycled holder is bound
        // again, its listener is replaced with the new item.
        holder.itemView.setOnClickListener(view -> mOnItemClicked.onItemClicked(item));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Looks up the two text views once per row view, so binding only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final TextView mMacAddress;

        ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tvDeviceName);
            mMacAddress = itemView.findViewById(R.id.tvMacAddress);
        }
    }
}
