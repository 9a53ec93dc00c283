package androidx.databinding;

/**
 * What the data-binding compiler generates for this app: the app's layouts use only static binding
 * adapters (TextViewBindingAdapter.setText), so the component needs no instance adapters.
 */
public interface DataBindingComponent {
}
