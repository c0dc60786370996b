/*
 * Declares the typed holder for the toolbar_logo_with_nav_back layout, with the same two views,
 * toolbar and logo, as the plain toolbar binding. It does not share a base type with that binding.
 * The inflate overloads build the hierarchy from this layout, and the bind overloads wrap a view
 * already inflated from it. Overloads without a component use the default component from
 * DataBindingUtil.
 */
package net.grandcentrix.iqairatem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.grandcentrix.iqairatem.R;

public abstract class ToolbarLogoWithNavBackBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivAtemLogo;

  @NonNull
  public final Toolbar toolbar;

  protected ToolbarLogoWithNavBackBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView ivAtemLogo, Toolbar toolbar) {
    // The field count goes to the base class; the views are stored unchanged.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAtemLogo = ivAtemLogo;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ToolbarLogoWithNavBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ToolbarLogoWithNavBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether root receives the new hierarchy or only supplies layout
    // parameters for its top view.
    return ViewDataBinding.<ToolbarLogoWithNavBackBinding>inflateInternal(inflater, R.layout.toolbar_logo_with_nav_back, root, attachToRoot, component);
  }

  @NonNull
  public static ToolbarLogoWithNavBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ToolbarLogoWithNavBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the caller must attach the returned hierarchy.
    return ViewDataBinding.<ToolbarLogoWithNavBackBinding>inflateInternal(inflater, R.layout.toolbar_logo_with_nav_back, null, false, component);
  }

  public static ToolbarLogoWithNavBackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ToolbarLogoWithNavBackBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from toolbar_logo_with_nav_back for this cast to succeed.
    return (ToolbarLogoWithNavBackBinding)bind(component, view, R.layout.toolbar_logo_with_nav_back);
  }
}
