/*
 * A fragment that turns its arguments into Value pairs and hands them, with the input name, to the
 * shared SelectValueListPresenter. Row taps, searches and the done action all go to that
 * presenter. The presenter answers through showValues, which refreshes the adapter and remembers
 * the shown list, and through selectValue, which sets the activity result and finishes. The
 * presenter stays attached while the view exists and is detached when the view is destroyed.
 */
package ro.cylavel.valueslists.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.utilities.inputs.Value;
import ro.cylavel.valueslists.contracts.SelectValueListContract;
import ro.cylavel.valueslists.presenters.SelectValueListPresenter;
import ro.cylavel.valueslists.ui.adapters.ValuesListAdapter;

/**
 * A searchable list of values given by the arguments "value_ids" and "value_labels" (same order)
 * for the input "input_name". A tap returns RESULT_OK with "id" and "input_name"; done with the
 * search narrowed to one value returns that one.
 */
public class SelectValueListFragment extends Fragment implements SelectValueListContract.View {

    private ValuesListAdapter mAdapter;
    /**
     * Starts empty, so the done action does nothing until a first showValues arrives.
     */
    private ArrayList<Value> mShownValues = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select_value_list, container, false);
        RecyclerView list = root.findViewById(R.id.values_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no rows, and a tapped row's id goes straight to the presenter
        // rather than to selectValue here.
        mAdapter = new ValuesListAdapter(getContext(), new ArrayList<>(),
                id -> SelectValueListPresenter.getInstance().selectValue(id));
        list.setAdapter(mAdapter);

        // Attached before the values are passed, so any reply to setValues has this view to reach.
        SelectValueListPresenter.getInstance().attachView(this);
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<String> ids = args.getStringArrayList("value_ids");
            ArrayList<String> labels = args.getStringArrayList("value_labels");
            ArrayList<Value> values = new ArrayList<>();
            // Pairs ids and labels by index, stopping at the shorter list: three ids and two
            // labels give two values, and a missing list gives none.
            for (int i = 0; ids != null && labels != null && i < ids.size() && i < labels.size(); i++) {
                values.add(new Value(ids.get(i), labels.get(i)));
            }
            SelectValueListPresenter.getInstance().setInputName(args.getString("input_name"));
            SelectValueListPresenter.getInstance().setValues(values);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // The presenter is a single shared instance that outlives this view, so it must drop its
        // reference here.
        SelectValueListPresenter.getInstance().detachView();
        super.onDestroyView();
    }

    public void onSearch(String query) {
        SelectValueListPresenter.getInstance().onSearch(query);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // Only a search narrowed to exactly one value picks it. With none or several shown,
            // the action is still consumed and nothing is returned.
            if (mShownValues.size() == 1) {
                SelectValueListPresenter.getInstance().selectValue(mShownValues.get(0).getId());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showValues(ArrayList<Value> values) {
        // Kept as its own copy for the done action, apart from the list handed to the adapter.
        mShownValues = new ArrayList<>(values);
        mAdapter.setValues(values);
    }

    @Override
    public void selectValue(String id, String inputName) {
        // Detached from its activity, the choice is dropped with no result set.
        if (getActivity() != null) {
            Intent data = new Intent();
            data.putExtra("id", id);
            data.putExtra("input_name", inputName);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}
