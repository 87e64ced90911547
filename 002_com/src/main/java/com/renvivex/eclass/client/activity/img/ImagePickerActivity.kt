/*
 * Lets the user pick a capped number of photos from a grid and returns the chosen file paths in a
 * Bundle. The companion's start stores the caller's display class and launches the page with the
 * cap and a request code. handleIntent reads those values, wires the grid's tap callback and loads
 * the photos through PhotoUtil. Selections are kept in selectedIndices as positions into
 * imagePaths, and the commit button's enabled state, colour and label follow its size.
 * onDataChanged replaces the path list and resets the selection, and pressing back returns an
 * empty list under the same "data" key.
 */
package com.renvivex.eclass.client.activity.img

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.clvlib.observer.ActionCallback
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.base.SecondaryBaseActivity
import com.renvivex.eclass.client.display.BaseInteractModuleDisplay
import com.renvivex.eclass.client.helper.DisplayContextHelper
import com.renvivex.eclass.client.listener.IDataChangeListener
import com.renvivex.eclass.client.utils.PhotoUtil
import com.renvivex.eclass.client.utils.ToastUtils
import com.renvivex.eclass.client.view.image.GridGalleryView

class ImagePickerActivity : SecondaryBaseActivity(), IDataChangeListener {
    private lateinit var galleryView: GridGalleryView
    private var requestCode = 0
    private val imagePaths = ArrayList<String>()
    /**
     * A LinkedHashSet keeps the order of the taps, so the returned paths come back in the order
     * the user selected them.
     */
    private var selectedIndices: MutableSet<Int> = LinkedHashSet()
    /**
     * The default of 9 applies only until handleIntent reads the "size" extra.
     */
    private var maxSelectCount = 9
    private lateinit var commitButton: TextView
    private lateinit var titleView: TextView
    private lateinit var indexView: TextView

    override fun release() {
        removeActions("GroupCooperationLogic_finish")
    }

    override fun getType(): Int = 2

    override fun createView(): View {
        val view = super.createView()

        galleryView = getContentView().findViewById<View>(R.id.grid_gallery_view) as GridGalleryView
        return view
    }

    override fun handleIntent(intent: Intent?) {
        // The intent must not be null. A missing "size" extra falls back to 9, and a missing
        // "requestCode" extra falls back to 0.
        maxSelectCount = intent!!.getIntExtra("size", 9)
        requestCode = intent.getIntExtra("requestCode", 0)
        galleryView.setImagesWithSelection(imagePaths, selectedIndices)
        galleryView.setImageSelectedListener(object : GridGalleryView.IOnImageSelectListener {
            override fun onImageSelected(position: Int) {
                // A tap on a selected position clears it. With a cap of 9 and nine positions
                // already selected, a tap on a tenth shows a toast and returns, so the button and
                // the grid are left unchanged.
                if (selectedIndices.contains(position)) {
                    selectedIndices.remove(position)
                } else {
                    if (selectedIndices.size >= maxSelectCount) {
                        ToastUtils.showToast(
                            context,
                            context.getString(R.string.image_select_exceed, maxSelectCount)
                        )
                        return
                    }
                    selectedIndices.add(position)
                }
                // Example: with three positions selected, the button is enabled, its text turns
                // white and the label is formatted with 3. When the count drops to 0, it returns
                // to the disabled white_80 state it had at creation.
                if (selectedIndices.size > 0) {
                    commitButton.isEnabled = true
                    commitButton.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                    commitButton.text =
                        context.getString(R.string.add_img_with_num, selectedIndices.size)
                } else {
                    commitButton.isEnabled = false
                    commitButton.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white_80
                        )
                    )
                    commitButton.setText(R.string.add_img)
                }
                // The grid is redrawn after each accepted tap, so its selection marks match
                // selectedIndices.
                galleryView.refresh()
            }
        })
        initViews()
        // The action name must match the one removed in release, or the callback stays registered
        // after the page closes.
        registerActions(
            ActionCallback { _, _ -> finish() },
            "GroupCooperationLogic_finish"
        )
    }

    private fun initViews() {
        val imgPaths = PhotoUtil.getInstance().loadPhotos(this)
        imagePaths.addAll(imgPaths)
        galleryView.setImages(imagePaths)
    }

    /**
     * Replaces the paths wholesale and clears selectedIndices, since those positions are
     * indexes into imagePaths.
     */
    override fun onDataChanged(data: Any?) {
        if (data != null) {
            // A non-null payload is cast to List<String>. A null payload leaves the paths, the
            // selection and the button unchanged.
            val imgPaths = data as List<String>
            imagePaths.clear()
            imagePaths.addAll(imgPaths)
            selectedIndices.clear()
            commitButton.isEnabled = false
            commitButton.setTextColor(ContextCompat.getColor(context, R.color.white_80))
            commitButton.setText(R.string.add_img)
            galleryView.setImages(imagePaths)
        }
    }

    override fun getBackIconRes(): Int {
        return R.drawable.ic_nav_back_white
    }

    /**
     * Both text views go into a FrameLayout, and titleView is added last, so it is drawn above the
     * hidden indexView.
     */
    override fun getCenterView(): View {
        titleView = addCenterView()
        titleView.setText(R.string.gallery)
        indexView = addCenterView()
        indexView.setVisibility(View.GONE)
        val container = FrameLayout(context)
        container.setLayoutParams(
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        )
        container.addView(indexView)
        container.addView(titleView)
        return container
    }

    override fun getRightView(): View {
        // commitButton is lateinit. The tap callback and onDataChanged both use it, so they depend
        // on this method having created it first.
        commitButton = TextView(context)
        commitButton.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.white_80
            )
        )
        commitButton.setBackgroundResource(R.drawable.selector_button_major_round_42_bg)
        commitButton.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            commitButton.resources.getDimension(R.dimen.text_dialog)
        )
        commitButton.setText(R.string.add_img)
        commitButton.gravity = Gravity.CENTER
        commitButton.setLayoutParams(
            RelativeLayout.LayoutParams(
                commitButton.resources
                    .getDimensionPixelOffset(R.dimen.commit_button_width),
                commitButton.resources
                    .getDimensionPixelSize(R.dimen.commit_button_height)
            )
        )
        // The button starts disabled, which matches an empty selection.
        commitButton.setEnabled(false)
        commitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (selectedIndices.isNotEmpty()) {
                    val results = ArrayList<String>()
                    // Each selected position is mapped back to its path in tap order. For example,
                    // the selection {4, 1} yields [imagePaths[4], imagePaths[1]].
                    for (index in selectedIndices) {
                        results.add(imagePaths[index])
                    }

                    val data = Bundle()
                    data.putSerializable("data", results)
                    // The result goes out through setArguments under the key "data" before finish.
                    // onBackClick uses the same key with an empty list.
                    setArguments(data)
                    finish()
                }
            }
        })
        return commitButton
    }

    override fun onBackClick() {
        val data = Bundle()
        data.putSerializable("data", ArrayList<String>())
        setArguments(data)
        finish()
    }

    override fun getContentLayoutId(): Int? {
        return R.layout.image_picker_activity_client
    }

    override fun getNavigationColor(): Int {
        return Color.BLACK
    }

    override fun getDividerColor(): Int {
        return Color.BLACK
    }

    override fun getBodyView(): View? {
        return null
    }

    /**
     * Returns the class stored by the most recent start call. It is null if start has not run.
     */
    override fun getDisplayClass(): Class<out BaseInteractModuleDisplay>? = Companion.displayClass

    private fun addCenterView(): TextView {
        val view = TextView(context)
        view.setLayoutParams(
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
        view.setTextColor(view.resources.getColor(R.color.white))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
        view.gravity = Gravity.CENTER
        return view
    }

    companion object {
        /**
         * Held in the companion, so a single value is shared by all instances, and each start call
         * overwrites it.
         */
        private var displayClass: Class<out BaseInteractModuleDisplay>? = null

        /**
         * 启动本页界面
         * @param size 最大选择个数
         * @param requestCode 页面返回时的请求码
         */
        fun start(
            display: BaseInteractModuleDisplay,
            size: Int, requestCode: Int
        ) {
            val bundle = Bundle()
            bundle.putInt("size", size)
            bundle.putInt("requestCode", requestCode)
            // Records the launching display's class. getDisplayClass later reports this class for
            // the page.
            displayClass = display.javaClass
            DisplayContextHelper.getInstance().startDisplay(
                display.view.context,
                bundle, ImagePickerActivity::class.java
            )
        }
    }
}
