/*
 * Handles the accept button of MainFragment's privacy-policy dialog. It clears the owner's
 * privacyDialog marker, stores acceptance in default shared preferences, dismisses the dialog and
 * then asks the owner to show an ad.
 */
package app.callback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import jp.co.gartalio.githubcontributions.R;

public final class AcceptPrivacyPolicyListener implements DialogInterface.OnClickListener {

	/**
	 * 参照元のフラグメント
	 */
	public final MainFragment owner;
	/**
	 * プライバシーポリシー同意ダイアログ本体
	 */
	public final ConfirmDialogFragment dialog;

	public AcceptPrivacyPolicyListener(MainFragment owner, ConfirmDialogFragment dialog) {

		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {

		owner.privacyDialog = null;

		Context context = dialog.getContext();
		// getContext() is null once the dialog fragment is detached. In that case acceptance is
		// not stored, but the dialog is still dismissed and showAd still runs.
		if (context != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Writes only when the flag is not already true, so repeated accepts do no extra edit.
			if (!preferences.getBoolean(context.getString(R.string.key_is_privacy_policy_accepted), false)) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean(context.getString(R.string.key_is_privacy_policy_accepted), true);
				edit.apply();
			}
		}

		dialogInterface.dismiss();
		owner.showAd();
	}
}
