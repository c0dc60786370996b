package net.grandcentrix.iqairatem.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens web addresses in the app that handles them (the browser).
 */
public class Web {

    private final Context mContext;

    public Web(Context context) {
        mContext = context;
    }

    /**
     * Starts an ACTION_VIEW intent for the address. The title travels along as EXTRA_TITLE.
     */
    public void showUrl(Uri uri, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
