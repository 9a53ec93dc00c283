/*
 * Registers the app's mapper, so the merged mapper can resolve the app's binding layouts.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name; it joins the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new ro.cylavel.DataBinderMapperImpl());
  }
}
