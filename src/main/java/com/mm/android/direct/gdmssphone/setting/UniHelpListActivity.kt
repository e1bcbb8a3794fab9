/*
 * Builds a localized help menu. Rows are parsed lazily from a raw XML resource, filtered by the
 * device function list and OEM flags, and shown in the layout's list through HelpListAdapter.
 * onCreate sets the content view, wires the title bar and row clicks, then attaches the adapter,
 * and that first read of helpItems triggers the parse. Tapping a row opens a web view on a bundled
 * HTML page: a folder chosen from the default locale's language plus the row's file name. Both
 * feedback buttons open a feedback page in a web view, with a separate variant when the language
 * is "zh".
 */
package com.mm.android.direct.gdmssphone.setting

import android.content.Intent
import android.os.Bundle
import android.sax.RootElement
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.cloud.nosaas.oem.OEMMoudle
import com.mm.android.dahua.utility.LogHelper
import com.mm.android.direct.commonmodule.utility.FunctionListUtil
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity
import com.mm.android.direct.gdmssphoneLite.R.id as ViewIds
import com.mm.android.direct.gdmssphoneLite.R
import com.mm.android.direct.gdmssphoneLite.WebViewActivity as CommonWebViewActivity
import com.mm.android.direct.gdmssphoneLite.WebViewActivity

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onItemClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textResource

import java.util.Locale

class UniHelpListActivity : BaseActivity() {
    /**
     * Feedback page addresses used by the title's text button; the Cn variant is chosen when the
     * default language is "zh".
     */
    private var feedbackUrlCn = "https://mobile.viewer-cloud.example/feedback/feedback.jsp?lang=cn"
    private var feedbackUrl = "https://mobile.viewer-cloud.example/feedback/feedback.jsp"

    /**
     * One help row: id is checked against the function list and the OEM filters, titleID is a
     * string resource id shown as the row title, and helpFileName is appended to the per-language
     * asset folder.
     */
    data class HelpListItem(
            var id: String = "",
            var titleID: Int = 0,
            var helpFileName: String = ""
    )

    class HelpListAdapter(
            private val items: List<HelpListItem>,
            private val inflater: LayoutInflater
    ) : BaseAdapter() {
        override fun getItem(position: Int): Any = items[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getCount() = items.size

        /**
         * Inflates a new row on every call and never reuses convertView. The icon of the shared
         * row layout is hidden while the arrow and separator are shown.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?) = inflater.inflate(R.layout.device_item, null).apply {
            val idText = findViewById<TextView>(R.id.device_item_id)
            val descText = findViewById<TextView>(R.id.device_item_desc)
            val icon = findViewById<ImageView>(R.id.device_icon)
            val arrow = findViewById<ImageView>(R.id.device_arrow)
            val sep = findViewById<View>(R.id.line)

            backgroundResource = R.color.color_common_all_list_bg_n
            arrow.setImageResource(R.drawable.common_body_next_n)
            sep.visibility = View.VISIBLE

            val item = items[position]
            idText.text = item.id
            descText.setText(item.titleID)
            icon.visibility = View.GONE
            arrow.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.listtree_fragment)

        setupViews()

        // Attaching the adapter is the first read of helpItems, so the XML is parsed here on the
        // UI thread and any parse error surfaces from onCreate.
        setupList()
    }

    private fun setupViews() {
        findViewById<TextView>(ViewIds.title_center).textResource = R.string.fun_help

        findViewById<ImageView>(ViewIds.title_left_image).apply {
            backgroundResource = R.drawable.title_back_btn_s
            onClick {
                finish()
                // overridePendingTransition is called after finish so the reverse slide applies to
                // this exit.
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back)
            }
        }

        findViewById<ImageView>(ViewIds.title_right_image).apply {
            backgroundResource = R.drawable.common_nav_feedback
            onClick {
                // Uses the same language rule as the text button, but starts a plain web view with
                // no feedback flag and no result request.
                var url = "https://mobile.viewer-cloud.example/feedback/feedback.jsp"
                val locale = Locale.getDefault()
                if (locale.language == "zh") {
                    url = "https://mobile.viewer-cloud.example/feedback/feedback.jsp?lang=cn"
                }
                startActivity<WebViewActivity>("URL" to url, "title_center" to R.string.setting_feedback)
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
            }
        }

        findViewById<TextView>(ViewIds.title_right_text).apply {
            // INVISIBLE rather than GONE keeps the title bar's spacing when a custom version hides
            // feedback.
            visibility = if (OEMMoudle.instance().isCustomVersion) View.INVISIBLE else View.VISIBLE
            text = getString(R.string.setting_feedback)
            onClick {
                val loc = Locale.getDefault().language
                val URL = if (loc == "zh") feedbackUrlCn else feedbackUrl
                val intent = Intent()
                intent.putExtra("URL", URL)
                intent.putExtra("title_center", R.string.setting_feedback)
                intent.putExtra("isFeedBack", true)
                intent.setClass(this.context, CommonWebViewActivity::class.java)
                // Request code 1 marks this launch, and only this path sets the isFeedBack extra.
                startActivityForResult(intent, 1)
            }
        }

        findViewById<ListView>(ViewIds.list).apply {

            backgroundResource = R.color.color_common_all_page_bg

            onItemClick { _, view, i, _ ->
                LogHelper.d("blue", "i = $i", null)
                val locale = Locale.getDefault()
                LogHelper.d("blue", "country = " + locale.language, null)
                val language = Locale.getDefault().language
                // Maps the language code to an asset folder. Some folder suffixes differ from the
                // codes, e.g. "es" gives html-sp and "nl" gives html-du, and any unlisted language
                // uses html-en.
                val url = when(language) {
                    "bg" -> if ("EasyViewerLite" != "Lite" && "EasyViewerPlus" != "Lite") "file:///android_asset/help/html-bg/" else "file:///android_asset/help_easyview/html-bg/"
                    "de" -> if ("EasyViewerLite" != "Lite" && "EasyViewerPlus" != "Lite") "file:///android_asset/help/html-de/" else "file:///android_asset/help_easyview/html-de/"
                    "es" -> if ("EasyViewerLite" != "Lite" && "EasyViewerPlus" != "Lite") "file:///android_asset/help/html-sp/" else "file:///android_asset/help_easyview/html-sp/"
                    "fr" -> if ("EasyViewerLite" != "Lite" && "EasyViewerPlus" != "Lite") "file:///android_asset/help/html-fr/" else "file:///android_asset/help_easyview/html-fr/"
                    "hu" -> if ("EasyViewerLite" != "Lite" && "EasyViewerPlus" != "Lite") "file:///android_asset/help/html-hu/" else "file:///android_asset/help_easyview/html-hu/"
                    "it" -> if ("EasyViewerLite" != "Lite" && "EasyViewerPlus" != "Lite") "file:///android_asset/help/html-it/" else "file:///android_asset/help_easyview/html-it/"
                    "ja" -> if ("EasyViewerLite" != "Lite" && "EasyViewerPlus" != "Lite") "file:///android_asset/help/html-ja/" else "file:///android_asset/help_easyview/html-ja/"
                    "nl" -> if ("EasyViewerLite" != "Lite" && "EasyViewerPlus" != "Lite") "file:///android_asset/help/html-du/" else "file:///android_asset/help_easyview/html-du/"
                    "pl" -> if ("EasyViewerLite" != "Lite" && "EasyViewerPlus" != "Lite") "file:///android_asset/help/html-pl/" else "file:///android_asset/help_easyview/html-pl/"
                    "vi" -> if ("EasyViewerLite" != "Lite" && "EasyViewerPlus" != "Lite") "file:///android_asset/help/html-vi/" else "file:///android_asset/help_easyview/html-vi/"
                    "zh" -> if ("EasyViewerLite" != "Lite" && "EasyViewerPlus" != "Lite") "file:///android_asset/help/html-zh/" else "file:///android_asset/help_easyview/html-zh/"
                    else -> if ("EasyViewerLite" != "Lite" && "EasyViewerPlus" != "Lite") "file:///android_asset/help/html-en/" else "file:///android_asset/help_easyview/html-en/"
                }
                // Position i indexes helpItems directly, which works because the adapter was built
                // from the same list. For example, language "nl" and file help_FAQ.html open
                // html-du/ followed by help_FAQ.html.
                startActivity<WebViewActivity>("URL" to (url + helpItems[i].helpFileName), "title_center" to helpItems[i].titleID)
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
            }
        }
    }

    private fun setupList() {
        findViewById<ListView>(ViewIds.list).adapter = HelpListAdapter(helpItems, layoutInflater)
    }

    /**
     * help_listitems xml file
     */
    private val helpItems by lazy { loadHelpItems() }

    /**
     * Fills the list with android.sax listeners. Each child's end-text listener writes into the
     * one shared item, and the item's end listener stores a copy, so the copy is what keeps the
     * rows distinct. Fields are not reset between items, so an item that lacks a child keeps the
     * previous item's value.
     */
    private fun loadHelpItems(): MutableList<HelpListItem> {
        val resultItems = mutableListOf<HelpListItem>()
        val item = HelpListItem()
        // If the function list is null, no XML item is kept, which leaves only the rows appended
        // after parsing.
        val functionlist = FunctionListUtil.getFunctionList(baseContext);
        val root = RootElement("items")
        val items = root.getChild("item")
        items.setEndElementListener {
            // not-exhibition item will not be added
            if (functionlist != null) {
                val id = item.id
                // Ids "-1" through "-5" are shown regardless of the function list, and any other
                // id must appear in it.
                val isShow = id == "-1" || id == "-2" || id == "-3" || id == "-4" || id == "-5" || functionlist.contains(id)
                if (isShow)
                    resultItems.add(item.copy())
            }
        }
        val elementTitle = items.getChild("title")
        val elementId = items.getChild("id")
        val htmlFile = items.getChild("htmlFile")

        elementTitle.setEndTextElementListener {
            // Resolves a full resource name to its id; getIdentifier returns 0 when no resource
            // has that name.
            item.titleID = resources.getIdentifier(it, null, baseContext.packageName)
        }

        elementId.setEndTextElementListener { item.id = it }

        htmlFile.setEndTextElementListener { item.helpFileName = it }

        try {
            resources.openRawResource(R.raw.help_listitems).use { stream ->
                Xml.parse(stream, Xml.Encoding.UTF_8, root.contentHandler)
            }
        } catch (e: Exception) {
            // Any I/O or parse error is rethrown unchecked, so it leaves the lazy initializer and
            // reaches whoever first reads helpItems.
            throw RuntimeException(e)
        }

        // The door and alarm-box rows, then the FAQ row, are appended after all XML rows, so they
        // come last in that order.
        if (OEMMoudle.instance().isEnableDoorAlarm) {
            resultItems.add(HelpListItem("8", R.string.mian_menu_door, "help_Door.html"))
            resultItems.add(HelpListItem("9", R.string.fun_alarm_box, "help_Alarm.html"))
        }

        resultItems.add(HelpListItem("10", R.string.faq_text, "help_FAQ.html"))

        if (!OEMMoudle.instance().isNeedCloudAccount) {
            //移除云服务相关帮助菜单
            val tempList = mutableListOf<HelpListItem>()
            for (info in resultItems) {
                if (info.id == "-3" || info.id == "-4") {
                    tempList.add(info)
                }
            }
            // removeAll matches by data-class equality. For example, without a cloud account both
            // -3 and -4 rows are dropped, and the cloud-storage check afterwards finds no -3 row
            // left.
            resultItems.removeAll(tempList)
        }
        if (!OEMMoudle.instance().isNeedCloudStorage) {
            //移除云存储帮助菜单
            val tempList = mutableListOf<HelpListItem>()
            for (info in resultItems) {
                if (info.id == "-3") {
                    tempList.add(info)
                }
            }
            resultItems.removeAll(tempList)
        }

        //定制版本移除 -2 帮助菜单
        val tempList = mutableListOf<HelpListItem>()
        for (info in resultItems) {
            // Drops the -2 row only for custom versions, and the flag is read again for each row.
            if (info.id == "-2" && OEMMoudle.instance().isCustomVersion) {
                tempList.add(info)
            }
        }
        resultItems.removeAll(tempList)

        return resultItems
    }
}
