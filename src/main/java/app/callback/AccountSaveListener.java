/*
 * Saves the account name typed in the dialog when its button is pressed. It updates the
 * preference's shown account and alert, stores the name under the account key in default shared
 * preferences with apply(), and then has SettingsFragment send a data-update request so the data
 * is refreshed for the new account.
 */
package app.callback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import jp.co.gartalio.githubcontributions.R;
import jp.co.gartalio.githubcontributions.ui.GitAccountPreference;

public final class AccountSaveListener implements DialogInterface.OnClickListener {

	/**
	 * アカウント名入力に使ってるEditText
	 */
	public final EditText editText;
	/**
	 * 入力対象のアカウントプリファレンス
	 */
	public final GitAccountPreference accountPreference;
	/**
	 * 設定値保存用のコンテキスト
	 */
	public final Context context;
	/**
	 * 参照元のフラグメント
	 */
	public final SettingsFragment fragment;

	public AccountSaveListener(EditText editText,
	                    GitAccountPreference accountPreference,
	                    Context context,
	                    SettingsFragment fragment) {

		this.editText = editText;
		this.accountPreference = accountPreference;
		this.context = context;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		String account = editText.getText().toString();
		accountPreference.setAccount(account);
		// Only an empty string turns the alert on; any non-empty text, even spaces, turns it off.
		accountPreference.setAlertVisible(account.length() == 0);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(context.getString(R.string.key_account), account);
		editor.apply();
		//データ更新を通知
		fragment.sendRequestUpdate("jp.co.gartalio.githubcontributions.DATA_UPDATE");
	}
}
