/*
 * Base dialog fragment carrying positive and negative button callbacks that callers assign before
 * showing it.
 */
package app.callback;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

public abstract class ConfirmDialogFragment extends DialogFragment {

	public DialogInterface.OnClickListener negativeListener;
	public DialogInterface.OnClickListener positiveListener;
}
