/*
 * Hosts LabelInputView as the content of a plain AppCompatActivity, bound to a LabelInput model
 * with an empty selection. Each test then works through the view's input, add button and labels
 * list. Typing asks the local backend for tag suggestions, and adding turns the text into a chip.
 * Short or case-insensitively duplicated labels are refused with an error on the TextInputLayout.
 * The model's selected list is checked alongside the list's adapter, so the view and the model are
 * seen to stay in step.
 */
package ro.cylavel.utilities.inputs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.testing.LocalBackend;

/** LabelInputView is used by no screen, so it runs as the content of a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class LabelInputViewTest {

    private AppCompatActivity host;
    private LabelInput labelInput;
    private AutoCompleteTextView input;

    @Before
    public void showView() {
        LocalBackend.start();
        // setup() gives a resumed activity whose content is then replaced by the view under test.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LabelInputView view = new LabelInputView(host);
        host.setContentView(view);
        labelInput = new LabelInput();
        labelInput.setLabel("Etichete");
        // The selection starts empty, so the counts asserted in the tests start from zero.
        labelInput.setSelectedValue(new ArrayList<>());
        // Binding the view here is what lets additions made in the view show up in labelInput's
        // selected list.
        labelInput.setOnInputViewChanged(view);
        input = host.findViewById(R.id.input);
    }

    /** Job: typing 2+ chars fills the suggestions from tags-autocomplete; the add button makes the text a chip. */
    @Test
    public void autocompleteAndAdd() {
        input.setText("gar");
        // Typing starts an autocomplete request to the local backend; waitFor pumps the looper
        // until the adapter holds the answer.
        LocalBackend.waitFor(() -> input.getAdapter().getCount() > 0);
        ListAdapter suggestions = input.getAdapter();
        assertEquals(1, suggestions.getCount());
        assertEquals("garantie", ((Value) suggestions.getItem(0)).getLabel());
        // The suggestion's id equals its label.
        assertEquals("garantie", ((Value) suggestions.getItem(0)).getId());

        input.setText("garantie");
        host.findViewById(R.id.add).performClick();
        assertEquals(1, ((RecyclerView) host.findViewById(R.id.labels)).getAdapter().getItemCount());
        assertEquals("garantie", labelInput.getSelectedValue().get(0).getLabel());
        // A successful add clears the input for the next label.
        assertEquals("", input.getText().toString());
    }

    /** The add button refuses a label under 2 chars and a case-insensitive duplicate, showing why. */
    @Test
    public void addRefusesShortAndDuplicateLabels() {
        TextInputLayout wrapper = host.findViewById(R.id.input_wrapper);
        RecyclerView labels = host.findViewById(R.id.labels);
        // Both the empty text and a single character fall under the two-character minimum.
        for (String tooShort : new String[]{"", "x"}) {
            input.setText(tooShort);
            host.findViewById(R.id.add).performClick();
            assertEquals(host.getString(R.string.validation_label_length), String.valueOf(wrapper.getError()));
        }
        input.setText("Parcare");
        host.findViewById(R.id.add).performClick();
        // A valid add clears any earlier error.
        assertNull(wrapper.getError());
        // Differs from "Parcare" only in case, so it is refused and both the list and the model
        // keep a single entry.
        input.setText("pARCARE");
        host.findViewById(R.id.add).performClick();
        assertEquals(host.getString(R.string.validation_label_exists), String.valueOf(wrapper.getError()));
        assertEquals(1, labels.getAdapter().getItemCount());
        assertEquals(1, labelInput.getSelectedValue().size());
    }
}
