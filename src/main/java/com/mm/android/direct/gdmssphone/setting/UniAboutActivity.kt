package com.mm.android.direct.gdmssphone.setting

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cloud.nosaas.oem.OEMMoudle
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity
import com.mm.android.direct.gdmssphoneLite.BuildConfig
import com.mm.android.direct.gdmssphoneLite.R
import com.mm.android.direct.gdmssphoneLite.WebViewActivity
import com.mm.android.direct.more.UserExperienceActivity as UniUserExperienceActivity
import kotlinx.android.synthetic.main.about.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import java.util.Locale

class UniAboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be inflated before setupViews runs, because the synthetic view
        // properties it reads (title_center, declare, version and the rest) are looked up in this
        // layout and would not be found otherwise.
        setContentView(R.layout.about)
        this.setupViews()
    }

    private fun setupViews() {
        val mTitleCenter = title_center
        mTitleCenter.setText(R.string.help_title_about)
        val mTitleLeft = title_left_image
        // Back closes the screen with the backward slide animations; every row that opens a page
        // uses activity_right/activity_left instead.
        mTitleLeft.onClick {
            finish()
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back)
        }
        mTitleLeft.setBackgroundResource(R.drawable.title_btn_back)

        val mDeclare = declare
        mDeclare.onClick {
            // Only the language code is compared, so any Chinese locale, whatever its region, gets
            // html-zh; every other language gets html-en.
            val mURLPrifix: String = if (Locale.getDefault().language == "zh") {
                "file:///android_asset/help/html-zh/"
            } else {
                "file:///android_asset/help/html-en/"
            }
            var mURL = mURLPrifix
            mURL += "help_declare.html"
            // title_center is passed as an Int string resource id, not as text.
            startActivity<WebViewActivity>("URL" to mURL, "title_center" to R.string.help_declare)
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
        }

        val mUserQuestionnaire = user_experience
        // The row is hidden for custom versions, but its click listener is attached in both cases.
        if (OEMMoudle.instance().isCustomVersion) {
            mUserQuestionnaire.visibility = View.GONE
        } else {
            mUserQuestionnaire.visibility = View.VISIBLE
        }
        mUserQuestionnaire.onClick {
            startActivity<UniUserExperienceActivity>()
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
        }

        val mUserProtectGuide: RelativeLayout = user_protect_guide
        mUserProtectGuide.onClick {
            val mURLPrifix = if (BuildConfig.Mode == "EasyViewerLite" || BuildConfig.Mode == "EasyViewerPlus") {
                "file:///android_asset/declare_lite/"
            } else {
                "file:///android_asset/declare/"
            }
            var mURL: String = mURLPrifix
            if (Locale.getDefault().language == "zh") {
                mURL += "Data_Protection_Guideline_CN.html"
            } else {
                mURL += "Data_Protection_Guideline.html"
            }
            startActivity<WebViewActivity>("URL" to mURL, "title_center" to R.string.user_protect_guide)
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
        }

        val mVersionTV: TextView = version
        // Flags 0 request only the basic package info, which is enough to read versionName for
        // this app's own package.
        val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        var mVersionTVStr = getString(R.string.help_version_code);
        val sp: SharedPreferences =
            this.getSharedPreferences("dss_config", Context.MODE_PRIVATE);    //私有数据
        // The key defaults to false when absent. When true, "V" sits between the label and the
        // version name (label + "V" + versionName); otherwise the version follows the label
        // directly.
        val openLog = sp.getBoolean("openLog", false);
        if (openLog) {
            mVersionTVStr += "V"
            mVersionTV.text = mVersionTVStr + packageInfo.versionName
        } else {
            mVersionTVStr += ""
            mVersionTV.text = mVersionTVStr + packageInfo.versionName
        }
        val mLogEnterIV: ImageView = log_enter
        // The "Pad" and "Plus" modes, and any mode not listed here, all get about_icon_base_plus.
        when (BuildConfig.Mode) {
            "Pad" -> {
                mLogEnterIV.setBackgroundResource(R.drawable.about_icon_base_plus)
            }
            "Lite" -> {

                mLogEnterIV.setBackgroundResource(R.drawable.about_icon_base_lite)
            }
            "Plus" -> {

                mLogEnterIV.setBackgroundResource(R.drawable.about_icon_base_plus)
            }
            "EasyViewerLite" -> {
                mLogEnterIV.setBackgroundResource(R.drawable.about_icon_oversea_lite)
            }
            "EasyViewerPlus" -> {
                mLogEnterIV.setBackgroundResource(R.drawable.about_icon_oversea_plus)
            }
            else -> mLogEnterIV.setBackgroundResource(R.drawable.about_icon_base_plus)
        }
        mLogEnterIV.onClick { }

        val mNewFunIntroduction: RelativeLayout = new_fun_introduction
        // This row is always hidden and gets no click handler.
        mNewFunIntroduction.visibility = View.GONE

        val mPrivacyPolicy: RelativeLayout = privacy_policy
        mPrivacyPolicy.onClick {
            val mURLPrifix = if ((BuildConfig.Mode == "EasyViewerLite") || (BuildConfig.Mode == "EasyViewerPlus")) {
                "file:///android_asset/declare_lite/"
            } else {
                if (BuildConfig.Mode == "Lite") {
                    "file:///android_asset/declare_lite/"
                } else {
                    "file:///android_asset/declare/"
                }
            }
            var mURL: String = mURLPrifix
            if (Locale.getDefault().language == "zh") {
                mURL += "DMSS_Privacy_Policy_CN.html"
            } else {
                mURL += "DMSS_Privacy_Policy.html"
            }
            startActivity<WebViewActivity>("URL" to mURL, "title_center" to R.string.private_policy)
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
        }

        // In Lite mode the row and its divider line are both hidden, while the listener below is
        // still attached to the hidden row.
        if (BuildConfig.Mode == "Lite"){
            val mRegistrationAgreement: RelativeLayout = registration_agreement
            mRegistrationAgreement.visibility = View.GONE
            val mRegistrationAgreementLine: View = registration_agreement_line
            mRegistrationAgreementLine.visibility = View.GONE
        }
        val mRegistrationAgreement: RelativeLayout = registration_agreement
        mRegistrationAgreement.onClick {
            // "Lite" is not checked here, so outside the EasyViewer modes this document always
            // comes from the declare folder.
            var mURLPrifix =
                if (BuildConfig.Mode == "EasyViewerLite" || BuildConfig.Mode == "EasyViewerPlus") {
                    "file:///android_asset/declare_lite/"
                } else {
                    "file:///android_asset/declare/"
                }
            var mURL: String = mURLPrifix
            if (Locale.getDefault().language == "zh") {
                mURL += "DMSS_Registration_Agreement_CN.html"
            } else {
                mURL += "DMSS_Registration_Agreement.html"
            }
            startActivity<WebViewActivity>("URL" to mURL, "title_center" to R.string.register_policy)
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left)
        }
    }
}
