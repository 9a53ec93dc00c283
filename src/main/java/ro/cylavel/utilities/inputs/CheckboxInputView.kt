/*
 * Shows one boolean input as a switch inside a hint-styled TextInputLayout, in a horizontal row
 * that can start with an icon loaded from the input's iconUrl. The child views are built by the
 * first setInputContent call; later calls only refresh the enabled state, the hint and the checked
 * state. The switch does not exist before that first call, so setCheckStateChangedListener has an
 * effect only afterwards. Error text is shown through the wrapper's error field.
 */
package ro.cylavel.utilities.inputs

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import com.google.android.material.textfield.TextInputLayout
import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.utilities.Utils
import ro.cylavel.utilities.inputs.interfaces.OnInputViewChanged
import ro.cylavel.utilities.network.ImageLoaderUtils

class CheckboxInputView : LinearLayout, OnInputViewChanged {

    private var mName: String? = null
    private var mLabel: String? = null

    /**
     * Both are created together in createView and stay null until the first setInputContent call.
     */
    private var mInput: SwitchCompat? = null
    private var mInputIcon: ImageView? = null
    private var mInputWrapper: TextInputLayout? = null

    /**
     * Each constructor only sets the horizontal orientation so the icon and the wrapper sit side
     * by side; no child views exist yet.
     */
    constructor(context: Context) : super(context) {
        this.orientation = HORIZONTAL
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.orientation = HORIZONTAL
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.orientation = HORIZONTAL
    }

    /**
     * Does nothing when called before setInputContent has created the switch, and the listener is
     * not kept for later.
     */
    fun setCheckStateChangedListener(listener: CompoundButton.OnCheckedChangeListener) {
        mInput?.setOnCheckedChangeListener(listener)
    }

    /**
     * A disabled input is not just greyed out but removed from layout with GONE, and enabling it
     * makes it visible again. Nothing changes while either view is missing.
     */
    private fun setEnableView(isDoEnabled: Boolean) {
        if (mInput != null && mInputWrapper != null) {
            mInput?.isEnabled = isDoEnabled
            mInputWrapper?.isEnabled = isDoEnabled

            this.visibility = if (isDoEnabled) View.VISIBLE else View.GONE
        }
    }

    override fun setInputContent(input: Input<*>) {
        mName = input.name
        mLabel = input.label

        // The views are built only once, so repeated calls do not add a second switch and wrapper.
        if (mInputWrapper == null && mInput == null) {
            createView(input)
        }

        val inputCheck = mInput
        if (inputCheck != null) {
            setEnableView(!input.isDisabled)

            inputCheck.hint = this.mLabel
            // The checked state is taken directly from selectedValue, read as a Boolean.
            inputCheck.isChecked = input.selectedValue as Boolean
        }
    }

    /**
     * Builds the row in order: the optional icon is added first so it sits at the left, then the
     * wrapper holding the switch is added after it.
     */
    private fun createView(inputContent: Input<*>) {
        mInputWrapper =
            TextInputLayout(ContextThemeWrapper(context, R.style.Text_TopHint_12), null, 0)
        mInput = SwitchCompat(context)

        var hasIcon = false

        //add input icon to linearlayout
        if (mInputIcon == null) {
            val url = inputContent.iconUrl
            // An icon is created only for a non-empty iconUrl, and hasIcon then decides the
            // wrapper's width below.
            if (!url.isNullOrEmpty()) {
                hasIcon = true

                mInputIcon = ImageView(context)
                // The icon is a fixed 20dp square with zero weight, placed at the bottom of the
                // row with a 12dp bottom margin.
                val mInputLayout = LayoutParams(
                    Utils.dpToPx(20F),
                    Utils.dpToPx(20F),
                    0F
                ).apply {
                    this.rightMargin = Utils.dpToPx(10F)
                    this.leftMargin = Utils.dpToPx(4F)
                    this.bottomMargin = Utils.dpToPx(12F)
                    this.gravity = Gravity.BOTTOM
                }

                mInputIcon?.let {
                    it.layoutParams = mInputLayout
                    ImageLoaderUtils.loadImage(
                        context,
                        inputContent.iconUrl,
                        it,
                        true,
                        null,
                        null,
                        null
                    )
                    addView(it)
                }
            }
        }

        //setup input

        mInput?.let {
            TextViewCompat.setTextAppearance(it, R.style.Text_Basic_18)
            it.hint = inputContent.label

            it.setHintTextColor(
                ContextCompat.getColor(
                    App.getAppContext(),
                    R.color.grayText
                )
            )

            it.setTextColor(ResourcesCompat.getColor(resources, R.color.black, null))

            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            it.setHintTextColor(ResourcesCompat.getColor(resources, R.color.black, null))

            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            params.leftMargin = Utils.dpToPx(4F)
            it.layoutParams = params

            //set hint color
            it.setHintTextColor(ResourcesCompat.getColor(resources, R.color.grey, null))

            it.highlightColor = ResourcesCompat.getColor(resources, R.color.accent, null)
        }

        var currentParams: LayoutParams

        //will setup input wrapper layout params
        if (hasIcon) {
            // With an icon, width 0 and weight 1 let the wrapper take all the space left after the
            // fixed icon. Without an icon, the wrapper matches the parent's width.
            currentParams = LayoutParams(
                0,//weight sum overall 1
                LayoutParams.WRAP_CONTENT,
                1F//this view weight
            )
        } else {
            currentParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        }

        //setup
        mInputWrapper?.let {
            it.layoutParams = currentParams

            it.setHintTextAppearance(R.style.Text_Accent)
            // mInput was assigned at the top of createView, so the non-null assertion holds.
            // Placing the switch inside the wrapper lets the wrapper's hint appearance and error
            // text surround it.
            it.addView(mInput!!)

            //append views to linearlayout
            addView(mInputWrapper)
        }
    }


    override fun setInputErrorMessage(errorMessage: String?) {
        //update the input error content
        if (errorMessage.isNullOrEmpty())
            mInputWrapper?.error = null
        else
            mInputWrapper?.error = errorMessage
    }
}
