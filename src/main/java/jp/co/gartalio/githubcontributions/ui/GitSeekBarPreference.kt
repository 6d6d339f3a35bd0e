/*
 * A seek bar preference that, on each bind, sets the title to 15sp with 12dp of top padding. It
 * also pads the first child of a container that is found by its position in the row's view tree.
 */
package jp.co.gartalio.githubcontributions.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import androidx.preference.SeekBarPreference

class GitSeekBarPreference : SeekBarPreference {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
        : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Converts 12dp and 8dp to pixels, each rounded to the nearest whole pixel.
        val p12 = (12 * context.resources.displayMetrics.density + 0.5).toInt()
        val p8 = (8 * context.resources.displayMetrics.density + 0.5).toInt()

        val titleView = holder.findViewById(android.R.id.title) as TextView
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // This sets all four title paddings, so any left, right or bottom padding from the layout
        // is replaced with 0.
        titleView.setPadding(0, p12, 0, 0)
        try {
            // The title's grandparent is assumed to be a LinearLayout whose second child (index 1)
            // is a LinearLayout. That child's first view gets the padding. If the layout differs,
            // the exception is swallowed and the title changes still apply.
            val relative = titleView.parent.parent
            val linearWidget = relative as LinearLayout
            val linearSwitch = linearWidget.getChildAt(1) as LinearLayout
            val counter = linearSwitch.getChildAt(0)
            counter.setPadding(0, p8, p8, p8)
        } catch (e: Exception) {
        }
    }
}
