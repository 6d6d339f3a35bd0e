/*
 * Robolectric tests for the settings page. Each test launches the main activity with consent
 * already stored, finds the settings fragment and works its preference rows and dialogs. It then
 * checks the stored preferences, the row views and the last broadcast sent to the widget provider.
 * setUp builds an activity only to have a context for preferences and strings before launch
 * replaces it. tearDown resets the static widget flag that setUp raises, so it does not carry into
 * other tests. Rows are found by mapping each laid-out child back to its preference, since the
 * list holds views only for what is on screen.
 */
package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.ads.AdViewHolder;
import app.contributions.ui.DirectionAdapter;
import jp.co.gartalio.githubcontributions.MainActivity;
import jp.co.gartalio.githubcontributions.MainWidgetProvider;
import jp.co.gartalio.githubcontributions.R;
import jp.co.gartalio.planetcolorpicker.ColorPickerView;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Action names and some preference keys are this prefix plus a suffix, such as DATA_UPDATE or
     * BACKGROUND_HUE.
     */
    private static final String PREFIX = "jp.co.gartalio.githubcontributions.";

    private MainActivity activity;
    private SettingsFragment settings;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        AdViewHolder.adView = null;
        MainWidgetProvider.isLoading = true; // the broadcasts below reach the widget; keep it from fetching
        // Built but not set up. It is only a context for the preference writes below and is
        // replaced by launch.
        activity = Robolectric.buildActivity(MainActivity.class).get();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferences.edit().putBoolean(activity.getString(R.string.key_is_privacy_policy_accepted), true).apply();
    }

    @After
    public void tearDown() {
        MainWidgetProvider.isLoading = false;
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Keeps the last settings fragment found. The assertion fails the test if the page
            // never attached.
            if (fragment instanceof SettingsFragment) settings = (SettingsFragment) fragment;
        }
        assertNotNull(settings);
    }

    private <T extends Preference> T preference(int key) {
        return settings.findPreference(activity.getString(key));
    }

    private View row(int key) {
        RecyclerView list = settings.getListView();
        // Only rows that are currently laid out are children, so a preference scrolled off screen
        // ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Maps each child to its adapter item through its position and compares by identity
            // with the preference found by key.
            if (((androidx.preference.PreferenceGroupAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(child)) == preference(key)) {
                return child;
            }
        }
        throw new AssertionError("no row for " + activity.getString(key));
    }

    private Intent lastBroadcast() {
        List<Intent> intents = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, and it must name the widget provider explicitly as
        // its component.
        Intent intent = intents.get(intents.size() - 1);
        assertEquals(MainWidgetProvider.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The one alert icon that GitAccountPreference adds after the title, or null. */
    private ImageView alertIcon() {
        // Scans every sibling of the title so that an icon added twice by repeated binding trips
        // the assertNull.
        ViewGroup titleParent = (ViewGroup) row(R.string.key_account).findViewById(android.R.id.title).getParent();
        ImageView icon = null;
        for (int i = 0; i < titleParent.getChildCount(); i++) {
            if (titleParent.getChildAt(i) instanceof ImageView) {
                assertNull("a second alert icon", icon);
                icon = (ImageView) titleParent.getChildAt(i);
            }
        }
        return icon;
    }

    @Test
    public void screenShowsTheStoredValues() {
        preferences.edit().putString(activity.getString(R.string.key_account), "octo")
                .putBoolean(activity.getString(R.string.key_dark_mode), true)
                .putInt(activity.getString(R.string.key_background_alpha), 30).apply();
        launch();
        assertEquals("octo", preference(R.string.key_account).getSummary());
        // A stored account hides the alert icon.
        assertEquals(View.GONE, alertIcon().getVisibility());
        assertTrue(((androidx.preference.CheckBoxPreference) preference(R.string.key_dark_mode)).isChecked());
        assertEquals(30, ((SeekBarPreference) preference(R.string.key_background_alpha)).getValue());
        // No margin is stored, so the seek bar reads 0.
        assertEquals(0, ((SeekBarPreference) preference(R.string.key_background_margin)).getValue());
        // The stored colour (default: hue 120, saturation 1, value 0.5) tints the circle.
        ImageView circle = row(R.string.key_mark_color).findViewById(R.id.background_circle_color);
        // Hue 120 at full saturation is pure green, and value 0.5 puts the green channel at 0x80.
        assertEquals(0xFF008000, ((PorterDuffColorFilter) circle.getColorFilter()).getColor());
    }

    /** Taps the account row, types the text and presses the button; returns the text the dialog opened with. */
    private String answerAccountDialog(String text, int button) {
        preference(R.string.key_account).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reaches the text field through the window's focused view instead of by id.
        EditText edit = (EditText) dialog.findViewById(android.R.id.content).getRootView().findFocus();
        assertNotNull(edit);
        String shown = edit.getText().toString();
        edit.setText(text);
        // Idles after the click so the stored value, the row and the broadcast have all updated
        // before the caller checks them.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return shown;
    }

    @Test
    public void accountDialogStoresTheTypedAccount() {
        launch();
        assertEquals(View.VISIBLE, alertIcon().getVisibility());
        answerAccountDialog(" octo ", DialogInterface.BUTTON_POSITIVE);
        // Stored exactly as typed, surrounding spaces included.
        assertEquals(" octo ", preferences.getString(activity.getString(R.string.key_account), null));
        assertEquals(" octo ", preference(R.string.key_account).getSummary());
        assertEquals(View.GONE, alertIcon().getVisibility());
        // An account change sends DATA_UPDATE, while the other settings tested below send
        // SETTING_UPDATE.
        assertEquals(PREFIX + "DATA_UPDATE", lastBroadcast().getAction());

        // The dialog shows the stored account; an empty one is stored too and brings the alert back.
        assertEquals(" octo ", answerAccountDialog("", DialogInterface.BUTTON_POSITIVE));
        assertEquals("", preferences.getString(activity.getString(R.string.key_account), null));
        assertEquals(View.VISIBLE, alertIcon().getVisibility());

        // Cancel changes nothing.
        answerAccountDialog("other", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", preferences.getString(activity.getString(R.string.key_account), null));
        assertEquals("", preference(R.string.key_account).getSummary());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at view-local (x, y) with no meta state, sent straight to the
        // view and recycled afterwards because obtained events come from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void markColourDialogPicksHueSaturationValueAndDirection() {
        launch();
        preference(R.string.key_mark_color).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView picker = dialog.findViewById(R.id.color_picker_view);
        ListView list = dialog.findViewById(R.id.list);
        DirectionAdapter adapter = (DirectionAdapter) list.getAdapter();
        // The dialog opens on the stored colour, whose default hue is 120.
        float[] start = picker.getCurrentHsv();
        assertEquals(120f, start[0], 0.01f);

        // The picker's centre is 120 dp from its corner (mdpi: 1 dp = 1 px); the ring's radius is 90, the arcs' 60.
        touch(picker, MotionEvent.ACTION_DOWN, 210, 120); // right on the ring: red
        touch(picker, MotionEvent.ACTION_CANCEL, 210, 120); // a parent takes the gesture over
        touch(picker, MotionEvent.ACTION_DOWN, 125, 125); // the centre starts no drag,
        touch(picker, MotionEvent.ACTION_MOVE, 30, 120); // so this move changes nothing
        // The cancelled press had already set red, hue 0, and the move that followed a press at
        // the centre left it unchanged.
        assertEquals(0f, picker.hue, 0.5f);
        touch(picker, MotionEvent.ACTION_DOWN, 30, 120); // left on the ring: cyan
        // A press on the ring sets the hue at once, with no move needed. The point left of centre
        // is 180 degrees.
        assertEquals(180f, picker.hue, 0.5f);
        touch(picker, MotionEvent.ACTION_MOVE, 210, 120); // dragged to the right: red
        touch(picker, MotionEvent.ACTION_UP, 210, 120);
        assertEquals(0f, picker.hue, 0.5f);
        // The direction list's adapter follows the picker's colour as it changes.
        assertEquals(picker.getCurrentColor(), adapter.color);

        touch(picker, MotionEvent.ACTION_DOWN, 120, 60); // top of the upper arc: saturation 0.5
        touch(picker, MotionEvent.ACTION_UP, 120, 60);
        // y 60 is 60 px above the centre at 120, the arcs' radius, so the press lands on the upper
        // arc's midpoint.
        assertEquals(0.5f, picker.saturation, 0.01f);
        touch(picker, MotionEvent.ACTION_DOWN, 120, 180); // bottom of the lower arc: value 0.5
        touch(picker, MotionEvent.ACTION_MOVE, 180, 122); // past the arc's right end: snaps to value 0
        touch(picker, MotionEvent.ACTION_UP, 180, 122);
        // Value dropped to 0 while saturation stayed at 0.5, so a drag that starts on the lower
        // arc changes value only.
        assertEquals(0f, picker.value, 0.01f);
        assertEquals(0.5f, picker.saturation, 0.01f);
        touch(picker, MotionEvent.ACTION_DOWN, 120, 180);
        touch(picker, MotionEvent.ACTION_UP, 120, 180);
        assertEquals(0.5f, picker.value, 0.01f);
        touch(picker, MotionEvent.ACTION_DOWN, 125, 125); // the centre swatch changes nothing
        assertEquals(0.5f, picker.value, 0.01f);
        assertEquals(picker.getCurrentColor(), adapter.color);

        ShadowLooper.idleMainLooper();
        // With no direction stored, the first entry starts selected and its radio button is
        // checked.
        assertEquals(0, adapter.selectedIndex);
        assertTrue(((android.widget.RadioButton) list.getChildAt(0).findViewById(R.id.adapter_radio)).isChecked());
        // Clicking a row moves the adapter's selection before the dialog is confirmed.
        list.getChildAt(1).performClick();
        assertEquals(1, adapter.selectedIndex);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Confirming stores the three components as floats under prefixed keys and the direction
        // as an int. The -1 defaults make a missing key fail the check.
        assertEquals(0f, preferences.getFloat(PREFIX + "BACKGROUND_HUE", -1), 0.5f);
        assertEquals(0.5f, preferences.getFloat(PREFIX + "BACKGROUND_SATURATION", -1), 0.01f);
        assertEquals(0.5f, preferences.getFloat(PREFIX + "BACKGROUND_BRIGHT", -1), 0.01f);
        assertEquals(1, preferences.getInt(activity.getString(R.string.key_color_direction), -1));
        assertEquals(PREFIX + "SETTING_UPDATE", lastBroadcast().getAction());
        ImageView circle = row(R.string.key_mark_color).findViewById(R.id.background_circle_color);
        // The row's preview circle takes on the new colour without a relaunch.
        assertEquals(picker.getCurrentColor(), ((PorterDuffColorFilter) circle.getColorFilter()).getColor());
    }

    private static int count(View view, int id) {
        // Counts this view plus every descendant with the given id, recursing depth first.
        int found = view.getId() == id ? 1 : 0;
        // The instanceof test sits in the loop condition, so leaf views skip the loop entirely.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found += count(((ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }

    @Test
    public void reboundRowsKeepOneAlertIconAndOneTintedPreview() {
        launch();
        RecyclerView list = settings.getListView();
        // Three rounds of full rebinding and layout at 480 by 800 bind the same row views again.
        // The assertion in alertIcon and the count below catch any view that is added again on
        // each bind.
        for (int i = 0; i < 3; i++) {
            list.getAdapter().notifyDataSetChanged();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        assertNotNull(alertIcon());
        View markRow = row(R.string.key_mark_color);
        assertEquals(1, count(markRow, R.id.label_1));
        // Default colour 0xFF008000 at level 4 of 4 is the colour itself.
        assertEquals(0xFF008000, ((PorterDuffColorFilter) ((ImageView) markRow.findViewById(R.id.label_4)).getColorFilter()).getColor());
    }

    @Test
    public void darkModeAlphaAndMarginChangesAreStoredAndSent() {
        launch();
        preference(R.string.key_dark_mode).performClick();
        assertTrue(preferences.getBoolean(activity.getString(R.string.key_dark_mode), false));
        assertEquals(PREFIX + "SETTING_UPDATE", lastBroadcast().getAction());
        // The broadcasts sent so far are counted so that each seek-bar change can be shown to add
        // exactly one more.
        int sent = shadowOf(activity.getApplication()).getBroadcastIntents().size();

        for (int key : new int[] { R.string.key_background_alpha, R.string.key_background_margin }) {
            SeekBar bar = row(key).findViewById(androidx.preference.R.id.seekbar);
            SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
            // A drag is mimicked by wrapping setProgress in start and stop. The preference stores
            // the value when tracking stops, not on the programmatic progress change.
            listener.onStartTrackingTouch(bar);
            bar.setProgress(20);
            listener.onStopTrackingTouch(bar);
            assertEquals(20, preferences.getInt(activity.getString(key), -1));
            assertEquals(PREFIX + "SETTING_UPDATE", lastBroadcast().getAction());
            // One new broadcast per change, checked against the running count.
            assertEquals(++sent, shadowOf(activity.getApplication()).getBroadcastIntents().size());
        }
    }
}
