/*
 * A text field with autocomplete suggestions plus a wrapping list of removable label chips, kept
 * in step with a bound LabelInput's selectedValue list. Typing two or more characters asks the
 * presenter for suggestions, which come back through showSuggestedLabels and refill the
 * autocomplete adapter. Picking a suggestion stores its id in selectedIdValue until the text
 * changes again. The add button builds a Value from that id and the typed text, validates it, then
 * appends it to both the input's list and the chips adapter. Window attach and detach bind and
 * unbind the presenter, the button listener and the input.
 */
package ro.cylavel.utilities.inputs

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.AdapterView
import android.widget.Button
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.textfield.TextInputLayout
import ro.cylavel.R
import ro.cylavel.utilities.inputs.adapter.AutoCompleteTagArrayAdapter
import ro.cylavel.utilities.inputs.adapter.LabelAdapter
import ro.cylavel.utilities.inputs.contract.LabelInputContract
import ro.cylavel.utilities.inputs.interfaces.OnAddLabelListener
import ro.cylavel.utilities.inputs.interfaces.OnInputViewChanged
import ro.cylavel.utilities.inputs.interfaces.OnRemoveLabelListener
import ro.cylavel.utilities.inputs.presenter.LabelInputPresenter
import java.util.Locale

class LabelInputView : ConstraintLayout, OnRemoveLabelListener, OnAddLabelListener, LabelInputContract.View, OnInputViewChanged {
    /**
     * All three constructors run the same setup: inflate, find the child views, wire the button
     * and dropdown, create both adapters and then attach the presenter; the lateinit views must be
     * assigned before the init methods use labels and inputView.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.label_input_view, this)

        inputWrapper = findViewById(R.id.input_wrapper)
        inputView = findViewById(R.id.input)
        add = findViewById(R.id.add)
        labels = findViewById(R.id.labels)

        add.setOnClickListener {
            // selectedIdValue is non-null only after a suggestion was picked and the text was not
            // edited since; otherwise the new Value gets an empty id.
            val label = Value(selectedIdValue.orEmpty(), inputView.text.toString())

            if (validate(label)) {
                addLabel(label)
            }
        }

        // The id of the picked row is kept, and the text watcher resets it to null on any later
        // edit.
        inputView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            selectedIdValue = autoCompleteAdapter?.getItem(position)?.id
        }

        initLabelsAdapter()
        initAutoCompleteAdapter()

        presenter.attachView(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.label_input_view, this)

        inputWrapper = findViewById(R.id.input_wrapper)
        inputView = findViewById(R.id.input)
        add = findViewById(R.id.add)
        labels = findViewById(R.id.labels)

        add.setOnClickListener {
            val label = Value(selectedIdValue.orEmpty(), inputView.text.toString())

            if (validate(label)) {
                addLabel(label)
            }
        }

        inputView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            selectedIdValue = autoCompleteAdapter?.getItem(position)?.id
        }

        initLabelsAdapter()
        initAutoCompleteAdapter()

        presenter.attachView(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.label_input_view, this)

        inputWrapper = findViewById(R.id.input_wrapper)
        inputView = findViewById(R.id.input)
        add = findViewById(R.id.add)
        labels = findViewById(R.id.labels)

        add.setOnClickListener {
            val label = Value(selectedIdValue.orEmpty(), inputView.text.toString())

            if (validate(label)) {
                addLabel(label)
            }
        }

        inputView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            selectedIdValue = autoCompleteAdapter?.getItem(position)?.id
        }

        initLabelsAdapter()
        initAutoCompleteAdapter()

        presenter.attachView(this)
    }

    private val presenter: LabelInputPresenter = LabelInputPresenter()

    private lateinit var inputWrapper: TextInputLayout
    private lateinit var inputView: AppCompatAutoCompleteTextView
    private lateinit var add: Button
    private lateinit var labels: RecyclerView

    private var labelsAdapter: LabelAdapter? = null
    private var autoCompleteAdapter: AutoCompleteTagArrayAdapter? = null

    /**
     * Id of the last picked suggestion, reset to null by every text change.
     */
    private var selectedIdValue: String? = null
    private var input: LabelInput? = null
    /**
     * Holds the bound input while the view is off-window so that onAttachedToWindow can restore
     * it.
     */
    private var detachedInput: LabelInput? = null

    private fun initLabelsAdapter() {
        labelsAdapter = LabelAdapter(context, this)

        // ROW with WRAP makes chips flow left to right and continue on a new line when a row is
        // full.
        val flexboxLayoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)

        labels.adapter = labelsAdapter
        labels.layoutManager = flexboxLayoutManager
    }

    private fun initAutoCompleteAdapter() {
        autoCompleteAdapter = AutoCompleteTagArrayAdapter(
            context,
            android.R.layout.simple_dropdown_item_1line
        )

        with(inputView) {
            // Filtering may start at one character, but the presenter is asked only from two
            // characters, so one letter filters whatever the adapter already holds.
            threshold = 1
            setAdapter(autoCompleteAdapter)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    selectedIdValue = null
                    if ((s?.length ?: 0) >= 2) {
                        presenter.loadSuggestedLabels(s.toString())
                    }
                }
            })
        }
    }

    /**
     * After detach, the bound input, the labels adapter and the add click listener are cleared.
     * Chip changes then no longer reach the input or the list until the view is attached again,
     * which restores them.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // An input bound by setInputContent while detached is already non-null and takes
        // precedence over the stashed one.
        input = input ?: detachedInput
        // The RecyclerView keeps its adapter across detach, so the field is taken back from it.
        labelsAdapter = labels.adapter as? LabelAdapter
        add.setOnClickListener {
            val label = Value(selectedIdValue.orEmpty(), inputView.text.toString())

            if (validate(label)) {
                addLabel(label)
            }
        }
        presenter.attachView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detachedInput = input
        input = null
        labelsAdapter = null
        add.setOnClickListener(null)
        presenter.detachView()
    }

    /**
     * Removes the value from the bound input's list first and then from the chips adapter, keeping
     * both in step.
     */
    override fun onRemove(label: Value) {
        input?.selectedValue?.remove(label)
        labelsAdapter?.removeLabel(label)
    }

    override fun addLabel(label: Value) {
        input?.selectedValue?.add(label)
        labelsAdapter?.addLabel(label)
        // Clearing the text also fires onTextChanged, which resets selectedIdValue for the next
        // label.
        inputView.setText(null)
    }

    /**
     * Returns false for an empty or one-character label or one already selected ignoring case,
     * writing the matching error text; for example, with "Tag" selected, typing "tag" sets the
     * exists message. The error is cleared only when every check passes.
     */
    private fun validate(label: Value): Boolean {
        var valid = true
        when {
            label.label.isEmpty() -> {
                inputWrapper.error = context.getString(R.string.validation_label_length)
                valid = false
            }
            // The character count equals the string length, so "a" fails here while "ab" passes.
            label.label.toCharArray().size < 2 -> {
                inputWrapper.error = context.getString(R.string.validation_label_length)
                valid = false
            }
        }

        // A label already selected (case-insensitive) is rejected
        input?.selectedValue?.forEach {
            if (it.label.lowercase(Locale.getDefault()) == label.label.lowercase(Locale.getDefault())) {
                inputWrapper.error = context.getString(R.string.validation_label_exists)
                valid = false
                // This ends only the current element's lambda, so iteration goes on and any later
                // match sets the same error again.
                return@forEach
            }
        }

        if (valid) {
            inputWrapper.error = null
        }

        return valid
    }

    /**
     * Replaces the adapter contents, then filters them by the typed keyword so the dropdown shows
     * the matching entries.
     */
    override fun showSuggestedLabels(keyword: String, labels: ArrayList<Value>) {
        autoCompleteAdapter?.run {
            clear()
            addAll(labels)
        }
        autoCompleteAdapter?.filter?.filter(keyword)
    }

    override fun setInputContent(input: Input<*>) {
        // Inputs of any other type are ignored, and chips are loaded only when selectedValue is
        // non-null.
        if (input is LabelInput) {
            this.input = input
            inputWrapper.hint = input.label
            input.selectedValue?.let { labelsAdapter?.setLabels(it) }
        }
    }

    override fun setInputErrorMessage(errorMessage: String?) {
        inputWrapper.error = errorMessage
    }
}
