/*
 * Lists SearchValue suggestions and renders each title as HTML instead of the plain text that
 * ArrayAdapter would set.
 */
package ro.cylavel.search.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ro.cylavel.search.data.models.SearchValue;

public class SmartSearchArrayAdapter extends ArrayAdapter<SearchValue> {

    public SmartSearchArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SmartSearchArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public SmartSearchArrayAdapter(Context context, int resource, SearchValue[] objects) {
        super(context, resource, objects);
    }

    public SmartSearchArrayAdapter(Context context, int resource, int textViewResourceId, SearchValue[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SmartSearchArrayAdapter(Context context, int resource, List<SearchValue> objects) {
        super(context, resource, objects);
    }

    public SmartSearchArrayAdapter(Context context, int resource, int textViewResourceId, List<SearchValue> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent inflates or reuses the row and sets the item's toString text; the cast below
        // needs that returned view to be a TextView.
        View view = super.getView(position, convertView, parent);

        // A null item keeps the default text; otherwise the title is parsed with Html.fromHtml, so
        // markup such as bold tags is styled rather than shown literally.
        if (getItem(position) != null) {
            ((TextView) view).setText(Html.fromHtml(getItem(position).getTitle()));
        }

        return view;
    }
}
