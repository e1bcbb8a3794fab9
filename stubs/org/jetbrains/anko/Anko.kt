// Replacement for the five calls of the Anko library (org.jetbrains.anko, not served) that the
// setting screens make: View.onClick, AdapterView.onItemClick, Context.startActivity with extras,
// and the write-only View.backgroundResource and TextView.textResource properties.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import java.io.Serializable

fun View.onClick(l: (v: View?) -> Unit) {
    setOnClickListener { v -> l(v) }
}

fun AdapterView<*>.onItemClick(l: (p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) -> Unit) {
    setOnItemClickListener { p0, p1, p2, p3 -> l(p0, p1, p2, p3) }
}

/**
 * Starts the activity T with the pairs as its extras.
 */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Char -> intent.putExtra(key, value)
            is Short -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    startActivity(intent)
}

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setBackgroundResource(v)

var TextView.textResource: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setText(v)
