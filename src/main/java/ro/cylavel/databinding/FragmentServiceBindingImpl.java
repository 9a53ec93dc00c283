/*
 * Binds the views of the fragment_service layout. The layout declares no variables, so a rebind
 * only clears the pending flag. mapBindings fills a four-slot array in which slot 0 is the root
 * and slots 1 to 3 are the views listed in sViewsWithIds. The private constructor hands those
 * views to the base class and then marks everything dirty, so the first pass runs.
 */
package ro.cylavel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ro.cylavel.R;

/**
 * Concrete binding of fragment_service: the layout has no variables, so it only binds its views.
 */
public class FragmentServiceBindingImpl extends FragmentServiceBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The numbers are slots in the bindings array; the constructor reads slot 2, then 3, then 1,
    // matching the order of the base constructor's view parameters.
    sViewsWithIds.put(R.id.tvMainServiceName, 1);
    sViewsWithIds.put(R.id.rcvFilterServices, 2);
    sViewsWithIds.put(R.id.rcvServices, 3);
  }

  /**
   * Starts with every bit set; invalidateAll narrows it to 1 and executeBindings clears it to 0,
   * and hasPendingBindings reports whether it is non-zero.
   */
  private long mDirtyFlags = -1L;

  public FragmentServiceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private FragmentServiceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (RecyclerView) bindings[2], (RecyclerView) bindings[3],
        (TextView) bindings[1]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout has no variables, so every id is refused with false.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
