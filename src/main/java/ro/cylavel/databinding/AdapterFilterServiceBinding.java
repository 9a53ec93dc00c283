/*
 * Declares the typed binding for the adapter_filter_service layout. It exposes that layout's
 * TextView and a bindable TabData variable, and the concrete subclass implements the setter and
 * the rebinding. Every inflate overload ends in ViewDataBinding.inflateInternal and every bind
 * overload ends in ViewDataBinding.bind, both with the adapter_filter_service layout id. The
 * overloads without a component argument pass DataBindingUtil.getDefaultComponent().
 */
package ro.cylavel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ro.cylavel.R;
import ro.cylavel.main.services.data.TabData;

public abstract class AdapterFilterServiceBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvFilterService;

  /**
   * Holds the value last passed to setFilterService, and getFilterService returns it as is. It
   * starts null and may be set back to null.
   */
  @Bindable
  protected TabData mFilterService;

  protected AdapterFilterServiceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvFilterService) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvFilterService = tvFilterService;
  }

  /**
   * The implementation stores the value, marks it dirty and requests a rebind, so the TextView
   * changes on the next binding pass rather than inside this call.
   */
  public abstract void setFilterService(@Nullable TabData FilterService);

  @Nullable
  public TabData getFilterService() {
    return mFilterService;
  }

  @NonNull
  public static AdapterFilterServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the parent only supplies layout parameters, and the caller adds the
    // returned root to a container itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterFilterServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterFilterServiceBinding>inflateInternal(inflater, R.layout.adapter_filter_service, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterFilterServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterFilterServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AdapterFilterServiceBinding>inflateInternal(inflater, R.layout.adapter_filter_service, null, false, component);
  }

  public static AdapterFilterServiceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterFilterServiceBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view inflated from adapter_filter_service, because the result is cast to this
    // binding type.
    return (AdapterFilterServiceBinding)bind(component, view, R.layout.adapter_filter_service);
  }
}
