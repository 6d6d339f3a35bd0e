/*
 * Draws a preference row with four color swatches under its title, tinted from stored color
 * settings. On each bind it shrinks the title to 15sp and adds the swatch layout to the title's
 * parent once. It then caches the four swatch views in fields. Mode 0 tints every swatch from the
 * primary color and a stored shade setting; any other mode gives each swatch its own stored color.
 * The two setter methods only reach swatches cached by an earlier bind; before that the fields are
 * null and the calls do nothing.
 */
package jp.co.gartalio.githubcontributions.ui

import prefs.PrefsNames
import colors.ColorFilters
import settings.ColorSettings
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import jp.co.gartalio.githubcontributions.R

class GitColorPreference : Preference {

    /**
     * Set on each bind from the holder's views; they stay null until a bind finds the swatches.
     */
    var swatch1: ImageView? = null
    var swatch2: ImageView? = null
    var swatch3: ImageView? = null
    var swatch4: ImageView? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        val mContext = context
        super.onBindViewHolder(holder)

        // This cast is outside the try, so the row layout must hold a TextView with the title id.
        val titleTextView = holder.findViewById(android.R.id.title) as TextView
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)

        // add the color swatches below the title
        try {
            // A failed cast here is swallowed so the row still binds, but fields not yet
            // reassigned keep the views from an earlier bind.
            val parent = titleTextView.parent as RelativeLayout

            // Only the first bind of a row adds the swatch row, placed under the title through
            // the BELOW rule; a row bound before already holds it.
            if (holder.findViewById(R.id.swatch1) == null) {
                val swatchesView = View.inflate(mContext, R.layout.color_preference_swatches, null)
                val swatchesLayout = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                swatchesLayout.addRule(RelativeLayout.BELOW, android.R.id.title)
                parent.addView(swatchesView, swatchesLayout)
            }

            swatch1 = holder.findViewById(R.id.swatch1) as ImageView
            swatch2 = holder.findViewById(R.id.swatch2) as ImageView
            swatch3 = holder.findViewById(R.id.swatch3) as ImageView
            swatch4 = holder.findViewById(R.id.swatch4) as ImageView

        } catch (_: Exception) {
        }

        val colorMode = ColorSettings.colorMode(mContext)
        // Mode 0 derives all four swatches from a single base color; every other value reads four
        // separate stored colors.
        if (colorMode == 0) {
            val base = Color.HSVToColor(ColorSettings.hsvPrimary(mContext))
            // The shade setting falls back to 0 when the key is absent or the context is null.
            val shade = mContext?.getSharedPreferences(PrefsNames.name(mContext), Context.MODE_PRIVATE)
                ?.getInt(mContext.getString(R.string.act_shades), 0) ?: 0
            setSwatchShades(base, shade)
        } else {
            val primary = Color.HSVToColor(ColorSettings.hsvPrimary(mContext))
            val secondary = Color.HSVToColor(ColorSettings.hsvSecondary(mContext))
            val tertiary = Color.HSVToColor(ColorSettings.hsvTertiary(mContext))
            val quaternary = Color.HSVToColor(ColorSettings.hsvQuaternary(mContext))
            setSwatchColors(primary, secondary, tertiary, quaternary)
        }
    }

    fun setSwatchShades(baseColor: Int, shadeType: Int) {
        // Each swatch passes its position, 1 to 4, as the level argument, so the four swatches
        // show four steps of the same base color.
        swatch1?.setColorFilter(ColorFilters.shadeFilter(baseColor, 1, shadeType, false))
        swatch2?.setColorFilter(ColorFilters.shadeFilter(baseColor, 2, shadeType, false))
        swatch3?.setColorFilter(ColorFilters.shadeFilter(baseColor, 3, shadeType, false))
        swatch4?.setColorFilter(ColorFilters.shadeFilter(baseColor, 4, shadeType, false))
    }

    // colors are applied from the last swatch to the first
    fun setSwatchColors(primary: Int, secondary: Int, tertiary: Int, quaternary: Int) {
        // With this order the primary color tints swatch4 and the quaternary color tints swatch1.
        swatch4?.setColorFilter(primary)
        swatch3?.setColorFilter(secondary)
        swatch2?.setColorFilter(tertiary)
        swatch1?.setColorFilter(quaternary)
    }
}
