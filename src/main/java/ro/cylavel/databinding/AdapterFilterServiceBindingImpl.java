/*
 * Shows the title of the bound TabData in tvFilterService. Setting the variable or invalidating
 * everything sets a bit in mDirtyFlags and requests a rebind. executeBindings later takes and
 * clears those bits under the instance lock, then reapplies the text if either bit was set. A null
 * TabData leaves the title null.
 */
package ro.cylavel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import ro.cylavel.main.services.data.TabData;

public class AdapterFilterServiceBindingImpl extends AdapterFilterServiceBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  /**
   * Bit 0x1 marks a change of the FilterService variable and bit 0x2 marks a full invalidation.
   * The constructor's invalidateAll replaces the initial all-ones value with 0x2.
   */
  private long mDirtyFlags = -1L;

    public AdapterFilterServiceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private AdapterFilterServiceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // mapBindings was asked for one view slot, so bindings[0] is the TextView. The local field
        // count of 0 means no observable fields are tracked, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0, (TextView) bindings[0]);
        this.tvFilterService.setTag(null);
        // Stores this binding on the root view so later lookups of the binding for that view find
        // this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
  public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 2L;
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
        // Id 1 is the only variable accepted. Any other id leaves the binding unchanged and
        // returns false, so callers can tell nothing was applied.
        if (1 == variableId) {
            setFilterService((TabData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFilterService(@Nullable TabData FilterService) {
        this.mFilterService = FilterService;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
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
            // Copying and clearing the flags under the lock means a setter that runs during this
            // pass sets its bit again for the next pass instead of having it lost.
            mDirtyFlags = 0;
        }
        java.lang.String filterServiceTitle = null;
        ro.cylavel.main.services.data.TabData filterService = mFilterService;

        // Mask 0x3 covers both bits. Example: after setFilterService alone the flags are 0x1, the
        // mask matches, and with a null variable the null title is still passed to setText.
        if ((dirtyFlags & 0x3L) != 0) {



                if (filterService != null) {
                    // read FilterService.title
                    filterServiceTitle = filterService.getTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.tvFilterService, filterServiceTitle);
        }
    }
}
