/*
 * Constant ids that DataBinderMapperImpl maps back to their names through BR_KEYS.
 */
package ro.cylavel;

/**
 * Ids of the bindable variables of the app's data-binding layouts.
 */
public class BR {
  public static final int _all = 0;

  public static final int filterService = 1;
}
