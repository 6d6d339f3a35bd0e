/*
 * Keeps the direction list's preview in step with the color picker. On each HSV change it copies
 * the picker's current color into the adapter and rebinds every row.
 */
package app.callback;

import app.contributions.ui.DirectionAdapter;
import jp.co.gartalio.planetcolorpicker.ColorPickerView;

public final class PickerChangeListener implements ColorPickerView.ColorChangeListener {

	/**
	 * アダプター
	 */
	public final DirectionAdapter adapter;
	/**
	 * 色選択に使うプレートピッカー
	 */
	public final ColorPickerView picker;

	public PickerChangeListener(DirectionAdapter adapter, ColorPickerView picker) {

		this.adapter = adapter;
		this.picker = picker;
	}

	@Override
	public final void onHsvChanged(float[] hsv) {

		adapter.color = picker.getCurrentColor();
		adapter.notifyDataSetChanged();
	}
}
