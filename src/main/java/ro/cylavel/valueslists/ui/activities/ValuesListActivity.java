/*
 * Hosts one list screen, chosen by the integer "request_code" extra. Only code 41 is handled: it
 * creates or restores a SelectValueListFragment, and any other code finishes the activity. The
 * toolbar title comes from the "title" extra. The options menu's search item forwards each typed
 * query to the fragment's onSearch and switches the toolbar colors between the open-search and
 * closed-search styles. The fragment type and the current query are saved in the instance state,
 * so after recreation the same fragment is fetched back from the fragment manager and the search
 * item re-expands with the previous text.
 */
package ro.cylavel.valueslists.ui.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import ro.cylavel.R;
import ro.cylavel.search.ui.views.CustomSearchView;
import ro.cylavel.valueslists.ui.fragments.SelectValueListFragment;

// ----------------------------------------------------------------
// --- This activity is used for displaying data model lists  -----
// ----------------------------------------------------------------
// --- possible values: value list  --------------------

public class ValuesListActivity extends AppCompatActivity {
    
    private static final String FRAGMENT_TYPE_TAG = "fragment_type_tag";
    private static final String SELECT_VALUE_LIST_FRAGMENT_TAG = "select_value_list_fragment";
    /**
     * The only request code this activity handles; setFragment finishes for any other value,
     * including the -1 default used when the extra is absent.
     */
    private static final int SELECT_LIST_REQUEST_CODE = 41;
    
    /**
     * Decides which fragment is shown and which tag it is saved under; read from the intent on
     * first creation and from the saved bundle afterwards.
     */
    private int mFragmentType;
    private Fragment mListFragment;
    /**
     * Latest search text, updated on every text change; saved under "q" so the search item can
     * re-expand with it after recreation.
     */
    private String mSearchQueryString;
    private Toolbar mToolbar;
    /**
     * Assigned only when the options menu is built, so it is null before onCreateOptionsMenu runs.
     */
    private CustomSearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_values_list);
        init(savedInstanceState);
    }

    // ----------------------------------------------------------------
    // --- Activity initialization ------------------------------------
    // ----------------------------------------------------------------
    
    private void init(Bundle savedInstanceState) {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
            
            Intent receivedIntent = getIntent();
            if (receivedIntent != null && receivedIntent.getExtras() != null) {
                Bundle bundle = receivedIntent.getExtras();
                setTitle(bundle.getString("title"));
            }
            
            setSupportActionBar(mToolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // On recreation both values come from the bundle written in onSaveInstanceState, so the
        // intent's request code is read only on first creation.
        if (savedInstanceState != null) {
            mFragmentType = savedInstanceState.getInt(FRAGMENT_TYPE_TAG);
            mSearchQueryString = savedInstanceState.getString("q");
        } else {
            mFragmentType = getIntent().getIntExtra("request_code", -1);
        }

        // Starts in the closed-search style, which also sets the back arrow navigation icon.
        if (mFragmentType == SELECT_LIST_REQUEST_CODE) {
            changeActionBarForCloseSearch();
        }

        setFragment(savedInstanceState);
    }
    
    /**
     * Runs from the search item's expand listener, which is registered only after mSearchView has
     * been assigned. It restores the saved query text without submitting it, since the second
     * argument is false.
     */
    private void changeActionBarForOpenSearch() {
        if (mToolbar == null) {
            return;
        }
        
        int color = ResourcesCompat.getColor(getResources(), R.color.white, null);
        mToolbar.setBackgroundColor(color);
        // setElevation exists only from Lollipop, so the call is skipped on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(5.0F);
        }
        mSearchView.setQuery(mSearchQueryString, false);
    }

    private void changeActionBarForCloseSearch() {
        if (mToolbar == null) {
            return;
        }

        int color = ResourcesCompat.getColor(getResources(), R.color.primary, null);
        mToolbar.setBackgroundColor(color);
        mToolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_back, null));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(0.0F);
        }
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        // With force set to true, the GrayBackButton style overrides matching attributes of the
        // base theme each time the theme is requested.
        theme.applyStyle(R.style.GrayBackButton, true);
        return theme;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(FRAGMENT_TYPE_TAG, mFragmentType);
        outState.putString("q", mSearchQueryString);

        // putFragment stores the fragment reference that createSelectListFragment looks up after
        // recreation. A fragment type with no matching tag saves nothing here.
        if (mListFragment != null) {
            String tag = "";

            if (mFragmentType == SELECT_LIST_REQUEST_CODE) {
                tag = SELECT_VALUE_LIST_FRAGMENT_TAG;
            }

            if (!tag.isEmpty()) {
                getSupportFragmentManager().putFragment(outState, tag, mListFragment);
                // The fragment also writes its own state into the activity's bundle.
                mListFragment.onSaveInstanceState(outState);
            }
        }
    }

    private void setFragment(Bundle savedInstanceState) {
        switch (mFragmentType) {
            case SELECT_LIST_REQUEST_CODE:
                createSelectListFragment(savedInstanceState);
                break;
            
            default:
                // An unknown type closes the activity, so no fragment is ever added.
                finish();
                break;
        }
    }

    private void createSelectListFragment(Bundle savedInstanceState) {
        // On recreation the fragment manager restores added fragments itself, so only the
        // reference is looked up here rather than a second fragment being added.
        if (savedInstanceState != null) {
            mListFragment = getSupportFragmentManager().
                    getFragment(savedInstanceState, SELECT_VALUE_LIST_FRAGMENT_TAG);
        } else {
            mListFragment  = new SelectValueListFragment();
            // All intent extras, including "title" and "request_code", are passed to the fragment
            // as its arguments.
            mListFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.values_list_fragment_wrapper,
                            mListFragment, SELECT_VALUE_LIST_FRAGMENT_TAG)
                    .commit();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);
        // Runs after inflation so that the action_search item already exists in the menu.
        setSearchMenuItem(menu, 2);
        return super.onCreateOptionsMenu(menu);
    }
    
    private void setSearchMenuItem(Menu menu, int position) {
        // Tints every menu icon white before looking for the search item.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.getIcon().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.white, null), PorterDuff.Mode.SRC_IN);
            item.getIcon().mutate();
            
            if (item.getItemId() == R.id.action_search) {
                mSearchView = (CustomSearchView) MenuItemCompat.getActionView(item);
                
                MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        changeActionBarForOpenSearch();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        changeActionBarForCloseSearch();
                        return true;
                    }
                });
                
                setupSearchView();
                // A non-empty restored query expands the item, which fires
                // changeActionBarForOpenSearch and puts the text back into the view; otherwise the
                // item is forced to the collapsed state.
                if (mSearchQueryString != null && !mSearchQueryString.isEmpty()) {
                    item.expandActionView();
                } else {
                    item.collapseActionView();
                }
            }
        }
    }
    
    private void setupSearchView() {
        if (mSearchView == null) {
            return;
        }
        
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setQueryHint(getString(R.string.search));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only clears focus, which hides the keyboard, because filtering has
                // already happened as the text changed.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing the text, is stored and forwarded to the
                // fragment's onSearch.
                mSearchQueryString = newText;
                
                if (mListFragment != null) {
                    if (mFragmentType == SELECT_LIST_REQUEST_CODE) {
                        ((SelectValueListFragment) mListFragment).onSearch(mSearchQueryString);
                    }
                }
                
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // The done action is handed to the list fragment to handle.
        if (itemId == R.id.action_done) {
            return mListFragment.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }
}
