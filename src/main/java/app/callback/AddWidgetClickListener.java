/*
 * Asks the launcher to pin the app's MainWidgetProvider widget, attaching a broadcast
 * PendingIntent with a custom action that the system sends once the widget is pinned.
 */
package app.callback;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import jp.co.gartalio.githubcontributions.MainWidgetProvider;

public final class AddWidgetClickListener implements View.OnClickListener {

	public final AboutFragment fragment;

	public AddWidgetClickListener(AboutFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {

		final Intent intent = new Intent("jp.co.gartalio.githubcontributions.ADD_CALLBACK");
		// With the fixed request code and FLAG_UPDATE_CURRENT, repeated taps reuse one matching
		// PendingIntent instead of creating a new one each time.
		final PendingIntent pinned = PendingIntent.getBroadcast(
				fragment.requireContext(),
				AboutFragment.REQUEST_CODE_PIN_WIDGET,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT
		);
		final ComponentName componentName = new ComponentName(
				fragment.requireContext(),
				MainWidgetProvider.class
		);
		AppWidgetManager.getInstance(fragment.getContext()).requestPinAppWidget(componentName, null, pinned);
	}
}
