/*
 * A compound row that shows an icon, a title and a notification badge. It inflates its own layout
 * and reads all six settings from the ProfileMenuItemView styled attributes. The init block stores
 * the badge mode, then passes the starting count to setNotifications, which callers can use later
 * to update the badge.
 */
package ro.cylavel.profile.ui.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import ro.cylavel.R

class ProfileMenuItemView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private val notifications: TextView
    /**
     * Badge format: 0 shows a blank dot, 1 the exact count, 2 caps the count at "9+". Any other
     * value shows the badge with its text left unchanged.
     */
    private var notificationType = 0

    /**
     * A count of zero or less hides the badge. Example: 12 in mode 2 shows "9+", and in mode 1
     * shows "12".
     */
    fun setNotifications(notificationsCount: Int) {
        if (notificationsCount > 0) {
            notifications.visibility = VISIBLE
            when (notificationType) {
                0 -> notifications.text = " "
                1 -> notifications.text = notificationsCount.toString()
                2 -> if (notificationsCount > 9) {
                    notifications.text = "9+"
                } else {
                    notifications.text = notificationsCount.toString()
                }
            }
        } else {
            notifications.visibility = GONE
        }
    }

    init {
        inflate(context, R.layout.profile_menu_item_view, this)
        val icon = findViewById<ImageView>(R.id.icon)
        val title = findViewById<TextView>(R.id.title)
        notifications = findViewById(R.id.notifications)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProfileMenuItemView)
        if (typedArray != null) {
            // Indices 0 to 5 are positions in the styleable array. SRC_IN keeps the icon's shape
            // but paints it in the tint colour, which is grayText by default.
            var drawable = typedArray.getDrawable(0)
            val color = typedArray.getColor(1, ResourcesCompat.getColor(context.resources, R.color.grayText, null))
            if (drawable != null) {
                drawable.setColorFilter(
                    color,
                    PorterDuff.Mode.SRC_IN
                )
            }
            icon.setImageDrawable(drawable)
            title.text = typedArray.getString(4)
            title.setTextColor(
                typedArray.getColor(5, ResourcesCompat.getColor(context.resources, R.color.grayText, null))
            )
            // The mode must be read before setNotifications, because setNotifications uses it to
            // choose the badge text.
            notificationType = typedArray.getInt(2, 0)
            setNotifications(typedArray.getInt(3, 0))
        }
        typedArray?.recycle()
    }
}
