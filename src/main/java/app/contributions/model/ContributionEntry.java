/*
 * Immutable contribution record of a non-null date string and an integer level; toDateInt turns
 * the date into a number used for newest-first sorting.
 */
package app.contributions.model;

import kotlin.jvm.internal.Intrinsics;

public final class ContributionEntry {
    public final String date;
    public final int level;


    public ContributionEntry(String date, int level) {
        Intrinsics.checkNotNullParameter(date, "date");
        this.date = date;
        this.level = level;
    }

    // The date with every "-" removed, parsed as a number.
    public final int toDateInt() {
        String digits = date;
        int index = digits.indexOf("-");
        if (index >= 0) {
            int capacity = digits.length() - 1;
            if (capacity < 0) {
                throw new OutOfMemoryError();
            }
            StringBuilder builder = new StringBuilder(capacity);
            int start = 0;
            // Each pass copies the text before the current dash and moves past it; the tail after
            // the last dash is appended afterwards, so "1-2-3" becomes "123".
            do {
                builder.append(digits, start, index);
                start = index + 1;
                if (index >= digits.length()) {
                    break;
                }
                index = digits.indexOf("-", index + 1);
            } while (index > 0);
            digits = builder.append(digits, start, digits.length()).toString();
        }
        // Text with no dash is parsed as is; anything left that is not an int makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(digits);
    }
}
