/*
 * Shows a growing list of DoubleSelectView rows, a button that appends another row, and a wrapping
 * list of removable labels. addDoubleSelectionView adds a row and stores the group name, the input
 * pair and the row index. The add button reuses those stored values to build the next row. When a
 * label is removed, the adapter calls back into onRemove, which trims both inputs' selected values
 * and then drops the label. On detach, both stored inputs get a null passed to
 * setOnInputViewChanged.
 */
package ro.cylavel.utilities.inputs.groups

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import ro.cylavel.R
import ro.cylavel.utilities.inputs.DoubleInputLabelValue
import ro.cylavel.utilities.inputs.DoubleSelectView
import ro.cylavel.utilities.inputs.Input
import ro.cylavel.utilities.inputs.MultiSelectInput
import ro.cylavel.utilities.inputs.Value
import ro.cylavel.utilities.inputs.adapter.LabelAdapter
import ro.cylavel.utilities.inputs.interfaces.OnRemoveLabelListener

class GroupDoubleSelectListView : LinearLayout, OnRemoveLabelListener {

    private var groupName: String? = null
    /**
     * Index of the most recently added row, which the add button increments to build the next
     * row's index.
     */
    var index: Int = 0
    private var labelsAdapter: LabelAdapter? = null
    /**
     * Stored by addDoubleSelectionView and null until the first row is added; the add button,
     * onRemove and onDetachedFromWindow all read this pair.
     */
    private var leftInput: Input<*>? = null
    private var rightInput: Input<*>? = null
    private val inputsList: LinearLayout
    private val addInput: FloatingActionButton
    private var labels: RecyclerView

    /**
     * All three constructors run the same steps: inflate the layout, look up the views, wire the
     * button and set up the adapter.
     */
    constructor(context: Context?) : super(context) {
        inflate(getContext(), R.layout.group_double_select_list_view, this)
        inputsList = findViewById(R.id.inputs_list)
        addInput = findViewById(R.id.add_input)
        labels = findViewById(R.id.labels)
        // The button repeats the last added pair with index + 1, for example 2 after rows 0, 1 and
        // 2 were added. Before any row is added there is no pair to repeat, so a click adds nothing.
        addInput.setOnClickListener {
            val left = leftInput as? MultiSelectInput ?: return@setOnClickListener
            val right = rightInput as? MultiSelectInput ?: return@setOnClickListener
            val newIndex = index + 1
            // groupName is stored together with the inputs, so once a row exists this call always
            // runs.
            groupName?.let { addDoubleSelectionView(it, left, right, newIndex) }
        }
        // This must run after labels is looked up, because initLabelsAdapter attaches the adapter
        // to that view.
        initLabelsAdapter()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.group_double_select_list_view, this)
        inputsList = findViewById(R.id.inputs_list)
        addInput = findViewById(R.id.add_input)
        labels = findViewById(R.id.labels)
        addInput.setOnClickListener {
            val left = leftInput as? MultiSelectInput ?: return@setOnClickListener
            val right = rightInput as? MultiSelectInput ?: return@setOnClickListener
            val newIndex = index + 1
            groupName?.let {
                addDoubleSelectionView(
                    it,
                    left,
                    right,
                    newIndex
                )
            }
        }
        initLabelsAdapter()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(getContext(), R.layout.group_double_select_list_view, this)
        inputsList = findViewById(R.id.inputs_list)
        addInput = findViewById(R.id.add_input)
        labels = findViewById(R.id.labels)
        addInput.setOnClickListener {
            val left = leftInput as? MultiSelectInput ?: return@setOnClickListener
            val right = rightInput as? MultiSelectInput ?: return@setOnClickListener
            val newIndex = index + 1
            groupName?.let {
                addDoubleSelectionView(
                    it,
                    left,
                    right,
                    newIndex
                )
            }
        }
        initLabelsAdapter()
    }

    private fun initLabelsAdapter() {
        labelsAdapter = LabelAdapter(context, this)
        // Row direction with wrap places the labels left to right and moves them to a new line
        // when the width runs out.
        val flexboxLayoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        labels.adapter = labelsAdapter
        labels.layoutManager = flexboxLayoutManager
    }

    /**
     * Both inputs must be MultiSelectInput, because the unchecked casts below throw otherwise. The
     * fields are overwritten on each call, so only the latest pair is kept.
     */
    fun addDoubleSelectionView(groupName: String, leftInput: Input<*>, rightInput: Input<*>, index: Int) {
        this.leftInput = leftInput
        this.rightInput = rightInput
        this.groupName = groupName
        inputsList.addView(DoubleSelectView(context).apply {
            this.index = index
            setSpinnerValues(leftInput as MultiSelectInput, rightInput as MultiSelectInput)
        })
        // Stored after the row is added. For example, adding index 0 makes the next button click
        // create row 1.
        this.index = index
    }

    /**
     * Labels are appended in list order, and the adapter is always created in the constructor.
     */
    fun setLabels(labels: ArrayList<Value>) {
        for (label in labels) {
            labelsAdapter?.addLabel(label)
        }
    }

    // Drops the last selected entry of each input that belongs to the removed label's group
    override fun onRemove(label: Value) {
        // The scan keeps the last matching position. For example, with selected values A (group
        // 5), B (group 7) and C (group 5), removing label id 5 gives 2, so only C is dropped.
        var selectedIndexLeft = -1
        (leftInput?.selectedValue as ArrayList<*>).forEachIndexed { index, value ->
            if (value is DoubleInputLabelValue) {
                if (value.groupId == label.id) {
                    selectedIndexLeft = index
                }
            }
        }

        var indexRight = -1
        (rightInput?.selectedValue as ArrayList<*>).forEachIndexed { index, value ->
            if (value is DoubleInputLabelValue) {
                if (value.groupId == label.id) {
                    indexRight = index
                }
            }
        }

        // Removal happens only after both scans, and -1 means no entry matched, so that side is
        // left unchanged.
        if (selectedIndexLeft != -1) {
            (leftInput?.selectedValue as ArrayList<*>).removeAt(selectedIndexLeft)
        }
        if (indexRight != -1) {
            (rightInput?.selectedValue as ArrayList<*>).removeAt(indexRight)
        }
        // The label leaves the adapter even when neither input had a matching entry.
        labelsAdapter?.removeLabel(label)
    }

    /**
     * When no row was ever added, both inputs are null and neither call runs.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        leftInput?.setOnInputViewChanged(null)
        rightInput?.setOnInputViewChanged(null)
    }
}
