/*
 * Lets the data-binding runtime find a binding class for each of the app's two binding layouts.
 * getLayoutId turns a root tag such as "layout/fragment_service_0" into the layout resource.
 * getDataBinder then takes that resource id, checks the view's tag again and builds the matching
 * BindingImpl. The static tables are filled once, when the class loads; convertBrIdToString reads
 * the BR names from them.
 */
package ro.cylavel;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ro.cylavel.databinding.AdapterFilterServiceBindingImpl;
import ro.cylavel.databinding.FragmentServiceBindingImpl;

/**
 * Maps the app's data-binding layouts (whose root carries the tag "layout/NAME_0") to their
 * bindings.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 has to mean
   * "not an app layout".
   */
  private static final int LAYOUT_ADAPTERFILTERSERVICE = 1;

  private static final int LAYOUT_FRAGMENTSERVICE = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  private static final HashMap<String, Integer> LAYOUT_TAGS = new HashMap<>();

  private static final SparseArray<String> BR_KEYS = new SparseArray<>(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_filter_service, LAYOUT_ADAPTERFILTERSERVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_service, LAYOUT_FRAGMENTSERVICE);
    LAYOUT_TAGS.put("layout/adapter_filter_service_0", R.layout.adapter_filter_service);
    LAYOUT_TAGS.put("layout/fragment_service_0", R.layout.fragment_service);
    BR_KEYS.put(BR._all, "_all");
    BR_KEYS.put(BR.filterService, "filterService");
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.fragment_service gives 2, while any layout that is not in the table
    // gives 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // The tag is needed to tell a real binding root apart; without one the layout was not
      // inflated as a binding layout, so this fails loudly.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_ADAPTERFILTERSERVICE:
          // The suffix _0 matches the single layout variant that is registered; a known layout
          // whose tag differs throws instead of returning null.
          if ("layout/adapter_filter_service_0".equals(tag)) {
            return new AdapterFilterServiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_filter_service is invalid. Received: " + tag);
        case LAYOUT_FRAGMENTSERVICE:
          if ("layout/fragment_service_0".equals(tag)) {
            return new FragmentServiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_service is invalid. Received: " + tag);
      }
    }
    // Null means that this mapper does not know the layout, so the merged mapper can try its other
    // mappers.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout of the app has a merge root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      // A null tag is treated like an unknown one: 0 means no layout.
      return 0;
    }
    Integer layoutId = LAYOUT_TAGS.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An id that is not in BR_KEYS gives null, because SparseArray.get has no default.
    return BR_KEYS.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<>(1);
    // Adds the base adapters' mapper, which provides the static adapters the layouts use, such as
    // the text setter.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
