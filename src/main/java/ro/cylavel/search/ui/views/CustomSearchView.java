/*
 * SearchView subclass that recolours its inner text field when built, white for text and light
 * gray for the hint, from either constructor.
 */
package ro.cylavel.search.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;

import ro.cylavel.R;

/**
 * The toolbar search field of the app, with white text on the primary-coloured bar.
 */
public class CustomSearchView extends SearchView {

    public CustomSearchView(Context context) {
        super(context);
        init();
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // search_src_text is the id of the text field inside the appcompat SearchView; if no view
        // has that id, the colours are left as they are.
        EditText text = findViewById(R.id.search_src_text);
        if (text != null) {
            text.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            text.setHintTextColor(ResourcesCompat.getColor(getResources(), R.color.light_gray, null));
        }
    }
}
