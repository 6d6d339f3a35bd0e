/*
 * Builds the settings screen from R.xml.fragment_setting and registers this fragment as the click
 * or change listener of the preferences it finds there. Clicking the account preference opens a
 * dialog with a single-line username field. Clicking the mark color preference opens a color
 * picker, seeded from stored HSV and direction values, paired with a direction list. OK in those
 * dialogs is handled by AccountSaveListener or ColorPickedListener, each given this fragment.
 * Changes to dark mode, background alpha or background margin broadcast a SETTING_UPDATE action
 * addressed to MainWidgetProvider. onCreatePreferences must run first, since only it attaches the
 * listeners.
 */
package app.callback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;

import java.util.Objects;

import app.contributions.ui.DirectionAdapter;
import jp.co.gartalio.githubcontributions.MainWidgetProvider;
import jp.co.gartalio.githubcontributions.R;
import jp.co.gartalio.githubcontributions.ui.GitAccountPreference;
import jp.co.gartalio.githubcontributions.ui.PlanetColorPreference;
import jp.co.gartalio.planetcolorpicker.ColorPickerView;

public final class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public static final int INITIAL_VALUE = 0;

    /**
     * Dispatches on the clicked preference's key, compared against resource strings on each call;
     * keys other than account and mark color open nothing.
     */
    @SuppressLint("InflateParams")
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        String KEY_ACCOUNT = getString(R.string.key_account);
        if (Objects.equals(key, KEY_ACCOUNT)) {

            Context context = requireContext();
            GitAccountPreference accountPreference = (GitAccountPreference) preference;
            // FrameLayout to wrap dialog
            FrameLayout frame = new FrameLayout(context);
            // dip to pixel, rounded
            int horizontalMargin = (int) (context.getResources().getDisplayMetrics().density * 16 + 0.5);
            // Casting truncates, so adding 0.5 rounds to the nearest pixel: at density 2.625 the
            // horizontal margin is 42 px and the vertical 31.5 + 0.5 truncates to 32 px.
            int verticalMargin = (int) (context.getResources().getDisplayMetrics().density * 12 + 0.5);
            frame.setPadding(horizontalMargin, verticalMargin, horizontalMargin, 0);

            // Edit text to enter user name
            EditText editText = new EditText(context);
            // set default user name
            editText.setText(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(context.getString(R.string.key_account), ""));

            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            editText.setHint(R.string.hint_enter_username);
            editText.setHintTextColor(ContextCompat.getColor(context, R.color.gray_400));
            editText.setMaxLines(1);
            editText.setSingleLine();
            // Places the cursor after the prefilled name so typing appends to it; with no stored
            // name the cursor sits at 0.
            editText.setSelection(editText.getText().length());
            editText.requestFocus();
            frame.addView(editText, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));


            // Saving is delegated to AccountSaveListener with the field, preference, context and
            // this fragment; cancel has no listener, so it only dismisses.
            AlertDialog dialog = new AlertDialog.Builder(context, android.R.style.ThemeOverlay_Material_Dialog)
                    .setTitle(R.string.setting_account)
                    .setView(frame)
                    .setPositiveButton(android.R.string.ok, new AccountSaveListener(editText, accountPreference, context, this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            Window window = dialog.getWindow();
            if (window != null) {
                window.setDimAmount(0.3f);
            }
            dialog.show();
            // Setting the layout after show() widens the account dialog to the full screen width.
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        } else {
            String KEY_MARK_COLOR = getString(R.string.key_mark_color);
            if (Objects.equals(key, KEY_MARK_COLOR)) {

                Context context = requireContext();
                // stored mark color as hue, saturation and brightness
                float[] hsv = new float[3];
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // When nothing is stored, the color falls back to hue 120 (green in HSV), full
                // saturation and half brightness.
                hsv[0] = preferences.getFloat("jp.co.gartalio.githubcontributions.BACKGROUND_HUE", 120.0f);
                hsv[1] = preferences.getFloat("jp.co.gartalio.githubcontributions.BACKGROUND_SATURATION", 1.0f);
                hsv[2] = preferences.getFloat("jp.co.gartalio.githubcontributions.BACKGROUND_BRIGHT", 0.5f);
                int colorDirection = PreferenceManager.getDefaultSharedPreferences(context)
                        .getInt(context.getString(R.string.key_color_direction), 0);

                LayoutInflater inflater = LayoutInflater.from(context);
                @SuppressLint("InflateParams")
                View view = inflater.inflate(R.layout.view_color_picker, null);

                ColorPickerView colorPickerView = view.findViewById(R.id.color_picker_view);
                // The first setHsv passes no listener so the picker holds the stored color before
                // the adapter is built from getCurrentColor().
                colorPickerView.setHsv(hsv, null);

                ListView listView = view.findViewById(R.id.list);
                DirectionAdapter adapter = new DirectionAdapter(context, colorPickerView.getCurrentColor(), colorDirection);
                listView.setAdapter(adapter);
                // Setting the same HSV again attaches PickerChangeListener, which links later
                // picker changes to the direction adapter; doing this before the adapter existed
                // would leave the listener nothing to update.
                colorPickerView.setHsv(hsv, new PickerChangeListener(adapter, colorPickerView));

                // ColorPickedListener receives the picker, the adapter and this fragment, so the
                // picked color and the chosen direction are both available to it on OK.
                AlertDialog dialog = new AlertDialog.Builder(context, android.R.style.ThemeOverlay_Material_Dialog)
                        .setView(view)
                        .setPositiveButton(android.R.string.ok, new ColorPickedListener(colorPickerView, context, adapter, this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();

                Window window = dialog.getWindow();
                if (window != null) {
                    window.setDimAmount(0.3f);
                }
                // No setLayout follows here, so the picker dialog keeps its default width.
                dialog.show();
            }
        }

        // Returning true marks every click as handled, including those on keys that opened
        // nothing.
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Every registered change triggers the same broadcast; returning true lets the preference
        // store newValue.
        sendRequestUpdate("jp.co.gartalio.githubcontributions.SETTING_UPDATE");
        return true;
    }

    /**
     * Naming the component makes the intent explicit, so only MainWidgetProvider in this package
     * receives it; requireContext() throws if the fragment is detached.
     */
    public final void sendRequestUpdate(String action) {
        Intent updateIntent = new Intent(action);
        updateIntent.setComponent(new ComponentName(requireContext().getPackageName(), MainWidgetProvider.class.getName()));
        requireContext().sendBroadcast(updateIntent);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        PreferenceManager preferenceManager = getPreferenceManager();
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        Context context = getContext();
        PreferenceScreen oldScreen = getPreferenceScreen();
        // inflate R.xml.fragment_setting into the current screen; its root element must be a
        // screen.
        PreferenceScreen newScreen = preferenceManager.inflateFromResource(context, R.xml.fragment_setting, oldScreen);
        // install the inflated screen if it differs from the current one
        setPreferenceScreen(newScreen);

        String key_account = getString(R.string.key_account);
        Preference accountPreference = findPreference(key_account);
        // Every lookup is null-checked, so a key absent from the XML is simply skipped.
        if (accountPreference != null) {
            Context context2 = requireContext();
            String accountUserName = PreferenceManager.getDefaultSharedPreferences(context2)
                    .getString(context2.getString(R.string.key_account), "");
            // The summary shows the stored username, or nothing when none is stored.
            accountPreference.setSummary(accountUserName);
            accountPreference.setOnPreferenceClickListener(this);
        }

        String markColor = getString(R.string.key_mark_color);
        PlanetColorPreference markColorPreference = findPreference(markColor);
        if (markColorPreference != null) {
            markColorPreference.setOnPreferenceClickListener(this);
        }

        String key_dark_mode = getString(R.string.key_dark_mode);
        CheckBoxPreference darkModePreference = findPreference(key_dark_mode);
        if (darkModePreference != null) {
            darkModePreference.setOnPreferenceChangeListener(this);
        }

        String backgroundAlphaKey = getString(R.string.key_background_alpha);
        SeekBarPreference backgroundAlphaPreference = findPreference(backgroundAlphaKey);
        if (backgroundAlphaPreference != null) {
            // Showing the value lets the user read the exact number next to the slider.
            backgroundAlphaPreference.setShowSeekBarValue(true);
            backgroundAlphaPreference.setOnPreferenceChangeListener(this);
        }

        String backgroundMarginKey = getString(R.string.key_background_margin);
        SeekBarPreference backgroundMarginPreference = findPreference(backgroundMarginKey);
        if (backgroundMarginPreference != null) {
            backgroundMarginPreference.setShowSeekBarValue(true);
            backgroundMarginPreference.setOnPreferenceChangeListener(this);
        }
    }
}
