/*
 * Binds one boolean, isEnable, to a mode-setting panel made of three radio buttons and a text
 * view. setVariable and setIsEnable store the value, set a dirty bit under the object lock and ask
 * the base class to rebind. executeBindings later takes and clears those bits under the same lock.
 * When bit 0x1 or 0x2 is set, it applies alpha, enabled state and the end drawable of the auto
 * button. The constructor maps six views, clears their tags and calls invalidateAll, so the first
 * pass applies every expression.
 */
package net.grandcentrix.iqairatem.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import net.grandcentrix.iqairatem.BR;
import net.grandcentrix.iqairatem.R;

public class LayoutModeSettingBindingImpl extends LayoutModeSettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The radio group carries no expression, so it is found by its id and placed at index 5 of
        // the bindings array; the views whose tags the constructor clears fill indexes 0 to 4.
        sViewsWithIds.put(R.id.rgModeSetting, 5);
    }

    // views
    @NonNull
    private final android.widget.TextView mboundView4;

    /**
     * All bits start set. invalidateAll replaces them with 0x2, setIsEnable ORs in 0x1, and
     * executeBindings resets them to 0. Every access is inside synchronized(this).
     */
    private long mDirtyFlags = -1L;

    public LayoutModeSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six is the size of the bindings array, indexes 0 to 5, which match the casts in the
        // private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private LayoutModeSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are watched, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
                , (androidx.appcompat.widget.AppCompatRadioButton) bindings[1]
                , (androidx.appcompat.widget.AppCompatRadioButton) bindings[2]
                , (androidx.appcompat.widget.AppCompatRadioButton) bindings[3]
                , (android.widget.RadioGroup) bindings[5]
                , (android.widget.LinearLayout) bindings[0]
        );


        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.rbModeSettingAuto.setTag(null);
        this.rbModeSettingCar.setTag(null);
        this.rbModeSettingDesk.setTag(null);
        this.root.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so the views show the current mIsEnable value rather than
        // their layout defaults.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment drops any pending 0x1 bit, but 0x2 alone still passes the 0x3 mask,
            // so every expression is recomputed.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // The same id that setIsEnable passes to notifyPropertyChanged.
        if (BR.isEnable == variableId) {
            // The primitive cast unboxes the value, so a null variable throws NullPointerException
            // and a non-Boolean throws ClassCastException.
            setIsEnable((boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setIsEnable(boolean IsEnable) {
        this.mIsEnable = IsEnable;
        synchronized (this) {
            // OR keeps an earlier 0x2 from invalidateAll if no pass has run since.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isEnable);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags in one locked step means a setter call made during
            // this pass sets bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isEnable = mIsEnable;
        // Keeps the snapshot from before the branch bits below are ORed in; the view updates at
        // the end test this copy.
        long dirtyFlagsFinal = dirtyFlags;
        if ((dirtyFlags & 0x3L) != 0) {
        if ((dirtyFlags & 0x3L) != 0) {
            if(isEnable) {
                dirtyFlags |= 0x20L;
            }
            else {
                dirtyFlags |= 0x10L;
            }
        }
        }
        float alpha = 0;
        Drawable drawableEnd = null;
        boolean enabled = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // disabled controls are drawn half transparent
                    alpha = ((isEnable) ? (1.0f) : (0.5f));

        if ((dirtyFlags & 0x3L) != 0) {
            if(isEnable) {
                dirtyFlags |= 0x4L;
            }
            else {
                dirtyFlags |= 0x8L;
            }
        }

                // read isEnable ? @drawable/btn_check : @drawable/ic_checked_disable
        drawableEnd = ((isEnable) ? (AppCompatResources.getDrawable(rbModeSettingAuto.getContext(), R.drawable.btn_check)) : (AppCompatResources.getDrawable(rbModeSettingAuto.getContext(), R.drawable.ic_checked_disable)));
        // Example: with isEnable false, alpha is 0.5, all three buttons are disabled and the auto
        // button shows ic_checked_disable; with true, alpha is 1.0 and btn_check is used.
        enabled = isEnable;
            }
        if ((dirtyFlagsFinal & 0x3L) != 0) {
            // api target 11
            if (getBuildSdkInt() >= 11) {

                // The text view and all three radio buttons share one alpha, but only on SDK 11 or
                // later.
                this.mboundView4.setAlpha(alpha);
                this.rbModeSettingAuto.setAlpha(alpha);
                this.rbModeSettingCar.setAlpha(alpha);
                this.rbModeSettingDesk.setAlpha(alpha);


}
            // Only the auto button gets an end drawable; the car and desk buttons are left as the
            // layout sets them.
            TextViewBindingAdapter.setDrawableEnd(this.rbModeSettingAuto, drawableEnd);

            this.rbModeSettingAuto.setEnabled(enabled);
            this.rbModeSettingCar.setEnabled(enabled);
            this.rbModeSettingDesk.setEnabled(enabled);
        }
    }

}
