/*
 * Implements the toolbar_logo binding with three mapped views and no expressions. The app bar at
 * index 0 is the root, and the toolbar and logo are found by id at indexes 1 and 2. Its dirty
 * flags only let invalidateAll and hasPendingBindings report state, and executeBindings only
 * clears them, so binding never changes a view.
 */
package net.grandcentrix.iqairatem.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

import net.grandcentrix.iqairatem.R;

public class ToolbarLogoBindingImpl extends ToolbarLogoBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.ivAtemLogo, 2);
  }

  // views
  @NonNull
  private final AppBarLayout appBar;

  private long mDirtyFlags = -1L;

  public ToolbarLogoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: the root app bar plus the two views listed by id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ToolbarLogoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        );
    this.appBar = (com.google.android.material.appbar.AppBarLayout) bindings[0];
    this.appBar.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any nonzero value makes hasPendingBindings true until executeBindings clears it.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
      // Nothing is stored and true is returned whatever the id.
      return true;
  }



  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // No view depends on state, so clearing the flags under the lock is the whole pass.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
