/*
 * Shows the about screen: it fills in the app's version label, wires the add-widget button only
 * when the launcher can pin widgets, and wires the privacy-policy button. The privacyDialog field
 * is shared with PrivacyPolicyClickListener and PrivacyDialogDismissListener. The click listener
 * creates and shows a dialog only while the field is null, and the dismiss listener clears it, so
 * repeated taps never stack dialogs.
 */
package app.callback;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Locale;

import jp.co.gartalio.githubcontributions.R;

/**
 * アプリ情報フラグメント
 */
public final class AboutFragment extends Fragment {

	/**
	 * Request code for the pin-widget PendingIntent that AddWidgetClickListener builds.
	 */
	public static final int REQUEST_CODE_PIN_WIDGET = 0;

	/**
	 * ダイアログ表示状態保持用変数(非nullの時ダイアログ表示中)
	 */
	public ConfirmDialogFragment privacyDialog;

	/*
      ////////////////////////////////////////////////////////////////////////////////
      // 共通UI制御
      ////////////////////////////////////////////////////////////////////////////////
     */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
	                               @Nullable ViewGroup container,
	                               @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_about, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		//バージョン情報表示
		Context context = requireContext();
		String versionName;
		// If the package lookup fails, the version falls back to an empty string, so the format
		// string still gets its argument.
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			String message = "Utils#getVersionName exception:" + e.getMessage();
			versionName = "";
		}
		((TextView) view.findViewById(R.id.version)).setText(
				String.format(
						Locale.getDefault(),
						getString(R.string.label_version),
						versionName
				)
		);
		//ウィジェット追加
		TextView addWidget = view.findViewById(R.id.button_add_widget);
		// The SDK check comes first and && short-circuits, so isRequestPinAppWidgetSupported (API
		// 26+) is never called on older systems. INVISIBLE hides the button but keeps its layout
		// space.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				&& AppWidgetManager.getInstance(getContext()).isRequestPinAppWidgetSupported()) {
			addWidget.setOnClickListener(new AddWidgetClickListener(this));
		} else {
			addWidget.setVisibility(View.INVISIBLE);
		}
		//プライバシーポリシー参照
		view.<TextView>findViewById(R.id.button_privacy_policy)
				.setOnClickListener(new PrivacyPolicyClickListener(this));
	}
}
