/*
 * Handles declining MainFragment's privacy-policy dialog. It clears the owner's marker, dismisses
 * the dialog, then finishes the host activity, so the app closes without acceptance being stored.
 */
package app.callback;

import android.content.DialogInterface;

public final class ExitAfterCloseListener implements DialogInterface.OnClickListener {

	/**
	 * 参照元のフラグメント
	 */
	public final MainFragment owner;
	/**
	 * プライバシーポリシー同意ダイアログ本体
	 */
	public final ConfirmDialogFragment dialog;

	public ExitAfterCloseListener(MainFragment owner, ConfirmDialogFragment dialog) {

		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {

		owner.privacyDialog = null;
		dialogInterface.dismiss();
		dialog.requireActivity().finish();
	}
}
