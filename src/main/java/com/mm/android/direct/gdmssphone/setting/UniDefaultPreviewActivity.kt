/*
 * Shows a screen for choosing a default page code among home (-1), preview (0), door (3), alarm
 * (4) and door access (8), and stores it through the DMSS local data provider. onCreate sets the
 * layout, initViews wires the title buttons and the five rows to onClick, and initSelection
 * highlights the stored code, then in save mode preselects a row from the "devModule" extra and
 * may show a one-time tip popup. Every selection change goes through selectLayout, which updates
 * the row highlights and either writes the code at once or, in save mode, keeps it in selectedMode
 * until the title save button is tapped. Views are fetched through findCachedView, which keeps
 * findViewById results in viewCache.
 */
package com.mm.android.direct.gdmssphone.setting

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.mm.android.direct.config.preferences.DssConfigPreferencesProvider
import com.mm.android.direct.gdmssphoneLite.R.id as ViewIds
import com.mm.android.direct.gdmssphoneLite.R
import com.mm.android.provider.ProviderManager
import com.mm.android.direct.commonmodule.utils.CommonUtils as DensityUtils
import java.util.HashMap

/**
 * Registers itself as the click listener for every clickable view on the screen, so onClick
 * dispatches by view id.
 */
class UniDefaultPreviewActivity : Activity(), View.OnClickListener {

    /**
     * Read from the "isSaveMode" extra in initSelection. When false, selectLayout writes each pick
     * straight to the provider. When true, the pick waits in selectedMode for the save button.
     */
    private var saveMode = false
    /**
     * Stays -2 until selectLayout runs while saveMode is true. The save button writes this value
     * only when a row was picked, so -2 is never stored.
     */
    private var selectedMode = -2
    /**
     * Holds the "devModule" extra. 1 preselects door, 2 or 3 alarm, 4 door access and 0 preview.
     * Any other value, or -1 when the extra is absent, keeps the stored selection.
     */
    private var moduleType = -1
    /**
     * Null until createTipPopup runs, which happens only the first time the tip is shown in save
     * mode, so every use goes through a safe call.
     */
    private var tipPopup: PopupWindow? = null
    /**
     * One handler is shared by the delayed show and dismiss runnables, so onDestroy can cancel
     * both with a single call.
     */
    private val tipHandler = Handler()

    /**
     * The back image closes without writing anything. The save image writes selectedMode only if a
     * row was picked in save mode. A row tap only changes the selection.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.title_left_image -> closePage()
            R.id.title_right_image -> {
                if (this.selectedMode != -2) {
                    ProviderManager.getDMSSLocalDataProvider().setDefaultPage(this.selectedMode)
                }
                this.closePage()
            }
            // v cannot be null in these branches, because v?.id matched a non-null id.
            R.id.default_home_layout,
            R.id.default_preview_layout,
            R.id.default_door_layout,
            R.id.default_alarm_layout,
            R.id.default_door_access_layout -> selectLayout(v!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews and initSelection, since both look up views in this layout; a
        // lookup that finds nothing is not kept in the cache.
        setContentView(R.layout.activity_uni_default_preview)
        initViews()
        initSelection()
    }

    override fun onDestroy() {
        // Removes the pending show and dismiss runnables, so neither runs after the activity is
        // gone.
        tipHandler.removeCallbacksAndMessages(null)
        // Dismisses a popup that may still be showing, so its window is not left attached to a
        // finished activity.
        tipPopup?.dismiss()
        super.onDestroy()
    }

    /**
     * Sets the title icons and text and makes the activity the click listener for both title
     * images and all five rows.
     */
    private fun initViews() {
        (findCachedView(ViewIds.title_left_image) as ImageView)?.setBackgroundResource(R.drawable.title_btn_back)
        (findCachedView(ViewIds.title_left_image) as ImageView)?.setOnClickListener(this)
        (findCachedView(ViewIds.title_center) as TextView)?.setText(R.string.general_setting_default_preview)
        (findCachedView(ViewIds.title_right_image) as ImageView)?.setBackgroundResource(R.drawable.title_save_btn)
        (findCachedView(ViewIds.title_right_image) as ImageView)?.setOnClickListener(this)
        (findCachedView(ViewIds.default_home_layout) as LinearLayout)?.setOnClickListener(this)
        (findCachedView(ViewIds.default_preview_layout) as LinearLayout)?.setOnClickListener(this)
        (findCachedView(ViewIds.default_door_layout) as LinearLayout)?.setOnClickListener(this)
        (findCachedView(ViewIds.default_alarm_layout) as LinearLayout)?.setOnClickListener(this)
        (findCachedView(ViewIds.default_door_access_layout) as LinearLayout)?.setOnClickListener(this)
    }

    /**
     * Order matters here: the stored code is highlighted first, and only then is saveMode read
     * from the intent.
     */
    private fun initSelection() {
        // saveMode is still false at this point, so selectLayout writes the same code straight
        // back to the provider. A stored code other than -1, 0, 3, 4 or 8 leaves every row
        // unselected.
        when (ProviderManager.getDMSSLocalDataProvider().getDefaultPage()) {
            -1 -> (findCachedView(ViewIds.default_home_layout) as LinearLayout)?.let { selectLayout(it) }
            0 -> (findCachedView(ViewIds.default_preview_layout) as LinearLayout)?.let { selectLayout(it) }
            3 -> (findCachedView(ViewIds.default_door_layout) as LinearLayout)?.let { selectLayout(it) }
            4 -> (findCachedView(ViewIds.default_alarm_layout) as LinearLayout)?.let { selectLayout(it) }
            8 -> (findCachedView(ViewIds.default_door_access_layout) as LinearLayout)?.let { selectLayout(it) }
        }

        // intent is normally non-null for a started activity; without it the screen stays in
        // immediate-write mode.
        intent?.let {
            saveMode = it.getBooleanExtra("isSaveMode", false)
            // Save mode swaps the back icon for a close icon and shows the save button; both are
            // handled in onClick.
            if (saveMode) {
                (findCachedView(ViewIds.title_left_image) as ImageView)?.setBackgroundResource(R.drawable.common_title_close)
                (findCachedView(ViewIds.title_right_image) as ImageView)?.visibility = View.VISIBLE
                // Read only in save mode, so outside save mode moduleType stays -1.
                moduleType = it.getIntExtra("devModule", -1)
                // Example: devModule 1 fills the tip format with three arguments, then selects the
                // door row. Because saveMode is already true, selectedMode becomes 3 and nothing
                // is written until save is tapped.
                if (moduleType == 1) {
                    val tip = String.format(
                        getString(R.string.default_page_tip_str),
                        getString(R.string.default_page_tip_door), getString(R.string.home_menu_door), getString(R.string.home_menu_door)
                    )
                    (findCachedView(ViewIds.default_page_tips) as TextView)?.text = tip
                    (findCachedView(ViewIds.default_door_layout) as LinearLayout)?.let { selectLayout(it) }
                } else if (moduleType == 2 || moduleType == 3) {
                    // Both 2 and 3 map to the alarm row, giving selectedMode 4.
                    val tip = String.format(
                        getString(R.string.default_page_tip_str),
                        getString(R.string.default_page_tip_alarm), getString(R.string.home_menu_alarm), getString(R.string.home_menu_alarm)
                    )
                    (findCachedView(ViewIds.default_page_tips) as TextView)?.text = tip
                    (findCachedView(ViewIds.default_alarm_layout) as LinearLayout)?.let { selectLayout(it) }
                } else if (moduleType == 4) {
                    // The door access row gives selectedMode 8.
                    val tip = String.format(
                        getString(R.string.default_page_tip_str),
                        getString(R.string.default_page_tip_access), getString(R.string.device_type_door_access), getString(R.string.device_type_door_access)
                    )
                    (findCachedView(ViewIds.default_page_tips) as TextView)?.text = tip
                    (findCachedView(ViewIds.default_door_access_layout) as LinearLayout)?.let { selectLayout(it) }
                } else if (moduleType == 0) {
                    // The first format argument is a literal "Camera" rather than a string
                    // resource. The preview row gives selectedMode 0.
                    val tip = String.format(
                        getString(R.string.default_page_tip_str),
                        "Camera", getString(R.string.fun_preview), getString(R.string.fun_preview)
                    )
                    (findCachedView(ViewIds.default_page_tips) as TextView)?.text = tip
                    (findCachedView(ViewIds.default_preview_layout) as LinearLayout)?.let { selectLayout(it) }
                }

                // Show the tip popup only the first time
                val dssProvider = DssConfigPreferencesProvider.getProvider(this@UniDefaultPreviewActivity)
                // The shown flag is set before the popup appears, so the tip is not offered again
                // even if the activity closes before the delayed show runs.
                if (!dssProvider.isDefaultPageTipShown()) {
                    DssConfigPreferencesProvider.getProvider(this@UniDefaultPreviewActivity).setDefaultPageTipShown(true)
                    createTipPopup()
                    val handler = tipHandler
                    // The show is posted with a delay instead of called directly, so it runs after
                    // onCreate returns; showAsDropDown needs the anchor view attached to a window.
                    handler.postDelayed(object : Runnable{
                        override fun run() {
                            // Index 0 is the x position of the back image inside the window.
                            val left = getLocationInWindow((findCachedView(ViewIds.title_left_image) as ImageView))[0]
                            // The x offset is the anchor's window x minus dp2px(16f). Example:
                            // with left 30 and dp2px returning 48, the popup is shifted by -18 px
                            // from the anchor's left edge.
                            tipPopup?.showAsDropDown((findCachedView(ViewIds.title_left_image) as ImageView), left - DensityUtils.dp2px(this@UniDefaultPreviewActivity, 16f), 0)
                        }
                    }, 100L)

                    val handler2 = tipHandler
                    // Dismisses the tip 5000 ms after posting, about 4.9 s after it appears. If
                    // the user already closed the popup, this is a no-op on a popup that is not
                    // showing.
                    handler2.postDelayed(object : Runnable{
                        override fun run() {
                            tipPopup?.dismiss()
                        }
                    }, 5000L)
                }
            }
        }
    }

    /**
     * Builds the popup without showing it. It wraps its content, and ColorDrawable(0) gives it a
     * fully transparent background.
     */
    private fun createTipPopup() {
        tipPopup = PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val view = LayoutInflater.from(this@UniDefaultPreviewActivity).inflate(R.layout.default_tip_pop, null)
        tipPopup?.contentView = view
        tipPopup?.setBackgroundDrawable(ColorDrawable(0))
        // With a background drawable set, a touch outside the popup dismisses it before the 5 s
        // timer does.
        tipPopup?.isOutsideTouchable = true
    }

    /**
     * Returns a new two-element array of window coordinates, x at index 0 and y at index 1.
     */
    private fun getLocationInWindow(view: View): IntArray {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return location
    }

    /**
     * overridePendingTransition is called right after finish so the exit uses these animations
     * instead of the default one.
     */
    private fun closePage() {
        this.finish()
        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back)
    }

    /**
     * Each branch marks the chosen row's icon and its _img view as selected and clears the other
     * eight, so exactly one pair is highlighted. It then writes the row's code or holds it in
     * selectedMode. An unknown view id changes nothing.
     */
    private fun selectLayout(v : View) {
        when(v.id) {
            R.id.default_home_layout -> {
                (findCachedView(ViewIds.default_home) as ImageView)?.isSelected = true
                (findCachedView(ViewIds.default_preview) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_alarm) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_home_img) as ImageView)?.isSelected = true
                (findCachedView(ViewIds.default_preview_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_alarm_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door_access) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door_access_img) as ImageView)?.isSelected = false
                // Outside save mode every tap is saved at once, so the back button has nothing
                // left to discard.
                if (!saveMode) {
                    ProviderManager.getDMSSLocalDataProvider().setDefaultPage(-1)
                } else {
                    selectedMode = -1
                }
            }
            R.id.default_preview_layout -> {
                (findCachedView(ViewIds.default_home) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_preview) as ImageView)?.isSelected = true
                (findCachedView(ViewIds.default_door) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_alarm) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_home_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_preview_img) as ImageView)?.isSelected = true
                (findCachedView(ViewIds.default_door_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_alarm_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door_access) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door_access_img) as ImageView)?.isSelected = false
                // The preview row stores code 0.
                if (!saveMode) {
                    ProviderManager.getDMSSLocalDataProvider().setDefaultPage(0)
                } else {
                    selectedMode = 0
                }
            }
            R.id.default_door_layout -> {
                (findCachedView(ViewIds.default_home) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_preview) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door) as ImageView)?.isSelected = true
                (findCachedView(ViewIds.default_alarm) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_home_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_preview_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door_img) as ImageView)?.isSelected = true
                (findCachedView(ViewIds.default_alarm_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door_access) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door_access_img) as ImageView)?.isSelected = false
                // The door row stores code 3.
                if (!saveMode) {
                    ProviderManager.getDMSSLocalDataProvider().setDefaultPage(3)
                } else {
                    selectedMode = 3
                }
            }
            R.id.default_alarm_layout -> {
                (findCachedView(ViewIds.default_home) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_preview) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_alarm) as ImageView)?.isSelected = true
                (findCachedView(ViewIds.default_home_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_preview_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_alarm_img) as ImageView)?.isSelected = true
                (findCachedView(ViewIds.default_door_access) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door_access_img) as ImageView)?.isSelected = false
                // The alarm row stores code 4.
                if (!saveMode) {
                    ProviderManager.getDMSSLocalDataProvider().setDefaultPage(4)
                } else {
                    selectedMode = 4
                }
            }
            R.id.default_door_access_layout -> {
                (findCachedView(ViewIds.default_home) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_preview) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_alarm) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_home_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_preview_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_alarm_img) as ImageView)?.isSelected = false
                (findCachedView(ViewIds.default_door_access) as ImageView)?.isSelected = true
                (findCachedView(ViewIds.default_door_access_img) as ImageView)?.isSelected = true
                // The door access row stores code 8.
                if (!saveMode) {
                    ProviderManager.getDMSSLocalDataProvider().setDefaultPage(8)
                } else {
                    selectedMode = 8
                }
            }
        }
    }

    /**
     * Created on first use by findCachedView and kept for the activity's lifetime. It maps view
     * ids to the views found for them.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns the cached view for id, or calls findViewById and caches the result. A null result
     * counts as a miss, so an id with no view is looked up again on each call.
     */
    fun findCachedView(id: Int): View? {
        val map = viewCache ?: HashMap()
        viewCache = map

        val view: View?

        if (map[id] == null) {
            view = findViewById(id)
            map[id] = view
        } else {
            // The entry was just checked to be non-null, so the assertion cannot fail here.
            view = map[id]!!
        }

        return view
    }
}
