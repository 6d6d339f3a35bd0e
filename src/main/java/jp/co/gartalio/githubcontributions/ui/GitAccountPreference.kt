/*
 * A preference row that shows the account as its summary and places a red alert icon to the right
 * of the title. On each bind, the icon already tagged in the row is reused, or a new one is
 * created and added. The icon is shown when the summary is empty. setAlertVisible needs at least
 * one bind first.
 */
package jp.co.gartalio.githubcontributions.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import jp.co.gartalio.githubcontributions.R

class GitAccountPreference : Preference {

    /**
     * Assigned only in onBindViewHolder. Calling setAlertVisible before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var alertIcon: ImageView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
        : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val titleView = holder.findViewById(android.R.id.title) as TextView
        try {
            // The title is assumed to sit directly inside a RelativeLayout. If it does not, the
            // exception is swallowed, and neither the icon nor its visibility is updated.
            val layout = titleView.parent as RelativeLayout
            // A row bound before keeps the icon it was given, found by its tag.
            val shown: ImageView? = layout.findViewWithTag("alertIcon")
            alertIcon = shown ?: ImageView(context).apply {
                setImageResource(R.drawable.ic_alert)
                setColorFilter(Color.RED)
                tag = "alertIcon"
            }
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.END_OF, android.R.id.title)
            // Converts 8dp to pixels, rounding to the nearest whole pixel. At a density of 2.0,
            // 16.5 truncates to 16.
            params.leftMargin = (8 * context.resources.displayMetrics.density + 0.5).toInt()
            // The layout params are built on every bind but are used only when a new icon is
            // added.
            if (shown == null) layout.addView(alertIcon, params)

            // The alert shows whenever no summary text is set, for example before setAccount has
            // been called.
            setAlertVisible(summary.isEmpty())
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the account as the summary.
     */
    fun setAccount(account: String) {
        summary = account
    }

    fun setAlertVisible(visible: Boolean) {
        alertIcon.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
