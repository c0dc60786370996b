package net.grandcentrix.iqairatem.view.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.purifier.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * The purifier's settings (profiles) on the detail screen, one row each (layout item_setting):
 * its name, a mark on the checked one and an edit button. Row and edit button hand on the
 * setting's id ("<MAC>_..."), which the profile screen opens.
 */
public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.ViewHolder> {

    public interface OnItemClicked {
        void onItemClicked(String settingId);

        void onEditButtonClicked(String settingId);
    }

    private final OnItemClicked mListener;
    private final List<Setting> mSettings = new ArrayList<>();
    private boolean mActionEnabled = true;

    public SettingAdapter(OnItemClicked listener) {
        mListener = listener;
    }

    /**
     * Shows a copy of the list; the list itself is left as it is.
     */
    public void swap(List<Setting> settings) {
        mSettings.clear();
        if (settings != null) {
            mSettings.addAll(settings);
        }
        notifyDataSetChanged();
    }

    public Setting getItem(int position) {
        return position >= 0 && position < mSettings.size() ? mSettings.get(position) : null;
    }

    /**
     * The edit buttons work only while enabled (not while connecting).
     */
    public void enableActionButton(boolean enable) {
        mActionEnabled = enable;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mSettings.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Setting setting = mSettings.get(position);
        holder.name.setText(setting.getName());
        holder.checked.setVisibility(setting.isChecked() ? View.VISIBLE : View.INVISIBLE);
        holder.edit.setEnabled(mActionEnabled);
        holder.itemView.setOnClickListener(view -> mListener.onItemClicked(setting.getSettingID()));
        holder.edit.setOnClickListener(view -> mListener.onEditButtonClicked(setting.getSettingID()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView checked;
        final Button edit;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.setting_name);
            checked = itemView.findViewById(R.id.setting_checked);
            edit = itemView.findViewById(R.id.setting_edit);
        }
    }
}
