package net.grandcentrix.iqairatem;

import android.util.SparseArray;

/**
 * Binding variable ids, as the data binding compiler numbers them; the *BindingImpl classes use these values.
 */
public class BR {
    public static final int _all = 0;
    public static final int buttonTitle = 1;
    public static final int description = 2;
    public static final int isEnable = 3;
    public static final int privacyPolicyUrl = 5;
    public static final int title = 6;

    static final SparseArray<String> NAMES = new SparseArray<>();

    static {
        NAMES.put(_all, "_all");
        NAMES.put(buttonTitle, "buttonTitle");
        NAMES.put(description, "description");
        NAMES.put(isEnable, "isEnable");
        NAMES.put(privacyPolicyUrl, "privacyPolicyUrl");
        NAMES.put(title, "title");
    }
}
