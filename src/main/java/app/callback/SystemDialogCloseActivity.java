/*
 * Base activity that finishes itself whenever the system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS.
 * The receiver is registered in onCreate, after super.onCreate. In onDestroy it is unregistered
 * and the field is set to null before super.onDestroy, so a registered receiver does not outlive
 * the activity.
 */
package app.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class SystemDialogCloseActivity extends AppCompatActivity {

	public SystemDialogReceiver systemDialogReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		systemDialogReceiver = new SystemDialogReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(systemDialogReceiver, filter);
	}

	@Override
	public void onDestroy() {

		// The null check skips unregistering when no receiver was registered, which would
		// otherwise throw IllegalArgumentException.
		if (systemDialogReceiver != null) {
			unregisterReceiver(systemDialogReceiver);
			systemDialogReceiver = null;
		}
		super.onDestroy();
	}

	public final class SystemDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
