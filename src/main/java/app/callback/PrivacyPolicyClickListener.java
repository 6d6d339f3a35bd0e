/*
 * Opens the privacy-policy dialog from the about screen. It passes the policy file name and the
 * close label as arguments, and sets a dismiss listener that resets the fragment's marker.
 */
package app.callback;

import android.os.Bundle;
import android.view.View;

import jp.co.gartalio.githubcontributions.R;

public final class PrivacyPolicyClickListener implements View.OnClickListener {

	/**
	 * 参照元のフラグメント
	 */
	public final AboutFragment fragment;

	public PrivacyPolicyClickListener(AboutFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {

		// A non-null privacyDialog means one is already showing, so further taps do nothing until
		// PrivacyDialogDismissListener clears it.
		if (fragment.privacyDialog == null) {
			fragment.privacyDialog = new PrivacyPolicyDialogFragment();
			Bundle arguments = new Bundle();
			arguments.putString("fileName", fragment.getString(R.string.privacy_file_name));
			arguments.putString("positiveButtonLabel", fragment.getString(R.string.label_general_close));
			fragment.privacyDialog.setArguments(arguments);
			fragment.privacyDialog.positiveListener = new PrivacyDialogDismissListener(fragment);
			fragment.privacyDialog.show(fragment.requireActivity().getSupportFragmentManager(),
					"PrivacyPolicyDialog");
		}
	}
}
