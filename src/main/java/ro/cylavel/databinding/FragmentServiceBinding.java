/*
 * Declares the typed binding for the fragment_service layout. It exposes two RecyclerViews and a
 * TextView from that layout and declares no bindable variables. The inflate overloads reach
 * ViewDataBinding.inflateInternal and the bind overloads reach ViewDataBinding.bind, each with the
 * fragment_service layout id. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent().
 */
package ro.cylavel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ro.cylavel.R;

public abstract class FragmentServiceBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rcvFilterServices;

  @NonNull
  public final RecyclerView rcvServices;

  @NonNull
  public final TextView tvMainServiceName;

  protected FragmentServiceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rcvFilterServices, RecyclerView rcvServices, TextView tvMainServiceName) {
    // The views arrive already looked up, so the final fields are assigned once here.
    // _localFieldCount is forwarded to the base class, which uses it for tracking observable
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.rcvFilterServices = rcvFilterServices;
    this.rcvServices = rcvServices;
    this.tvMainServiceName = tvMainServiceName;
  }

  @NonNull
  public static FragmentServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Takes the same path as the four-argument overload but with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentServiceBinding>inflateInternal(inflater, R.layout.fragment_service, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the inflated root has no parent layout parameters
    // until it is added to a container.
    return ViewDataBinding.<FragmentServiceBinding>inflateInternal(inflater, R.layout.fragment_service, null, false, component);
  }

  public static FragmentServiceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentServiceBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view inflated from fragment_service, because the result is cast to this binding
    // type.
    return (FragmentServiceBinding)bind(component, view, R.layout.fragment_service);
  }
}
