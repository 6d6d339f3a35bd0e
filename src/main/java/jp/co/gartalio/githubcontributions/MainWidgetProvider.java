/*
 * Draws a home-screen widget as a grid of colored cells, one per contribution entry, and keeps the
 * entries both in memory and in a SQLite table. Broadcasts enter through onReceive, which may
 * start a fetch with loadContributions and then redraws every widget with onUpdate. The fetch runs
 * on a background executor, and results arrive in onLoaded. onLoaded stores the list, clears the
 * static isLoading flag and sends an update broadcast that triggers another redraw. Tapping a
 * widget either opens MainActivity or starts a new fetch, depending on whether an account is set.
 */
package jp.co.gartalio.githubcontributions;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import app.ads.ContributionListHolder;
import app.ads.ContributionsFetcher;
import app.ads.ListenerRegistry;
import app.ads.SharedState;
import app.contributions.db.ContributionDbHelper;
import app.contributions.db.DbHolder;
import app.contributions.model.ContributionEntry;

import androidx.preference.PreferenceManager;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MainWidgetProvider extends AppWidgetProvider implements ListenerRegistry.Listener {

    /**
     * Static, so every provider object sees it, not just the one that started the fetch. It is set
     * in loadContributions, cleared in onLoaded and read by onUpdate.
     */
    public static boolean isLoading;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onReceive(context, intent);

        // Looks up the ids of every instance of this provider, so the redraw covers all widgets
        // and does not depend on ids carried in the intent.
        int[] appWidgetIds;
        AppWidgetManager appWidgetManager;
        {
            final ComponentName componentName = new ComponentName(context.getPackageName(), MainWidgetProvider.class.getName());
            appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        }

        String action = intent.getAction();
        // An intent without an action is treated as a plain update, so it still leads to a redraw.
        if (action == null) {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE;
        }
        switch (action) {
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                break;
            // Adding the first widget starts a fetch. loadContributions returns early if a fetch
            // is already running or no account is set.
            case AppWidgetManager.ACTION_APPWIDGET_ENABLED: {
                loadContributions(context);
                break;
            }
            // These two actions only redraw, using the stored data and the current preferences.
            case Intent.ACTION_MY_PACKAGE_REPLACED: {
                break;
            }
            case "jp.co.gartalio.githubcontributions.SETTING_UPDATE": {
                break;
            }
            // Sent by a tap when an account is set (see setClickAction); it starts a fetch and
            // then redraws.
            case "jp.co.gartalio.githubcontributions.DATA_UPDATE": {
                loadContributions(context);
                break;
            }
            // Any other action ends here without a redraw.
            default:
                return;
        }
        // This runs after loadContributions, so when a fetch has started isLoading is already true
        // and every widget shows the progress layout.
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onLoaded(final Context context, final List<ContributionEntry> list) {
        Intrinsics.checkNotNullParameter(list, "list");

        // The list is held in memory first, so the next onUpdate draws from it instead of reading
        // the table.
        ContributionListHolder.contributions = list;

        if (context != null) {
            // The helper is created lazily and shared through DbHolder. onUpdate creates it the
            // same way, with the same file name and version.
            if (DbHolder.dbHelper == null) {
                final Context applicationContext = context.getApplicationContext();
                final ContributionDbHelper contributionDbHelper = new ContributionDbHelper(applicationContext, "contributions.db", null, 1);
                DbHolder.dbHelper = contributionDbHelper;

            }
            final SQLiteOpenHelper dbHelper = DbHolder.dbHelper;
            Intrinsics.checkNotNull(dbHelper);
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            // Replaces the whole table: every old row is deleted, then one row with date and level
            // is inserted per entry, so the table mirrors the list.
            writableDatabase.delete("Contributions", null, null);
            for (ContributionEntry entry : list) {
                ContentValues content = new ContentValues();
                content.put("date", entry.date);
                content.put("level", entry.level);
                writableDatabase.insert("Contributions", null, content);
            }
        }

        // Cleared before the broadcast, so the redraw it causes draws the cells instead of the
        // progress layout.
        isLoading = false;
        if (context != null) {
            // An explicit update broadcast to this provider. onReceive looks up all widget ids
            // itself, so the intent needs no id extras.
            final Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            final ComponentName componentName = new ComponentName(context.getPackageName(),    MainWidgetProvider.class.getName());
            updateIntent.setComponent(componentName);
            context.sendBroadcast(updateIntent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Restore the contributions from the database when none are held in memory.
        if (ContributionListHolder.contributions == null) {
            if (DbHolder.dbHelper == null) {
                final Context applicationContext = context.getApplicationContext();
                DbHolder.dbHelper = new ContributionDbHelper(applicationContext, "contributions.db", null, 1);
            }
            ArrayList<ContributionEntry> list = new ArrayList<>();
            final SQLiteOpenHelper dbHelper = DbHolder.dbHelper;
            Intrinsics.checkNotNull(dbHelper);
            // Reads every row of the table with no selection or sort order.
            Cursor cursor = dbHelper.getReadableDatabase().query("Contributions", null, null, null, null, null, null);
            if (cursor != null) {
                // The caught error is passed to closeFinally, so the cursor is closed on both
                // paths and a failure while closing is attached to the first error rather than
                // replacing it.
                Throwable error = null;
                try {
                    // An empty table leaves the list empty rather than null, so the grid layout is
                    // still chosen below, with no cells set.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String date = cursor.getString(cursor.getColumnIndex("date"));
                            int level = cursor.getInt(cursor.getColumnIndex("level"));
                            list.add(new ContributionEntry(date, level));
                            cursor.moveToNext();
                        }
                    }
                } catch (Throwable t) {
                    error = t;
                    throw t;
                } finally {
                    CloseableKt.closeFinally(cursor, error);
                }
            }
            // Stored even when empty, so later updates skip the table until loadContributions
            // clears the list again.
            ContributionListHolder.contributions = list;
        }

        List<ContributionEntry> contributions = ContributionListHolder.contributions;
        int colorDirection;
        boolean darkMode;
        float backgroundAlpha;
        int backgroundMargin;
        {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // A nonzero value reverses the level scale; see the color blend below.
            colorDirection = preferences.getInt(context.getString(R.string.key_color_direction), 0);

            darkMode = preferences.getBoolean(context.getString(R.string.key_dark_mode), false);
            // The alpha is stored as a percentage and scaled to 0..255 in float. For example, 50
            // gives 50 * 255 / 100 = 127.5, which Math.round turns into 128 below.
            backgroundAlpha = (float) preferences.getInt(context.getString(R.string.key_background_alpha), context.getResources().getInteger(R.integer.defaultBackgroundAlpha)) * 255 / 100;
            // Applied below as top and bottom padding of the root view.
            backgroundMargin = preferences.getInt(context.getString(R.string.key_background_margin), context.getResources().getInteger(R.integer.defaultBackgroundMargin));
        }
        if (Float.isNaN(backgroundAlpha)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }

        // N is the last index, so each id is drawn once; an empty array draws nothing.
        for (int i = 0, N = appWidgetIds.length - 1; i <= N; i++) {
            final int appWidgetId = appWidgetIds[i];

            RemoteViews remoteViews;
            {
                // While a fetch runs, every widget shows the progress layout and gets no click
                // action.
                if (isLoading) {

                    final String packageName = context.getPackageName();
                    remoteViews = new RemoteViews(packageName, R.layout.widget_root_view_progress);
                } else {
                    if (contributions == null) {
                        final String packageName = context.getPackageName();
                        remoteViews = new RemoteViews(packageName, R.layout.widget_root_view_empty);
                        // Both the empty layout and the grid layout get their tap action from
                        // setClickAction.
                        setClickAction(context, appWidgetId, remoteViews);
                    } else {
                        final String packageName = context.getPackageName();
                        remoteViews = new RemoteViews(packageName, R.layout.widget_root_view);
                        setClickAction(context, appWidgetId, remoteViews);
                        float[] color = new float[3];
                        {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            // The base color comes from stored HSV values, defaulting to hue 120,
                            // saturation 1 and value 0.5. It is kept in SharedState.baseColor for
                            // the cell loop.
                            color[0] = preferences.getFloat("jp.co.gartalio.githubcontributions.BACKGROUND_HUE", 120.0F);
                            color[1] = preferences.getFloat("jp.co.gartalio.githubcontributions.BACKGROUND_SATURATION", 1.0F);
                            color[2] = preferences.getFloat("jp.co.gartalio.githubcontributions.BACKGROUND_BRIGHT", 0.5F);
                            SharedState.baseColor = Color.HSVToColor(color);

                            Resources resources = context.getResources();
                            // index both counts the entries and names the target view, so entry k
                            // colors the view whose id name is image followed by k.
                            int index = 0;
                            for (ContributionEntry contribution : contributions) {
                                int nextIndex = index + 1;
                                // index turns negative only after passing Integer.MAX_VALUE; this
                                // throws instead of looking up a negative view name.
                                if (index < 0) {
                                    throw new ArithmeticException("Index overflow has happened.");
                                }
                                int level = contribution.level;
                                int visibility;
                                // Level -1 marks a cell to hide, and its color filter is set to 0.
                                if (level == -1) {
                                    visibility = View.INVISIBLE;
                                } else {
                                    visibility = View.VISIBLE;
                                }
                                int baseColor = SharedState.baseColor;
                                int resColor;
                                if (level != -1) {
                                    if (level != 0) {
                                        // A nonzero direction maps levels 1..4 to 4..1, reversing
                                        // which end of the scale is closest to white.
                                        if (colorDirection != 0) {
                                            level = 5 - level;
                                        }
                                        // Blend from white towards the base color by the level.
                                        float factor = level;
                                        // Each channel moves a quarter of its distance from 255
                                        // per level. With a channel of 128, level 1 gives 255 -
                                        // (int) 31.75 = 224, level 2 gives 192, and level 4 gives
                                        // exactly 128, the base value.
                                        resColor = Color.rgb(255 - (int) ((255 - (baseColor >> 16 & 0xff)) / 4.0F * factor),
                                                255 - (int) ((255 - (baseColor >> 8 & 0xff)) / 4.0F * factor),
                                                255 - (int) ((255 - (baseColor & 0xff)) / 4.0F * factor));
                                    } else {
                                        // Level 0 is a fixed gray that depends only on dark mode,
                                        // not on the base color.
                                        resColor = Color.parseColor(darkMode ? "#333333" : "#eeeeee");
                                    }
                                } else {
                                    resColor = 0;
                                }
                                // The cell view is looked up by name at run time, so the layout
                                // needs views image0, image1 and so on, one for each entry.
                                int res = resources.getIdentifier("image" + index, "id", context.getPackageName());
                                // An exception while setting one cell is ignored, so the rest of
                                // the grid is still drawn.
                                try {
                                    remoteViews.setViewVisibility(res, visibility);
                                    remoteViews.setInt(res, "setColorFilter", resColor);
                                } catch (Exception le) {

                                }
                                index = nextIndex;
                            }
                        }
                    }
                }
            }

            // Applied to every layout, including progress and empty: a black background in dark
            // mode and white otherwise, with the alpha from preferences.
            if (darkMode) {
                remoteViews.setInt(R.id.background_view, "setColorFilter", Color.BLACK);
            } else {
                remoteViews.setInt(R.id.background_view, "setColorFilter", Color.WHITE);
            }
            remoteViews.setInt(R.id.background_view, "setImageAlpha", Math.round(backgroundAlpha));
            // Only top and bottom padding is set; left and right stay 0.
            remoteViews.setViewPadding(R.id.root, 0, backgroundMargin, 0, backgroundMargin);
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }
    }

    /**
     * Attaches the tap action to the root view. With no account set, a tap opens MainActivity in a
     * new task. With an account set, a tap sends a DATA_UPDATE broadcast to this provider, which
     * fetches and redraws. The widget id is used as the request code, so each widget keeps its own
     * PendingIntent, and FLAG_UPDATE_CURRENT updates an existing one instead of making another.
     */
    public final void setClickAction(Context context, int appWidgetId, RemoteViews remoteViews) {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String name = context.getString(R.string.key_account);
        final String account = preferences.getString(name, "");
        Intrinsics.checkNotNull(account);
        boolean isAccountEmpty = account.length() == 0;

        PendingIntent pendingIntent;
        if (isAccountEmpty) {
            Intent i = new Intent(context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            pendingIntent =
                PendingIntent.getActivity(context, appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent("jp.co.gartalio.githubcontributions.DATA_UPDATE");
            intent.setComponent(new ComponentName(context.getPackageName(), MainWidgetProvider.class.getName()));
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        }
        remoteViews.setOnClickPendingIntent(R.id.root, pendingIntent);
    }

    /**
     * Starts at most one background fetch at a time. Without an account it does nothing and
     * isLoading stays false, so the widgets keep their current layout.
     */
    public final void loadContributions(final Context context) {

        // Guarded by the static flag; onLoaded clears it when results arrive.
        if (isLoading) {
            return;
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String account = preferences.getString(context.getString(R.string.key_account), "");
        Intrinsics.checkNotNull(account);
        boolean accountNonEmpty = account.length() > 0;
        if (accountNonEmpty) {
            isLoading = true;
            List<ContributionEntry> contributions = ContributionListHolder.contributions;

            // clear() empties the list object itself, so any other holder of it sees it empty.
            // Setting the holder to null then makes onUpdate read the stored table.
            if (contributions != null) {
                contributions.clear();
            }
            ContributionListHolder.contributions = null;

            // The registry holds the context and this provider as its Listener. The fetcher gets
            // the registry and a handler on the main looper.
            final ListenerRegistry listenerRegistry = new ListenerRegistry(context, this);
            Handler uiHandler = new Handler(Looper.getMainLooper());
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new ContributionsFetcher(listenerRegistry , uiHandler));
            // The thread ends once the fetch has run.
            executorService.shutdown();
        }
    }



}
