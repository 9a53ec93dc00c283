/*
 * Builds the header row for a section of the ads list. Both constructors inflate the row layout
 * into this vertical LinearLayout and keep its title and border views. setContents and hideBorder
 * then change those two views.
 */
package ro.cylavel.utilities.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ro.cylavel.R;
import ro.cylavel.ads.data.model.Section;

/**
 * Title row above a group of ads in the list, with a bottom border line.
 */
public class SectionHeaderListView extends LinearLayout {
    private TextView mTitle;
    private View mBorder;

    public SectionHeaderListView(Context context) {
        super(context);
        init();
    }

    public SectionHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Inflating with this view as the parent attaches the layout's children here, so the two
        // lookups below find them. Both ids must exist in the layout, or the setters below fail on
        // null.
        inflate(getContext(), R.layout.section_header_list_view, this);
        mTitle = findViewById(R.id.title);
        mBorder = findViewById(R.id.border);
    }

    public void setContents(Section section) {
        // Any section type other than PROMOTED gets the other-ads title, and a null section
        // throws.
        mTitle.setText(section.getType() == Section.PROMOTED ? R.string.section_promoted_ads : R.string.section_other_ads);
    }

    public void hideBorder() {
        mBorder.setVisibility(View.GONE);
    }
}
