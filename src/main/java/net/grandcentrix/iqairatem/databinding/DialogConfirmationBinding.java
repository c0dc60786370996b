/*
 * Wraps the confirmation dialog's two buttons and three text variables. Callers inflate it through
 * inflate, then set title, description and buttonTitle through the abstract setters that a
 * subclass implements. The getters only return what the protected fields hold, which is null until
 * assigned.
 */
package net.grandcentrix.iqairatem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.grandcentrix.iqairatem.R;

/**
 * Holds the views of the dialog_confirmation layout (a confirmation card) and its variables
 * title, description and buttonTitle (the agree button's text).
 */
public abstract class DialogConfirmationBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAgree;

  @NonNull
  public final Button btnCancel;

  @Bindable
  protected String mTitle;

  @Bindable
  protected String mDescription;

  @Bindable
  protected String mButtonTitle;

  protected DialogConfirmationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAgree, Button btnCancel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAgree = btnAgree;
    this.btnCancel = btnCancel;
  }

  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  public abstract void setDescription(@Nullable String description);

  @Nullable
  public String getDescription() {
    return mDescription;
  }

  public abstract void setButtonTitle(@Nullable String buttonTitle);

  @Nullable
  public String getButtonTitle() {
    return mButtonTitle;
  }

  /**
   * Uses DataBindingUtil's default component, which is null unless one was set with
   * setDefaultComponent.
   */
  @NonNull
  public static DialogConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates dialog_confirmation and returns its binding. With attachToRoot false, a non-null
    // root only supplies layout parameters, and the caller adds the view itself.
    return ViewDataBinding.<DialogConfirmationBinding>inflateInternal(inflater, R.layout.dialog_confirmation, root, attachToRoot, component);
  }
}
