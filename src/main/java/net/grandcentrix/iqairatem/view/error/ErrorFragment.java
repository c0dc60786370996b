/*
 * Builds a screen header as one TextView, despite the class name: newInstance stores the title's
 * string resource id in the fragment arguments, and onCreateView reads it back and applies a fixed
 * padding and the ProfileHeaderTitle text style.
 */
package net.grandcentrix.iqairatem.view.error;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import net.grandcentrix.iqairatem.R;

/**
 * The header of a screen: it shows the screen title it was created with.
 */
public class ErrorFragment extends Fragment {
    private static final String ARG_TITLE = "title_res_id";

    public static ErrorFragment newInstance(int titleResId) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TITLE, titleResId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        TextView title = new TextView(inflater.getContext());
        // 16 dp converted to pixels; at a density of 2.0 this is 32 px on three sides and 16 px at
        // the bottom.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding / 2);
        TextViewCompat.setTextAppearance(title, R.style.ProfileHeaderTitle);
        int titleResId = requireArguments().getInt(ARG_TITLE);
        // An id of 0 (also what getInt returns when the key is absent) leaves the header without
        // text.
        if (titleResId != 0) {
            title.setText(titleResId);
        }
        return title;
    }
}
