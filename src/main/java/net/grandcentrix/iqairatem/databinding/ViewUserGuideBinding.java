/*
 * Abstract holder for the two text views of view_user_guide, with static factories. inflate
 * creates the layout and its binding, and bind attaches a binding to a view that is already
 * inflated. Each shorter form calls the four-argument form with the default DataBindingComponent.
 * Both go through ViewDataBinding, which returns the generated subclass registered for the layout.
 */
package net.grandcentrix.iqairatem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.grandcentrix.iqairatem.R;

/**
 * Holds the views of the view_user_guide layout: the guide's title and its language code. No
 * variables are declared.
 */
public abstract class ViewUserGuideBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvAbbr;

  @NonNull
  public final TextView tvTitle;

  protected ViewUserGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvAbbr, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvAbbr = tvAbbr;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ViewUserGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is whatever DataBindingUtil holds at the moment of the call; it may be
    // null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewUserGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout id through DataBindingUtil, which creates the binding
    // class registered for that id.
    return ViewDataBinding.<ViewUserGuideBinding>inflateInternal(inflater, R.layout.view_user_guide, root, attachToRoot, component);
  }

  public static ViewUserGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewUserGuideBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from view_user_guide so that the mapper returns this binding type and the
    // cast holds.
    return (ViewUserGuideBinding)bind(component, view, R.layout.view_user_guide);
  }
}
