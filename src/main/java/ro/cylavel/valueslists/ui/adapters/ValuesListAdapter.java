/*
 * Binds a list of Value items to rows that show each label and report the value's id to the
 * listener when tapped. Rows are inflated from select_value_item_view, whose root must be a
 * LinearLayout containing an item_title TextView. The click listener set when a row is created is
 * replaced on each bind by one that carries that row's id. setValues copies the given list and
 * redraws every row.
 */
package ro.cylavel.valueslists.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.utilities.inputs.Value;

public class ValuesListAdapter
        extends RecyclerView.Adapter<ValuesListAdapter.ValueListViewHolder> {
    
    private Context mContext;
    private ArrayList<Value> mValues;
    private OnItemClickListener mOnItemClickListener;

    public ValuesListAdapter(Context context, ArrayList<Value> values, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        if (values == null) {
            values = new ArrayList<>();
        }
        this.mOnItemClickListener = onItemClickListener;
        this.mValues = values;
    }

    @Override
    public ValueListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the inflater does not apply layout params from the root
        // element in the XML.
        final View emptyView = LayoutInflater.from(mContext).inflate(R.layout.select_value_item_view, null);
        
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
        
        return new ValuesListAdapter.ValueListViewHolder((LinearLayout) emptyView);
    }

    @Override
    public void onBindViewHolder(ValueListViewHolder holder, final int position) {
        Value value = mValues.get(position);
        // The id is captured at bind time, so a tap reports the value that was shown when the row
        // was last bound.
        final String valueId = value.getId();
        holder.setContent(value, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(valueId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void setValues(ArrayList<Value> values) {
        // Copies the list, so later changes to the caller's list do not reach the adapter until
        // setValues is called again; notifyDataSetChanged rebinds all rows.
        mValues = new ArrayList<>(values);
        notifyDataSetChanged();
    }

    public static class ValueListViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mView;
        private TextView mTitle;

        ValueListViewHolder(LinearLayout view) {
            super(view);
            this.mView = view;
            this.mTitle = view.findViewById(R.id.item_title);
        }

        public void setContent(Value value, View.OnClickListener listener) {
            mTitle.setText(value.getLabel());
            mView.setOnClickListener(listener);
        }
    }
    
    public interface OnItemClickListener {
        void onItemClick(String id);
    }
}
