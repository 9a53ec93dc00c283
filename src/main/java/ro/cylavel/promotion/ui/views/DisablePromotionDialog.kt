/*
 * Shows a title-less dialog with an OK and a cancel button. Cancel is handled here through onClick
 * and dismisses the dialog, while the OK action comes from the caller through
 * setOnSubmitClickListener.
 */
package ro.cylavel.promotion.ui.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button

import ro.cylavel.R

class DisablePromotionDialog(context: Context) : Dialog(context), View.OnClickListener {

    private lateinit var submitButton: Button
    private lateinit var cancelButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_stop_promotion_dialog)

        submitButton = findViewById(R.id.ok_button)
        cancelButton = findViewById(R.id.cancel_button)

        cancelButton.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.cancel_button) {
            this.dismiss()
        }
    }

    /**
     * Call this only after onCreate has run, for example after show(), because submitButton is a
     * lateinit field assigned there and reading it earlier throws.
     */
    fun setOnSubmitClickListener(onClickListener: View.OnClickListener) {
        submitButton.setOnClickListener(onClickListener)
    }
}
