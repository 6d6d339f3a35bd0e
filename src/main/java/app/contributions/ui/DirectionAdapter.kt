/*
 * A two-row list adapter for choosing which way a color gradient runs. Each row shows four icons
 * tinted from the same base color at different strengths, plus a radio button that is checked when
 * the row's position equals selectedIndex. Views are inflated once and then reused through a
 * ViewHolder kept in the view's tag. color and selectedIndex are mutable fields, so a change to
 * them shows up the next time getView binds a row. Each bind also hands the position and this
 * adapter to LevelClickListener.
 */
package app.contributions.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RadioButton
import jp.co.gartalio.githubcontributions.R

internal class DirectionAdapter(val context: Context, @JvmField var color: Int, @JvmField var selectedIndex: Int)
    : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var view = convertView
        val holder: ViewHolder

        // A view is inflated only when no recycled one is passed in; otherwise the holder stored
        // in its tag is reused.
        if (view === null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.view_color_preference_with_radio, parent, false)
            holder = ViewHolder()
            // inflate returns a non-null view, so the assertion only narrows the type for the
            // holder field.
            holder.rootView = view!!
            holder.radioButton = view.findViewById(R.id.adapter_radio) as RadioButton
            holder.label1 = view.findViewById(R.id.label_1) as ImageView
            holder.label2 = view.findViewById(R.id.label_2) as ImageView
            holder.label3 = view.findViewById(R.id.label_3) as ImageView
            holder.label4 = view.findViewById(R.id.label_4) as ImageView

            // The holder is kept in the tag so that recycled rows skip the findViewById lookups.
            view.setTag(holder)
        } else {
            holder = view.getTag() as ViewHolder
        }

        // Row 0 tints the icons at levels 1, 2, 3, 4 from first to last, which runs from pale to
        // the full color. Every other position reverses this to 4, 3, 2, 1.
        holder.label1
                ?.setCustomColorFilter(color,
                        if (position == 0) 1 else 5 - 1)
        holder.label2
                ?.setCustomColorFilter(color,
                        if (position == 0) 2 else 5 - 2)
        holder.label3
                ?.setCustomColorFilter(color,
                        if (position == 0) 3 else 5 - 3)
        holder.label4
                ?.setCustomColorFilter(color,
                        if (position == 0) 4 else 5 - 4)
        holder.radioButton
                ?.setChecked(position == selectedIndex)

        // The listener is replaced on every bind, so a recycled row reports its current position
        // rather than the position it was first bound to.
        holder.rootView?.setOnClickListener(LevelClickListener(position, this))

        return view
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        // 通常の向きと逆向きの2通り
        return 2
    }

    // levelが小さいほど白に近い色になる(4で元の色)
    private fun ImageView.setCustomColorFilter(color: Int, level: Int) {
        // Each channel is moved from white toward the base color by level/4. For example, a
        // channel of 64 at level 1 gives 255 - (191 / 4 * 1 = 47.75, truncated to 47) = 208. Level
        // 4 gives back 64. The base color's alpha is dropped, because Color.rgb produces an opaque
        // color.
        val red = 255 - ((255 - (color shr 16 and 0xff)) / 4f * level).toInt()
        val green = 255 - ((255 - (color shr 8 and 0xff)) / 4f * level).toInt()
        val blue = 255 - ((255 - (color and 0xff)) / 4f * level).toInt()
        setColorFilter(Color.rgb(red, green, blue))
    }

    /**
     * Holds the views found in one inflated row. Every field is assigned when the row is inflated,
     * so the null checks in getView only matter if a lookup found nothing.
     */
    private class ViewHolder {

        /**
         * ルートView
         */
        var rootView: View? = null

        /**
         * 選択ボタンのRadioButton
         */
        var radioButton: RadioButton? = null

        /**
         * 1つ目の色付きアイコン
         */
        var label1: ImageView? = null
        /**
         * 2つ目の色付きアイコン
         */
        var label2: ImageView? = null
        /**
         * 3つ目の色付きアイコン
         */
        var label3: ImageView? = null
        /**
         * 4つ目の色付きアイコン
         */
        var label4: ImageView? = null
    }
}
