/*
 * Shows two MultiSelectInput values side by side as a pair of MaterialSpinners inflated from a
 * layout, plus an error label. setSpinnerValues links both inputs to this view and fills each
 * spinner with its input's labels. It then restores any earlier choice and installs listeners that
 * write later choices back into each input's selectedValue list. The shared index field picks
 * which slot of those lists both spinners read and write, so it has to be set before
 * setSpinnerValues. Attaching to and detaching from the window re-link and unlink the inputs.
 */
package ro.cylavel.utilities.inputs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import fr.ganfra.materialspinner.MaterialSpinner
import ro.cylavel.R
import ro.cylavel.utilities.inputs.interfaces.OnInputViewChanged
import ro.cylavel.utilities.inputs.utils.InputsUtils

class DoubleSelectView : ConstraintLayout, OnInputViewChanged {
    /**
     * This is the slot in each input's selectedValue list that this pair owns.
     * setSelectedSpinnerString reads it and updateSelectedValue writes it.
     */
    var index = 0
    private var leftInput: MultiSelectInput? = null
    /**
     * While this is false, the next left-spinner selection event is not stored and only sets this
     * to true; every later event is stored. Because it is public, a caller can reset it to skip
     * one more event.
     */
    var autoSetLeftInputSpinner = false
    private val leftSpinner: MaterialSpinner
    private var rightInput: MultiSelectInput? = null
    /**
     * Plays the same role as autoSetLeftInputSpinner, for the right spinner.
     */
    var autoSetRightInputSpinner = false
    private val rightSpinner: MaterialSpinner

    /**
     * Label that setInputErrorMessage fills, and hides when there is no error.
     */
    var errorMessage: TextView?

    constructor(context: Context) : super(context) {
        // Each constructor inflates the same layout into this view and looks up the two spinners
        // and the error label, so the layout must contain all three ids.
        View.inflate(getContext(), R.layout.double_selection_input_view, this)
        leftSpinner = findViewById(R.id.left_spinner)
        rightSpinner = findViewById(R.id.right_spinner)
        errorMessage = findViewById(R.id.error_message)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.double_selection_input_view, this)
        leftSpinner = findViewById(R.id.left_spinner)
        rightSpinner = findViewById(R.id.right_spinner)
        errorMessage = findViewById(R.id.error_message)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(getContext(), R.layout.double_selection_input_view, this)
        leftSpinner = findViewById(R.id.left_spinner)
        rightSpinner = findViewById(R.id.right_spinner)
        errorMessage = findViewById(R.id.error_message)
    }

    fun setSpinnerValues(leftInput: MultiSelectInput, rightInput: MultiSelectInput) {
        this.leftInput = leftInput
        leftInput.setOnInputViewChanged(this)

        this.rightInput = rightInput
        rightInput.setOnInputViewChanged(this)

        leftSpinner.hint = leftInput.label
        rightSpinner.hint = rightInput.label

        // A null values list gives an empty label array, which leaves that spinner without items.
        val leftSpinnerStringValues =
            InputsUtils.generateLabelStringArrayFromValues(this.leftInput?.value ?: ArrayList())
        val rightSpinnerStringValues =
            InputsUtils.generateLabelStringArrayFromValues(this.rightInput?.value ?: ArrayList())

        val leftAdapter = ArrayAdapter<String>(context, R.layout.value_spinner_item)
        leftAdapter.addAll(leftSpinnerStringValues)
        leftSpinner.adapter = leftAdapter

        leftSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // leftInput may have been cleared since the spinner was set
                this@DoubleSelectView.leftInput?.let {

                    if (autoSetLeftInputSpinner) {
                        updateSelectedValue(
                            position,
                            it
                        )
                    }

                    autoSetLeftInputSpinner = true
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        // The listener is installed before the stored choice is restored. The first selection
        // event therefore arrives while autoSetLeftInputSpinner is still false, and that event is
        // not written back.
        if (this.leftInput?.value != null)
            setSelectedSpinnerString(leftInput, leftSpinner)

        val rightAdapter = ArrayAdapter<String>(context, R.layout.value_spinner_item)
        rightAdapter.addAll(rightSpinnerStringValues)
        rightSpinner.adapter = rightAdapter

        rightSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // rightInput may have been cleared since the spinner was set
                this@DoubleSelectView.rightInput?.let {
                    if (autoSetRightInputSpinner) {
                        updateSelectedValue(
                            position,
                            it
                        )
                    }

                    autoSetRightInputSpinner = true
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        if (this.rightInput?.value != null) setSelectedSpinnerString(
            rightInput,
            rightSpinner
        )
    }

    /**
     * Stores the value at position into slot index of the input's selectedValue list, and a
     * negative or out-of-range position stores null. A list shorter than index+1 is first padded
     * with nulls: with size 1 and index 3, nulls go to slots 1 and 2 and the value to slot 3. A
     * null selectedValue list leaves everything unchanged.
     */
    private fun updateSelectedValue(position: Int, input: MultiSelectInput) {
        val newValue = if (position >= 0) input.value?.getOrNull(position) else null

        if (index < (input.selectedValue?.size ?: 0)) {

            input.selectedValue?.set(
                index,
                newValue
            )

        } else {

            val size = input.selectedValue?.size ?: 0

            for (i in size until index) {
                input.selectedValue?.add(null)
            }

            input.selectedValue?.add(
                newValue
            )

        }
    }

    private fun setSelectedSpinnerString(input: MultiSelectInput, spinner: MaterialSpinner) {
        val selectedValue = if (index < (input.selectedValue?.size ?: 0) && index >= 0)
            input.selectedValue?.get(index)
        else
            null

        // Nothing is preselected when the slot is out of range, null or a DoubleInputLabelValue.
        // Otherwise the first value with the same id is selected.
        if (selectedValue != null && selectedValue !is DoubleInputLabelValue) {

            val inputValues = input.value

            if (inputValues != null) {
                // For example, a match at counter 2 selects spinner position 3.
                for ((counter, spinnerValue) in inputValues.withIndex()) {
                    if (spinnerValue?.id == selectedValue.id) {
                        // spinner positions are offset by one from the values list
                        spinner.setSelection(counter + 1)
                        break
                    }
                }
            }
        }
    }

    /**
     * Clearing both links on detach keeps the inputs from holding this view and calling into it
     * after it leaves the window; they are linked again when it is attached again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        leftInput?.setOnInputViewChanged(this)
        rightInput?.setOnInputViewChanged(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        leftInput?.setOnInputViewChanged(null)
        rightInput?.setOnInputViewChanged(null)
    }

    /**
     * Content arrives through setSpinnerValues instead, so this override does nothing.
     */
    override fun setInputContent(input: Input<*>) {
    }

    override fun setInputErrorMessage(errorMessage: String?) {
        // A null or empty message clears the label and removes it from layout; any other text is
        // shown.
        if (errorMessage.isNullOrEmpty()) {
            this.errorMessage?.text = null
            this.errorMessage?.visibility = View.GONE
        } else {
            this.errorMessage?.text = errorMessage
            this.errorMessage?.visibility = View.VISIBLE
        }
    }
}
