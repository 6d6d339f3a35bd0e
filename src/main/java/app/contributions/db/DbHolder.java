/*
 * Process-wide static slot for the database helper; null until assigned.
 */
package app.contributions.db;

public final class DbHolder {
    public static ContributionDbHelper dbHelper;
}
