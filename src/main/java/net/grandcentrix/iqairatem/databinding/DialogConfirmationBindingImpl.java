/*
 * Binds three strings of a confirmation dialog into its views. Each setter stores its value, ORs
 * its bit into mDirtyFlags and asks for a rebind. executeBindings later takes and clears the flags
 * under the lock and writes only the texts whose bits are set. The constructor maps the layout's
 * views into an array, passes both buttons to the base class, clears the mapping tags and calls
 * invalidateAll, so the first pass writes every text. mDirtyFlags is shared by the setters and
 * executeBindings and is only read or changed while holding this object's lock.
 */
package net.grandcentrix.iqairatem.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import net.grandcentrix.iqairatem.BR;
import net.grandcentrix.iqairatem.R;

/**
 * Writes title and description into their text views (slots 1 and 2) and buttonTitle into the
 * agree button (slot 3). The cancel button (slot 4) is looked up by id.
 */
public class DialogConfirmationBindingImpl extends DialogConfirmationBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only btnCancel is found by id. The other four views are found by their binding tags.
    sViewsWithIds.put(R.id.btnCancel, 4);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  @NonNull
  private final android.widget.TextView mboundView1;

  @NonNull
  private final android.widget.TextView mboundView2;

  /**
   * Bit 0x1 title, 0x2 description, 0x4 buttonTitle, 0x8 a full rebind.
   */
  private long mDirtyFlags = -1L;

  public DialogConfirmationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 is the size of the array mapBindings fills: slots 0 to 4, one per view.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private DialogConfirmationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[3]
        , (android.widget.Button) bindings[4]
        );
    // Clearing the tags that mapBindings used keeps these views from being mapped again.
    // setRootTag then stores this binding on the root view.
    this.btnAgree.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (android.widget.TextView) bindings[2];
    this.mboundView2.setTag(null);
    setRootTag(root);
    // Sets the full-rebind bit, so the first executeBindings writes all three texts even if no
    // setter was called; unset strings are written as null text.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigning rather than OR-ing drops any pending bits, which is harmless because 0x8 alone
        // already selects every text in executeBindings.
        mDirtyFlags = 0x8L;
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
    boolean variableSet = true;
    if (BR.title == variableId) {
      setTitle((String) variable);
    }
    else if (BR.description == variableId) {
      setDescription((String) variable);
    }
    else if (BR.buttonTitle == variableId) {
      setButtonTitle((String) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setTitle(@Nullable String Title) {
    this.mTitle = Title;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    // Observers of this binding hear about the change now, but the view text only changes when the
    // scheduled rebind runs.
    notifyPropertyChanged(BR.title);
    super.requestRebind();
  }

  @Override
  public void setDescription(@Nullable String Description) {
    this.mDescription = Description;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.description);
    super.requestRebind();
  }

  @Override
  public void setButtonTitle(@Nullable String ButtonTitle) {
    this.mButtonTitle = ButtonTitle;
    synchronized(this) {
        mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.buttonTitle);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        // Reading and zeroing the flags in one locked step means a setter called during the writes
        // below sets a fresh bit and gets its own rebind, so that change is not lost.
        mDirtyFlags = 0;
    }
    // Each text is written when its own bit or the full-rebind bit is set.
    if ((dirtyFlags & 0x9L) != 0) {
        TextViewBindingAdapter.setText(this.mboundView1, mTitle);
    }
    // 0xa is 0x2 | 0x8. For example, after setDescription alone (flags 0x2) only this view is
    // written, while after invalidateAll (0x8) all three are written.
    if ((dirtyFlags & 0xaL) != 0) {
        TextViewBindingAdapter.setText(this.mboundView2, mDescription);
    }
    if ((dirtyFlags & 0xcL) != 0) {
        TextViewBindingAdapter.setText(this.btnAgree, mButtonTitle);
    }
  }
}
