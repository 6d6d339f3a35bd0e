/*
 * Close button of the about screen's privacy dialog. It clears AboutFragment.privacyDialog before
 * dismissing, so the next tap can open a fresh dialog.
 */
package app.callback;

import android.content.DialogInterface;

public final class PrivacyDialogDismissListener implements DialogInterface.OnClickListener {

	public final AboutFragment fragment;

	public PrivacyDialogDismissListener(AboutFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		fragment.privacyDialog = null;
		dialog.dismiss();
	}
}
