/*
 * A preference row that previews a background color. It shows a circle tinted with the stored
 * color and four labels in graded tints, ordered by the stored direction. On bind, it adds the
 * preview layout under the title if the row does not already have it, and looks up the label
 * views. It then reads HSV values and the direction from the default SharedPreferences and applies
 * them through setColors. setColors can also be called later with new values. Before the first
 * bind the views are null, and the call does nothing.
 */
package jp.co.gartalio.githubcontributions.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import jp.co.gartalio.githubcontributions.R

class PlanetColorPreference : Preference {

    /**
     * These refer to views in the most recently bound row and are reassigned on each bind.
     */
    private var label1: ImageView? = null
    private var label2: ImageView? = null
    private var label3: ImageView? = null
    private var label4: ImageView? = null
    private var backgroundCircle: ImageView? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Direction 0 gives levels 1, 2, 3, 4 from first to last, and any other value gives 4, 3, 2,
     * 1. The circle always gets the color unchanged.
     */
    fun setColors(color: Int, direction: Int) {
        backgroundCircle?.setColorFilter(color)
        label1?.setCustomColorFilter(color, if (direction == 0) 1 else 5 - 1)
        label2?.setCustomColorFilter(color, if (direction == 0) 2 else 5 - 2)
        label3?.setCustomColorFilter(color, if (direction == 0) 3 else 5 - 3)
        label4?.setCustomColorFilter(color, if (direction == 0) 4 else 5 - 4)
    }

    // levelが小さいほど白に近い色になる(4で元の色)
    private fun ImageView.setCustomColorFilter(color: Int, level: Int) {
        // Same blend as the existing comment describes. For example, a channel of 0 at level 2
        // gives 255 - (255 / 4 * 2 = 127.5, truncated to 127) = 128.
        val red = 255 - ((255 - (color shr 16 and 0xff)) / 4f * level).toInt()
        val green = 255 - ((255 - (color shr 8 and 0xff)) / 4f * level).toInt()
        val blue = 255 - ((255 - (color and 0xff)) / 4f * level).toInt()
        setColorFilter(Color.rgb(red, green, blue))
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        backgroundCircle = holder.findViewById(R.id.background_circle_color) as ImageView

        val titleView = holder.findViewById(android.R.id.title) as TextView
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        try {
            // The title's parent must be a RelativeLayout. Otherwise the exception is swallowed,
            // and the labels keep whatever references they had before.
            val parent = titleView.parent as RelativeLayout
            // A row bound before already holds the preview.
            if (holder.findViewById(R.id.label_1) == null) {
                // The preview is inflated without a parent, so planetParams supplies its layout
                // params when it is added below the title.
                val base = View.inflate(context, R.layout.view_color_preference, null)
                val planetParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
                planetParams.addRule(RelativeLayout.BELOW, android.R.id.title)
                parent.addView(base, planetParams)
            }
            // These are looked up once the preview sits under the title, since the labels come
            // from that layout.
            label1 = holder.findViewById(R.id.label_1) as ImageView
            label2 = holder.findViewById(R.id.label_2) as ImageView
            label3 = holder.findViewById(R.id.label_3) as ImageView
            label4 = holder.findViewById(R.id.label_4) as ImageView
        } catch (e: Exception) {
        }

        // 設定済みの色を取得
        val hsbVal = FloatArray(3)
        if (context == null) {
            // Without a context, the defaults are hue 120, saturation 1 and brightness 0.5, a pure
            // green at half brightness. The same defaults are used when a stored key is missing.
            hsbVal[0] = 120f
            hsbVal[1] = 1f
            hsbVal[2] = 0.5f
        } else {
            val p = PreferenceManager.getDefaultSharedPreferences(context)
            hsbVal[0] = p.getFloat("jp.co.gartalio.githubcontributions.BACKGROUND_HUE", 120f)
            hsbVal[1] = p.getFloat("jp.co.gartalio.githubcontributions.BACKGROUND_SATURATION", 1f)
            hsbVal[2] = p.getFloat("jp.co.gartalio.githubcontributions.BACKGROUND_BRIGHT", 0.5f)
        }
        // The stored values are read as hue, saturation and value, in that order.
        val background = Color.HSVToColor(hsbVal)
        // The direction comes from a key named by a string resource, and defaults to 0, the
        // pale-to-full order.
        val direction = if (context == null) 0
        else PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.key_color_direction), 0)
        // The color is applied only after the label lookups, so that a freshly added preview is
        // tinted on the same bind.
        setColors(background, direction)
    }
}
