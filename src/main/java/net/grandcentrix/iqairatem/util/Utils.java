package net.grandcentrix.iqairatem.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment, keyboard and bit helpers shared by the screens and the purifier.
 */
public class Utils {

    /**
     * Hides the keyboard shown for the given view's window, then shows the fragment.
     */
    public static void showFragment(FragmentActivity activity, Fragment fragment, int containerId,
                                    boolean addToBackStack, View view) {
        hideKeyboard(activity, view);
        showFragment(activity, fragment, containerId, addToBackStack);
    }

    /**
     * Puts the fragment into the container, replacing the one shown there. With addToBackStack
     * Back returns to the replaced fragment; without it (a tab change) the back stack is cleared
     * first, so Back never brings back a screen of another tab.
     */
    public static void showFragment(FragmentActivity activity, Fragment fragment, int containerId,
                                    boolean addToBackStack) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (!addToBackStack && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        transaction.commit();
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The 8 bits of the value's low byte: element i is bit i (least significant bit first).
     */
    public static boolean[] getBit(int value) {
        boolean[] bits = new boolean[8];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = ((value >> i) & 1) == 1;
        }
        return bits;
    }
}
