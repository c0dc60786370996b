package net.grandcentrix.iqairatem;

import android.view.View;

/**
 * Static helpers that the data bindings call.
 */
public class BindingAdapters {

    /**
     * VISIBLE when show is true, GONE otherwise.
     */
    public static void visibleGone(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
