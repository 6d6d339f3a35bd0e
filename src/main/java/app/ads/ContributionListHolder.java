/*
 * Process-wide static slot for a list of contribution entries; starts null.
 */
package app.ads;

import app.contributions.model.ContributionEntry;

import java.util.List;

public final class ContributionListHolder {
    public static List<ContributionEntry> contributions;
}
