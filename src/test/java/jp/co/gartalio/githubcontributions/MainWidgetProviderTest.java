/*
 * Drives MainWidgetProvider under Robolectric by broadcasting its actions and tapping the placed
 * widget, while ContributionsServer answers the contributions page on this machine. setUp clears
 * the static state the provider keeps, routes the page host to a fresh server and places one
 * widget showing the progress layout. A load does not finish within the test's own calls.
 * runUntilLoading therefore steps the main looper until a load has begun, and awaitLoad polls
 * until it has ended. Assertions then read the widget's shadowed views, ContributionListHolder's
 * list and the Contributions table.
 */
package jp.co.gartalio.githubcontributions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.ContributionListHolder;
import app.contributions.db.DbHolder;
import app.contributions.model.ContributionEntry;
import contributions.server.ContributionsServer;

@RunWith(RobolectricTestRunner.class)
public class MainWidgetProviderTest {
    private static final String DATA_UPDATE = "jp.co.gartalio.githubcontributions.DATA_UPDATE";
    private static final String SETTING_UPDATE = "jp.co.gartalio.githubcontributions.SETTING_UPDATE";

    private final Application app = RuntimeEnvironment.getApplication();
    private ContributionsServer server;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        // The provider reads and writes these statics, and they can outlast a single test, so each
        // test starts with no load in flight, no list in memory and no database helper.
        MainWidgetProvider.isLoading = false;
        ContributionListHolder.contributions = null;
        DbHolder.dbHelper = null;
        server = new ContributionsServer();
        // route() keeps one https handler per process and points it at the newest server, so each
        // test is answered from its own accounts.
        server.route();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(MainWidgetProvider.class, R.layout.widget_root_view_progress);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void setAccount(String account) {
        // apply() updates the in-memory preferences at once, so the next broadcast already sees
        // the account.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.key_account), account).apply();
    }

    private void broadcast(String action) {
        // The explicit component limits delivery to MainWidgetProvider; idling afterwards runs its
        // onReceive and whatever it posted before this helper returns.
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, MainWidgetProvider.class)));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper's tasks one at a time until a load starts, so its result cannot be dispatched yet. */
    private static void runUntilLoading() {
        // The cap of 50 tasks makes a provider that never starts a load fail the assertion instead
        // of spinning forever.
        for (int i = 0; i < 50 && !MainWidgetProvider.isLoading; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(MainWidgetProvider.isLoading);
    }

    private void awaitLoad() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, each letting main-looper tasks run so a
        // finished load can clear isLoading.
        for (int i = 0; i < 1000 && MainWidgetProvider.isLoading; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(MainWidgetProvider.isLoading);
        // One more idle runs tasks queued as the load ended, before the test reads the views.
        ShadowLooper.idleMainLooper();
    }

    private ImageView cell(int index) {
        // Cells are found by the resource names image0, image1 and so on, so the index is a
        // position in the newest-first list.
        return widgets.getViewFor(widgetId).findViewById(app.getResources().getIdentifier("image" + index, "id", app.getPackageName()));
    }

    private static int color(ImageView view) {
        // A cell with no filter, or a filter of another kind, fails here rather than at the colour
        // assertion.
        return ((PorterDuffColorFilter) view.getColorFilter()).getColor();
    }

    @Test
    public void enabledLoadsStoresAndDrawsTheAccountsCalendar() throws Exception {
        LocalDate today = LocalDate.now();
        Map<LocalDate, Integer> counts = new HashMap<>();
        counts.put(today, 8);
        counts.put(today.minusDays(1), 2);
        server.putAccount("octo", counts);
        setAccount("octo");

        // Sent without broadcast(), whose full idle could run the load to its end; runUntilLoading
        // stops once loading starts, so the progress view is still there to check.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, MainWidgetProvider.class)));
        runUntilLoading();
        assertNotNull(findProgressBar(widgets.getViewFor(widgetId)));

        awaitLoad();
        // Newest first, the last week padded with hidden days up to Saturday.
        List<ContributionEntry> list = ContributionListHolder.contributions;
        // getValue() runs from 1 for Monday to 7 for Sunday, and % 7 turns Sunday into 0, so this
        // counts days up to Saturday: Wednesday gives 3, Saturday 0 and Sunday 6.
        int padding = 6 - today.getDayOfWeek().getValue() % 7;
        assertEquals(today.plusDays(padding).toString(), list.get(0).date);
        assertEquals(today.toString(), list.get(padding).date);
        // The oldest entry is the day after today a year ago, which is the server's first day.
        assertEquals(today.minusYears(1).plusDays(1).toString(), list.get(list.size() - 1).date);
        for (int i = 1; i < list.size(); i++) {
            // Strictly falling date ints mean newest first with no repeated day, and only the
            // first padding entries are hidden with level -1.
            assertTrue(list.get(i - 1).toDateInt() > list.get(i).toDateInt());
            assertEquals(i < padding, list.get(i).level == -1);
        }
        // The hidden padding entries are stored too, since the row count matches the whole list.
        assertEquals(list.size(), storedRows());
        // image0 is the newest day; today's cell has the full base colour, yesterday's (2 of 8) level 1.
        assertEquals(padding > 0 ? View.INVISIBLE : View.VISIBLE, cell(0).getVisibility());
        assertEquals(View.VISIBLE, cell(padding).getVisibility());
        // The server's level is (4 * count + busiest - 1) / busiest; with busiest 8, today's 8
        // gives 39 / 8 = 4, yesterday's 2 gives 15 / 8 = 1, and the day before, with no count,
        // gets level 0.
        assertEquals(0xFF008000, color(cell(padding)));
        assertEquals(0xFFC0E0C0, color(cell(padding + 1)));
        assertEquals(0xFFEEEEEE, color(cell(padding + 2)));

        // A new process has no list in memory: the next draw restores it from the database.
        ContributionListHolder.contributions = null;
        DbHolder.dbHelper = null;
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        assertEquals(list.size(), ContributionListHolder.contributions.size());
        assertEquals(0xFFC0E0C0, color(cell(padding + 1)));
    }

    @Test
    public void withNoAccountNothingLoadsAndATapOpensTheApp() {
        // With no account stored, neither action starts a load or puts the progress layout on the
        // widget.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        broadcast(DATA_UPDATE);
        assertFalse(MainWidgetProvider.isLoading);
        assertNull(findProgressBar(widgets.getViewFor(widgetId)));

        // Without an account the root opens MainActivity; the next test shows the same tap
        // reloading once an account is set.
        widgets.getViewFor(widgetId).findViewById(R.id.root).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withAnAccountATapReloads() throws Exception {
        server.putAccount("octo", new HashMap<>());
        setAccount("octo");
        // A settings update only redraws, so even with an account it leaves isLoading false.
        broadcast(SETTING_UPDATE);
        assertFalse(MainWidgetProvider.isLoading);

        widgets.getViewFor(widgetId).findViewById(R.id.root).performClick();
        runUntilLoading();
        assertNull(shadowOf(app).getNextStartedActivity());
        awaitLoad();
        // The account's map is empty, so busiest stays 0; the server divides only for a non-zero
        // count, so every day gets level 0, including today at index padding.
        assertEquals(0xFFEEEEEE, color(cell(6 - LocalDate.now().getDayOfWeek().getValue() % 7)));
    }

    @Test
    public void aPageOtherThan200GivesAnEmptyList() throws Exception {
        setAccount("nobody");
        // "nobody" was never put on the server, which therefore answers 404.
        broadcast(DATA_UPDATE);
        awaitLoad();
        assertTrue(ContributionListHolder.contributions.isEmpty());
        // storedRows dereferences DbHolder.dbHelper, so this also requires the provider to have
        // opened the database after a failed load.
        assertEquals(0, storedRows());
    }

    @Test
    public void settingsUpdateRedrawsWithTheStoredColourDirectionAndBackground() {
        // Newest first: index 0 is a hidden day (level -1), and indexes 1 to 3 hold levels 0, 1
        // and 4.
        ContributionListHolder.contributions = new java.util.ArrayList<>(List.of(new ContributionEntry("2026-12-19", -1),
                new ContributionEntry("2026-12-18", 0), new ContributionEntry("2026-12-17", 1), new ContributionEntry("2026-12-16", 4)));
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Hue 0 with full saturation and brightness makes the base colour pure red, 0xFFFF0000.
        editor.putFloat("jp.co.gartalio.githubcontributions.BACKGROUND_HUE", 0f);
        editor.putFloat("jp.co.gartalio.githubcontributions.BACKGROUND_SATURATION", 1f);
        editor.putFloat("jp.co.gartalio.githubcontributions.BACKGROUND_BRIGHT", 1f);
        editor.putInt(app.getString(R.string.key_color_direction), 1);
        editor.putBoolean(app.getString(R.string.key_dark_mode), true);
        editor.putInt(app.getString(R.string.key_background_alpha), 50);
        editor.putInt(app.getString(R.string.key_background_margin), 12);
        editor.apply();

        broadcast(SETTING_UPDATE);
        assertFalse(MainWidgetProvider.isLoading);
        assertEquals(View.INVISIBLE, cell(0).getVisibility());
        // With dark mode on, level 0 draws as 0xFF333333 instead of the 0xFFEEEEEE seen in the
        // light tests, and the background below turns black.
        assertEquals(0xFF333333, color(cell(1)));
        // Reversed: level 1 draws as 4 (the base colour), level 4 as 1.
        assertEquals(0xFFFF0000, color(cell(2)));
        assertEquals(0xFFFFC0C0, color(cell(3)));
        View root = widgets.getViewFor(widgetId).findViewById(R.id.root);
        assertEquals(12, root.getPaddingTop());
        assertEquals(12, root.getPaddingBottom());
        ImageView background = root.findViewById(R.id.background_view);
        assertEquals(0xFF000000, color(background));
        // A stored alpha of 50 ends as an image alpha of 128, about half of 255.
        assertEquals(128, background.getImageAlpha());
    }

    private int storedRows() {
        try (Cursor rows = DbHolder.dbHelper.getReadableDatabase().query("Contributions", null, null, null, null, null, null)) {
            return rows.getCount();
        }
    }

    /**
     * A depth-first search through the widget's views; null means the progress layout is not
     * showing.
     */
    private static ProgressBar findProgressBar(View view) {
        if (view instanceof ProgressBar) return (ProgressBar) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ProgressBar found = findProgressBar(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
