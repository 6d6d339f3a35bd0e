/*
 * A checkbox preference that, on each bind, sets the title text to 15sp and adds 8dp of end
 * padding to the widget container. That container is found by its position in the row's view tree,
 * not by an id.
 */
package jp.co.gartalio.githubcontributions.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceViewHolder

class GitCheckBoxPreference : CheckBoxPreference {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
        : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Converts 8dp to pixels, rounded to the nearest whole pixel.
        val p8 = (8 * context.resources.displayMetrics.density + 0.5).toInt()

        val titleView = holder.findViewById(android.R.id.title) as TextView
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        try {
            // The title's grandparent is assumed to be the row's LinearLayout, with a LinearLayout
            // as its third child (index 2). Any other structure throws, and the exception is
            // swallowed, so only the text size change takes effect.
            val relative = titleView.parent.parent
            val linearWidget = relative as LinearLayout
            val linearSwitch = linearWidget.getChildAt(2) as LinearLayout
            linearSwitch.setPadding(0, 0, p8, 0)
        } catch (e: Exception) {
        }
    }
}
