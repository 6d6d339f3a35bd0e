/*
 * Robolectric tests that drive the main activity through launch, privacy consent, recreation, the
 * about tab and a system-dialog broadcast, and check the fragments, dialogs, banner and receiver
 * that each step leaves. Consent lives in default shared preferences and the banner in the static
 * AdViewHolder.adView, so both carry across activities and are reset or set up before each test.
 * The helpers run in a fixed order: accept writes consent before launch builds the activity,
 * launch idles the main looper so posted fragment work completes, and afterAdDelay then moves the
 * clock forward so that delayed banner work has run.
 */
package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.ads.AdBannerSetup;
import app.ads.AdViewHolder;
import jp.co.gartalio.githubcontributions.MainActivity;
import jp.co.gartalio.githubcontributions.MainWidgetProvider;
import jp.co.gartalio.githubcontributions.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // The banner field is static and outlives every activity. A view left over from an earlier
        // test would let the banner assertions pass or fail for the wrong reason.
        AdViewHolder.adView = null;
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void accept() {
        // Writes the consent flag that firstStartAsksConsentAndAcceptShowsTheAd shows is checked
        // at launch. It has to run before launch to skip the policy dialog.
        preferences.edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_is_privacy_policy_accepted), true).apply();
    }

    private static MainActivity launch() {
        // setup takes the activity through create, start and resume. Idling afterwards runs work
        // posted to the main looper, such as fragment transactions, before the caller looks at the
        // result.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        // Returns the first attached fragment of the given type, or null if there is none, so
        // callers can assert that a fragment is absent.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    private static void afterAdDelay() {
        // Moves the paused main looper's clock 800 ms ahead and runs every task whose delay falls
        // within that time. The banner assertions that follow depend on the delayed ad setup
        // having run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void launchShowsTheTwoTabsUnderAnActionBarWithoutHomeAsUp() {
        accept();
        MainActivity activity = launch();
        ActionBar actionBar = activity.getSupportActionBar();
        // Masking with DISPLAY_HOME_AS_UP must leave 0, so the main screen shows no up arrow.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        MainFragment main = fragment(activity, MainFragment.class);
        // The main fragment found by type must also be the one occupying R.id.container, not some
        // other attached copy.
        assertSame(main, activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tab)).getTabCount());
        assertNotNull(fragment(activity, SettingsFragment.class));
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        // The about fragment is looked up only after switching to page 1 and idling, which gives
        // the pager time to attach it.
        ShadowLooper.idleMainLooper();
        assertNotNull(fragment(activity, AboutFragment.class));
    }

    @Test
    public void firstStartAsksConsentAndAcceptShowsTheAd() {
        // No consent is stored here, so the launch itself must show the policy dialog.
        MainActivity activity = launch();
        PrivacyPolicyDialogFragment consent = (PrivacyPolicyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
        AlertDialog dialog = (AlertDialog) consent.getDialog();
        assertTrue(dialog.isShowing());
        // Back presses and taps outside cannot close the consent dialog; only its buttons can.
        assertFalse(consent.isCancelable());
        assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString().contains("Privacy policy"));
        assertEquals("Deny", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        afterAdDelay();
        assertTrue(preferences.getBoolean(activity.getString(R.string.key_is_privacy_policy_accepted), false));
        assertFalse(dialog.isShowing());
        // The one static banner view must be the first child of this activity's ad container.
        assertSame(AdViewHolder.adView, ((FrameLayout) activity.findViewById(R.id.ad_view)).getChildAt(0));

        // A later start skips the dialog; a second showAd reloads the banner it holds.
        activity.finish();
        // Finishing clears the static banner, so the next launch has to build its own.
        assertNull(AdViewHolder.adView);
        activity = launch();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog"));
        afterAdDelay();
        assertNotNull(AdViewHolder.adView);
        assertFalse(AdViewHolder.adView.isLoading());
        fragment(activity, MainFragment.class).showAd();
        assertTrue(AdViewHolder.adView.isLoading());
    }

    @Test
    public void denyFinishesTheActivity() {
        MainActivity activity = launch();
        PrivacyPolicyDialogFragment consent = (PrivacyPolicyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
        ((AlertDialog) consent.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Deny must finish the activity and leave the flag unset, which means a later launch would
        // show the dialog again.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertFalse(preferences.getBoolean(activity.getString(R.string.key_is_privacy_policy_accepted), false));
    }

    @Test
    public void rotationKeepsOneWorkingConsentDialogAndGivesTheNewScreenTheBanner() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // Recreating while the dialog is up restores fragments from saved state. The two counts
        // below check that the new activity did not add a second main fragment or a second dialog
        // on top of the restored ones.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainFragment).count());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PrivacyPolicyDialogFragment).count());
        PrivacyPolicyDialogFragment consent = (PrivacyPolicyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
        ((AlertDialog) consent.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting through the restored dialog must still store the flag, so its buttons act on
        // the new activity.
        afterAdDelay();
        assertTrue(preferences.getBoolean(activity.getString(R.string.key_is_privacy_policy_accepted), false));

        // A second recreation after consent must put the banner into the new screen's container,
        // not leave it in the destroyed one.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        afterAdDelay();
        assertNotNull(AdViewHolder.adView);
        assertSame(AdViewHolder.adView, ((FrameLayout) controller.get().findViewById(R.id.ad_view)).getChildAt(0));
    }

    private static int bannerHeight(MainActivity activity, int width) {
        // A detached container laid out at the requested width in pixels. The checks below need
        // the banner's ad-size width to equal that width, and the height of 100 plays no part in
        // them.
        FrameLayout container = new FrameLayout(activity);
        container.layout(0, 0, width, 100);
        // Cleared so the banner measured here is the one this run creates.
        AdViewHolder.adView = null;
        new AdBannerSetup(activity, container).run();
        assertSame(AdViewHolder.adView, container.getChildAt(0));
        assertEquals(width, AdViewHolder.adView.getAdSize().getWidth());
        return AdViewHolder.adView.getAdSize().getHeight();
    }

    @Test
    @Config(qualifiers = "w900dp-h800dp")
    public void bannerHeightFollowsTheWidthBandsBetween50And90() {
        accept();
        MainActivity activity = launch();
        // Heights rise from 50 at width 200 to 90 at width 800. The 800 dp screen puts the 15 %
        // cap at 120, above every height listed, so only the width bands decide the result.
        int[][] widthToHeight = { { 200, 50 }, { 392, 61 }, { 468, 68 }, { 600, 77 }, { 640, 81 }, { 700, 87 }, { 800, 90 } };
        for (int[] pair : widthToHeight) {
            assertEquals("width " + pair[0], pair[1], bannerHeight(activity, pair[0]));
        }
    }

    @Test
    public void bannerHeightIsCappedAt15PercentOfTheScreen() {
        accept();
        // The default screen is 470 dp high at 1 px a dp: 15 % of it is 71.
        assertEquals(71, bannerHeight(launch(), 700));
    }

    /** Launches with pinning supported or not and swipes to the about tab. */
    private MainActivity launchAbout(boolean pinSupported) {
        accept();
        // Set on the shadow manager before launch, so the about page already sees the setting when
        // its view is built.
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).setRequestPinAppWidgetSupported(pinSupported);
        MainActivity activity = launch();
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aboutShowsTheVersionPinsTheWidgetAndOpensOnePolicyDialog() {
        MainActivity activity = launchAbout(true);
        View about = fragment(activity, AboutFragment.class).requireView();
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        View addWidget = about.findViewById(R.id.button_add_widget);
        assertEquals(View.VISIBLE, addWidget.getVisibility());
        // With pinning supported, the click ends with exactly one widget id bound to the provider.
        addWidget.performClick();
        ComponentName provider = new ComponentName(activity, MainWidgetProvider.class);
        assertEquals(1, AppWidgetManager.getInstance(activity).getAppWidgetIds(provider).length);

        View policy = about.findViewById(R.id.button_privacy_policy);
        policy.performClick();
        ShadowLooper.idleMainLooper();
        PrivacyPolicyDialogFragment shown = (PrivacyPolicyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
        // A second tap while the dialog is open must not stack another copy; the count stays at 1.
        policy.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PrivacyPolicyDialogFragment).count());
        AlertDialog dialog = (AlertDialog) shown.getDialog();
        // Opened from the about page, the dialog hides its negative button and labels the positive
        // one Close, unlike the Deny button shown at first start.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Closed, it opens again.
        policy.performClick();
        ShadowLooper.idleMainLooper();
        Fragment again = activity.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
        assertNotNull(again);
        // A new fragment, which shows the closed one was removed rather than kept and shown again.
        assertNotSame(shown, again);
    }

    @Test
    public void pinningUnsupportedHidesTheAddButton() {
        MainActivity activity = launchAbout(false);
        // INVISIBLE rather than GONE, so the button still takes up its space in the layout.
        assertEquals(View.INVISIBLE, fragment(activity, AboutFragment.class).requireView().findViewById(R.id.button_add_widget).getVisibility());
    }

    @Test
    public void closingSystemDialogsFinishesAndDestroyUnregistersOnce() {
        accept();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Read before destroy, because destroy sets the field to null, so the registration check
        // below can still identify this receiver.
        SystemDialogCloseActivity.SystemDialogReceiver receiver = activity.systemDialogReceiver;
        // The broadcast on its own must finish the activity.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertNull(activity.systemDialogReceiver);
        // After destroy, no registered receiver may still be this one.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver == receiver));
    }
}
