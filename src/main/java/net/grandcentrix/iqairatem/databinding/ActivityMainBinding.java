/*
 * Public base type of the activity_main binding. Callers inflate or bind through its static
 * methods, which pass the default DataBindingComponent on to the data binding mapper, and they get
 * the bottom navigation as a field. ActivityMainBindingImpl is the concrete class the mapper
 * builds and the one that fills that field.
 */
package net.grandcentrix.iqairatem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.grandcentrix.iqairatem.R;

/**
 * Holds the views of the activity_main layout: the bottom navigation under the fragment
 * container. No variables are declared.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final BottomNavigationView navigation;

  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomNavigationView navigation) {
    super(_bindingComponent, _root, _localFieldCount);
    // Set once here; ActivityMainBindingImpl passes the view from its bindings slot 1.
    this.navigation = navigation;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_main and has the mapper build the binding from the inflated root;
    // when attachToRoot is true, the layout is added to root.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The mapper throws if the view's tag is not "layout/activity_main_0", so only a root inflated
    // from this layout can be bound.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
