// Replacement for what the kotlinx.android.synthetic Gradle plugin (not served, and gone from
// Kotlin since 1.8) generates for layout "about": one property per view id of the layout, typed as
// its view, found in the activity's views.
package kotlinx.android.synthetic.main.about

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.mm.android.direct.gdmssphoneLite.R

inline val Activity.title_left_image: ImageView
    get() = findViewById<View>(R.id.title_left_image) as ImageView

inline val Activity.title_center: TextView
    get() = findViewById<View>(R.id.title_center) as TextView

inline val Activity.log_enter: ImageView
    get() = findViewById<View>(R.id.log_enter) as ImageView

inline val Activity.version: TextView
    get() = findViewById<View>(R.id.version) as TextView

inline val Activity.declare: RelativeLayout
    get() = findViewById<View>(R.id.declare) as RelativeLayout

inline val Activity.user_experience: RelativeLayout
    get() = findViewById<View>(R.id.user_experience) as RelativeLayout

inline val Activity.user_protect_guide: RelativeLayout
    get() = findViewById<View>(R.id.user_protect_guide) as RelativeLayout

inline val Activity.new_fun_introduction: RelativeLayout
    get() = findViewById<View>(R.id.new_fun_introduction) as RelativeLayout

inline val Activity.privacy_policy: RelativeLayout
    get() = findViewById<View>(R.id.privacy_policy) as RelativeLayout

inline val Activity.registration_agreement: RelativeLayout
    get() = findViewById<View>(R.id.registration_agreement) as RelativeLayout

inline val Activity.registration_agreement_line: View
    get() = findViewById<View>(R.id.registration_agreement_line) as View
