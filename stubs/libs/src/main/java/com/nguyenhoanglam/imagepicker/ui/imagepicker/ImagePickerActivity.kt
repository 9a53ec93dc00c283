// Stand-in for the ImagePicker library's picker screen (com.nguyenhoanglam.imagepicker, not served
// here): a grid of the device's images, newest first; a tap selects or unselects one (numbered in
// the order chosen, at most the max size, past it the limit message shows) and "Gata" returns them.
package com.nguyenhoanglam.imagepicker.ui.imagepicker

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.nguyenhoanglam.imagepicker.extension.showToast
import com.nguyenhoanglam.imagepicker.model.Image
import com.squareup.picasso.Picasso
import java.io.File

class ImagePickerActivity : AppCompatActivity() {

    private val images = ArrayList<Image>()
    private val selected = ArrayList<Image>()
    private lateinit var adapter: BaseAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(ImagePicker.EXTRA_TITLE)?.let { title = it }
        val accent = intent.getStringExtra(ImagePicker.EXTRA_TOOLBAR_COLOR)?.let { Color.parseColor(it) } ?: Color.DKGRAY
        supportActionBar?.setBackgroundDrawable(ColorDrawable(accent))

        // The library asks for storage permission before reading images; this stub queries the
        // media store at once without asking.
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use {
            while (it.moveToNext()) it.getString(0)?.let { path -> images.add(Image(path)) }
        }

        val cell = resources.displayMetrics.widthPixels / COLUMNS
        val badge = cell / 4
        adapter = object : BaseAdapter() {
            override fun getCount() = images.size
            override fun getItem(position: Int) = images[position]
            override fun getItemId(position: Int) = position.toLong()

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = convertView as FrameLayout? ?: FrameLayout(parent.context).apply {
                    layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell)
                    addView(ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })
                    addView(TextView(context).apply {
                        gravity = Gravity.CENTER
                        setTextColor(Color.WHITE)
                        setBackgroundColor(accent)
                    }, FrameLayout.LayoutParams(badge, badge, Gravity.TOP or Gravity.END))
                }
                val image = images[position]
                val order = selected.indexOf(image)
                val imageView = view.getChildAt(0) as ImageView
                Picasso.with(this@ImagePickerActivity).load(File(image.path)).resize(cell, cell).centerCrop().into(imageView)
                imageView.alpha = if (order >= 0) 0.6f else 1f
                (view.getChildAt(1) as TextView).apply {
                    visibility = if (order >= 0) View.VISIBLE else View.GONE
                    text = (order + 1).toString()
                }
                return view
            }
        }
        setContentView(GridView(this).apply {
            numColumns = COLUMNS
            intent.getStringExtra(ImagePicker.EXTRA_BACKGROUND_COLOR)?.let { setBackgroundColor(Color.parseColor(it)) }
            adapter = this@ImagePickerActivity.adapter
            setOnItemClickListener { _, _, position, _ -> toggle(images[position]) }
        })
    }

    private fun toggle(image: Image) {
        if (!selected.remove(image)) {
            if (selected.size < intent.getIntExtra(ImagePicker.EXTRA_MAX_SIZE, Int.MAX_VALUE)) {
                selected.add(image)
            } else {
                intent.getStringExtra(ImagePicker.EXTRA_LIMIT_MESSAGE)?.let { showToast(it) }
            }
        }
        adapter.notifyDataSetChanged()
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, DONE, Menu.NONE, "Gata (${selected.size})").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != DONE) return super.onOptionsItemSelected(item)
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(ImagePicker.EXTRA_IMAGES, ArrayList(selected)))
        finish()
        return true
    }

    private companion object {
        const val COLUMNS = 3
        const val DONE = 1
    }
}
