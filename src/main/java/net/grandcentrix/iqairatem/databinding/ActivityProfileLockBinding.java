/*
 * Gives typed, final references to the lock section's switch, its description label and the
 * backgroundOverSwitchLock view, all filled once by ActivityProfileLockBindingImpl.
 */
package net.grandcentrix.iqairatem.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of the activity_profile_lock layout. No variables are declared.
 * The car lock switch of the profile screen.
 */
public abstract class ActivityProfileLockBinding extends ViewDataBinding {
  @NonNull
  public final View backgroundOverSwitchLock;

  @NonNull
  public final SwitchCompat iqaEditProfileSwitchLock;

  /**
   * Not updated by the binding; any change to its text is up to caller code.
   */
  @NonNull
  public final TextView iqaEditProfileSwitchLockDesc;

  /**
   * Stores the three views after ViewDataBinding takes the component, root and field count; the
   * parameters follow slot order 1 to 3.
   */
  protected ActivityProfileLockBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View backgroundOverSwitchLock, SwitchCompat iqaEditProfileSwitchLock, TextView iqaEditProfileSwitchLockDesc) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundOverSwitchLock = backgroundOverSwitchLock;
    this.iqaEditProfileSwitchLock = iqaEditProfileSwitchLock;
    this.iqaEditProfileSwitchLockDesc = iqaEditProfileSwitchLockDesc;
  }
}
