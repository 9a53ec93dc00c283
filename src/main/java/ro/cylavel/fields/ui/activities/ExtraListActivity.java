/*
 * Hosts an ExtraFieldSelectFragment through FragmentHostActivity, with the search string as title.
 * Every change of the toolbar query is passed straight to the fragment's onSearch, while
 * submitting only drops focus. Of the inflated menu, only the search action stays visible.
 */
package ro.cylavel.fields.ui.activities;

import android.graphics.PorterDuff;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import ro.cylavel.R;
import ro.cylavel.ads.ui.activities.FragmentHostActivity;
import ro.cylavel.fields.ui.fragments.ExtraFieldSelectFragment;

/**
 * Pick the value of an extra field (extras item, category_id, isFromAdd, request_code 27/29,
 * params); dependent fields open further levels. The toolbar search filters the values.
 */
public class ExtraListActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new ExtraFieldSelectFragment();
    }

    @Override
    protected String getFragmentTag() {
        return ExtraFieldSelectFragment.TAG;
    }

    @Override
    protected int getTitleRes() {
        return R.string.search;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                // mutate gives this item its own drawable, so tinting it white does not recolour
                // the same icon where it is drawn elsewhere.
                item.getIcon().mutate().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.white, null), PorterDuff.Mode.SRC_IN);
            }
            if (item.getItemId() == R.id.action_search) {
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setQueryHint(getString(R.string.search));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting does not call onSearch again, so the list keeps the filter
                        // set while typing; returning true marks the submit as handled.
                        searchView.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((ExtraFieldSelectFragment) mFragment).onSearch(newText);
                        return true;
                    }
                });
            } else {
                // Any other item in the menu file is hidden.
                item.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
}
