package ro.cylavel.utilities.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Custom PagerAdapter.
 * Creates the fragments from the list of fragment classes and keeps the created ones.
 */
public class CustomFragmentsPagerAdapter extends FragmentPagerAdapter {

  /**
   * The fragment manager.
   */
  protected FragmentManager mFragmentManager;

  /**
   * The list with the fragment classes that will be used in order to create the fragments.
   */
  protected ArrayList<Class<?>> mFragmentsClasses;

  /**
   * mActiveFragments stores the active fragments
   */
  protected HashMap<String, Fragment> mActiveFragments;

  /**
   * CustomViewPagerAdapter constructor.
   *
   * @param fm             FragmentManager for this adapter.
   * @param fragmentsClass Contains the classes of the fragments.
   */
  public CustomFragmentsPagerAdapter(FragmentManager fm, ArrayList<Class<?>> fragmentsClass) {
    // Created fragments are cached by class name, so each class can appear only once in the pager
    // list.
    super(fm);
    this.mFragmentManager = fm;
    this.mFragmentsClasses = fragmentsClass;
    this.mActiveFragments = new HashMap<String, Fragment>();
  }

  /**
   * Return the fragment on position.
   *
   * @param position The position of the fragment.
   * @return Corresponding fragment for the position provided.
   */
  @Override
  public Fragment getItem(int position) {
    Fragment fragment = null;

    if (mActiveFragments != null) {
      // Lookup is by class name; two positions with the same class share one fragment instance.
      fragment = mActiveFragments.get(mFragmentsClasses.get(position).getName());
    }

    if (fragment == null) {
      try {
        // Requires a public no-argument constructor; if creation fails the exception is only
        // printed and null is returned.
        fragment = (Fragment) mFragmentsClasses.get(position).newInstance();
        if (mActiveFragments != null) {
          mActiveFragments.put(mFragmentsClasses.get(position).getName(), fragment);
        }
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    super.destroyItem(container, position, object);
  }

  /**
   * @return The number of fragments that the object contains.
   */
  @Override
  public int getCount() {
    return mFragmentsClasses.size();
  }

  /**
   * Get the currently (active) displayed view pager fragment
   *
   * @param fragmentClassName String name of fragment class
   * @return The fragment object or null if the fragment is not initialized yet
   */
  public Fragment getFragment(String fragmentClassName) {
    Fragment fragment = null;

    // Once any fragment is cached, the FragmentManager is no longer searched, so fragments the
    // manager restored but this adapter never created return null.
    if (mActiveFragments != null && !mActiveFragments.isEmpty()) {
      fragment = mActiveFragments.get(fragmentClassName);

    } else {
      if (mFragmentManager != null && mFragmentManager.getFragments() != null) {
        // When several fragments share the class name, the last match in the manager's list is
        // returned.
        for (Fragment activeFragment : mFragmentManager.getFragments()) {
          if (activeFragment.getClass().getName().equals(fragmentClassName)) {
            fragment = activeFragment;
          }
        }
      }
    }
    return fragment;
  }
}
