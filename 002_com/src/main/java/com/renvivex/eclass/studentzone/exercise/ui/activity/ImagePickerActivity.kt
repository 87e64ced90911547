/*
 * Lets the user pick one photo, shown both as a grid and as a pager over the same list of paths.
 * onCreate has ImagePickerViewModel load photos and copies its selectedPaths into imagePaths, then
 * hands that one list to both gallery views. A grid tap and the upload button both read the chosen
 * file into bytes and publish it with its path on viewModel.backgroundImage, then finish the
 * activity. The toolbar title, counter and upload button are lateinit fields built in the
 * base-class hooks getCenterView and getRightView, so they can only be used once those hooks have
 * run.
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.activity.SecondaryBaseActivity
import com.renvivex.eclass.studentzone.base.widget.PagerGalleryView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.viewmodel.ImagePickerViewModel
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardBackgroundImageVO
import kotlinx.android.synthetic.main.image_picker_activity.*
import java.io.FileInputStream
import java.io.IOException

class ImagePickerActivity: SecondaryBaseActivity() {

    /**
     * Shared by both gallery views and indexed by selectedIndex. It is filled once in onCreate.
     */
    private val imagePaths = ArrayList<String>()
    /**
     * -1 means nothing has been chosen yet. The grid and pager listeners overwrite it with a
     * 0-based position.
     */
    private var selectedIndex = -1

    private val viewModel by viewModelDelegate(ImagePickerViewModel::class)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loadPhotos()
        // selectedPaths must be non-null after loadPhotos(), or the !! throws.
        imagePaths.addAll(viewModel.selectedPaths!!)
        grid_gallery_view.setData(imagePaths)
        pager_gallery_view.setData(imagePaths)
        grid_gallery_view.setImageSelectedListener { position: Int ->
            selectedIndex = position
            // The counter is 1-based: position 2 of 5 images shows "3/5".
            indexView.text = "${position + 1}/${imagePaths.size}"

            // 通过viewModel存储图片
            imagePaths[selectedIndex]?.let { currentSelectedPath ->
                viewModel.currentPhotoPath = currentSelectedPath
                // The file is read before the value is posted. The VO carries null bytes when
                // readFileBytes hits an IOException.
                viewModel.backgroundImage.value = BoardBackgroundImageVO(currentSelectedPath, readFileBytes(currentSelectedPath))
            }

            // Picking in the grid closes the screen at once, so the choice survives only in the
            // view model.
            finish()
        }
        pager_gallery_view.listener = object : PagerGalleryView.IOnPagerChangedListener {
            // isLast is used as the 0-based page index: it is stored as selectedIndex and shown as
            // isLast + 1.
            override fun onPagerChanged(isLast: Int) {
                selectedIndex = isLast
                indexView.text = "${isLast + 1}/${imagePaths.size}"
            }
        }
    }

    private lateinit var titleView: TextView
    protected override fun getBackIconRes(): Int {
        return R.drawable.ic_nav_back_white
    }
    /**
     * Title and counter share one FrameLayout. The counter starts GONE, and showGalleryGrid later
     * restores the title as visible and the counter as hidden.
     */
    override fun getCenterView(): View {
        titleView = addRightView().apply { setText(R.string.gallery) }
        indexView = addRightView().apply { visibility = View.GONE }
        return FrameLayout(this).apply {
            layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            addView(indexView)
            addView(titleView)
        }
    }

    private lateinit var commitButton: TextView
    override fun getRightView(): View {
        // The button starts hidden. Its click publishes and finishes the same way the grid
        // listener does, using whichever index the pager last reported.
        commitButton = TextView(this).apply {
            setTextColor(resources.getColor(R.color.white))
            setBackgroundResource(R.drawable.selector_button_major_round_42_bg)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_dialog))
            setText(R.string.upload)
            gravity = Gravity.CENTER
            setPadding(resources.getDimensionPixelSize(R.dimen.commit_answer_button_padding_horizontal), 0,
                    resources.getDimensionPixelSize(R.dimen.commit_answer_button_padding_horizontal), 0)
            layoutParams = RelativeLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.commit_button_width),
                    resources.getDimensionPixelSize(R.dimen.commit_button_height))
            visibility = View.GONE
            setOnClickListener {
                imagePaths[selectedIndex]?.let { currentSelectedPath ->
                    viewModel.currentPhotoPath = currentSelectedPath
                    viewModel.backgroundImage.value = BoardBackgroundImageVO(currentSelectedPath, readFileBytes(currentSelectedPath))
                }
                finish()
            }
        }
        return commitButton
    }

    private lateinit var indexView: TextView
    override fun getExtraLayoutRes(): Int? {
        return R.layout.image_picker_activity
    }

    /**
     * While the pager is showing, back switches to the grid instead of closing the screen.
     */
    override fun onBackPressed() {
        if (pager_gallery_view.visibility == View.VISIBLE) {
            showGalleryGrid()
            return
        }
        super.onBackPressed()
    }

    private fun addRightView(): TextView {
        return TextView(this).apply {
            layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
            setTextColor(resources.getColor(R.color.white))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
            gravity = Gravity.CENTER
        }
    }

    /**
     * Puts the screen back in grid mode: the grid and title are visible, while the pager, upload
     * button and counter are hidden.
     */
    private fun showGalleryGrid() {
        grid_gallery_view.visibility = View.VISIBLE
        pager_gallery_view.visibility = View.GONE
        commitButton.visibility = View.GONE
        titleView.visibility = View.VISIBLE
        indexView.visibility = View.GONE
    }

    /**
     * The array is sized from available() and filled by a single read(). On IOException the stack
     * trace is printed and null is returned.
     */
    private fun readFileBytes(filePath: String): ByteArray? {
        var data: ByteArray? = null
        try {
            val fis = FileInputStream(filePath)
            data = ByteArray(fis.available())
            fis.read(data)
            fis.close()
        } catch (exception: IOException) {
            exception.printStackTrace()
        }
        return data
    }

    override fun isImmersive(): Boolean {
        return false
    }

    protected override fun getDividerColor(): Int {
        return Color.BLACK
    }

    override fun getStatusBarColor(): Int {
        return Color.BLACK
    }

    /**
     * Returns null, so the content comes only from the layout named in getExtraLayoutRes.
     */
    override fun getBodyView(): View? {
        return null
    }

}
