// Stand-in for fr.ganfra.materialspinner.MaterialSpinner (MaterialSpinner library, not served here).
// A Spinner whose row 0 shows the hint: the adapter set is shown from position 1, setSelection takes
// spinner positions (value index + 1) and the selection listener gets the value index, -1 for the hint.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Only the hint row is imitated: MaterialSpinner's floating label, underline and error text are
 * never drawn here.
 */
public class MaterialSpinner extends AppCompatSpinner {

    private static final Object HINT_TAG = new Object();

    private CharSequence hint;

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CharSequence getHint() {
        return hint;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (getAdapter() instanceof HintAdapter) {
            ((HintAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter == null || adapter instanceof HintAdapter ? adapter : new HintAdapter(adapter));
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(parent, view, position - 1, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    /** The given adapter's rows shifted down by one under a hint row. */
    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter values;

        HintAdapter(SpinnerAdapter values) {
            this.values = values;
        }

        @Override
        public int getCount() {
            return values.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : values.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : values.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(convertView, parent) : values.getView(position - 1, valueView(convertView), parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(convertView, parent) : values.getDropDownView(position - 1, valueView(convertView), parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            values.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            values.unregisterDataSetObserver(observer);
        }

        private View valueView(View convertView) {
            return convertView != null && convertView.getTag() == HINT_TAG ? null : convertView;
        }

        private View hintView(View convertView, ViewGroup parent) {
            TextView view;
            if (convertView != null && convertView.getTag() == HINT_TAG) {
                view = (TextView) convertView;
            } else {
                view = new TextView(parent.getContext());
                int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding, padding, padding);
                view.setTextColor(Color.GRAY);
                view.setTag(HINT_TAG);
            }
            view.setText(hint);
            return view;
        }
    }
}
