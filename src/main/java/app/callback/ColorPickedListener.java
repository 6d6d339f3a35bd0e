/*
 * Commits the color dialog's choices. It saves the picker's HSV as three floats and the adapter's
 * selected direction as an int, refreshes the mark-color preference with the packed color and
 * direction, then has SettingsFragment send a setting-update request. The two writes use separate
 * editors on the same preferences, and each is applied on its own.
 */
package app.callback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import app.contributions.ui.DirectionAdapter;
import jp.co.gartalio.githubcontributions.R;
import jp.co.gartalio.githubcontributions.ui.PlanetColorPreference;
import jp.co.gartalio.planetcolorpicker.ColorPickerView;

public final class ColorPickedListener implements DialogInterface.OnClickListener {

	/**
	 * カラーピッカー本体
	 */
	public final ColorPickerView picker;
	/**
	 * コンテキスト
	 */
	public final Context context;
	/**
	 * アダプター
	 */
	public final DirectionAdapter adapter;
	/**
	 * 参照元のフラグメント
	 */
	public final SettingsFragment fragment;

	public ColorPickedListener(ColorPickerView picker, Context context, DirectionAdapter adapter, SettingsFragment fragment) {

		this.picker = picker;
		this.context = context;
		this.adapter = adapter;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// hsv is hue, saturation, value in the order android.graphics.Color uses. For example,
		// {120f, 1f, 1f} is stored as those three floats and HSVToColor turns it into 0xFF00FF00.
		float[] hsv = picker.getCurrentHsv();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putFloat("jp.co.gartalio.githubcontributions.BACKGROUND_HUE", hsv[0]);
		editor.putFloat("jp.co.gartalio.githubcontributions.BACKGROUND_SATURATION", hsv[1]);
		editor.putFloat("jp.co.gartalio.githubcontributions.BACKGROUND_BRIGHT", hsv[2]);
		editor.apply();

		int direction = adapter.selectedIndex;
		SharedPreferences.Editor directionEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		directionEditor.putInt(context.getString(R.string.key_color_direction), direction);
		directionEditor.apply();

		PlanetColorPreference preference = fragment.findPreference(fragment.getString(R.string.key_mark_color));
		// findPreference returns null when the key is not on the current screen. In that case the
		// stored values and the update request still go ahead.
		if (preference != null) {
			preference.setColors(Color.HSVToColor(hsv), direction);
		}
		//設定更新を通知
		fragment.sendRequestUpdate("jp.co.gartalio.githubcontributions.SETTING_UPDATE");
	}
}
