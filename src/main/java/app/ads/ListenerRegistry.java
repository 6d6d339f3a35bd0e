/*
 * Constructing an instance stores the context through a weak reference and the listener in static
 * fields, replacing any earlier pair. The latest registration is therefore the one
 * ListDispatchRunnable reports to. The nested comparator orders contribution entries newest first
 * by their numeric date.
 */
package app.ads;

import android.content.Context;

import app.contributions.model.ContributionEntry;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.List;

public final class ListenerRegistry {
    public static WeakReference<Context> contextRef;
    public static Listener listener;

    public ListenerRegistry(Context context, Listener listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");
        contextRef = new WeakReference<Context>(context);
        ListenerRegistry.listener = listener;
    }

    public interface Listener {
        public void onLoaded(Context context, List<ContributionEntry> list);
    }

    public static final class ContributionComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            ContributionEntry contribution1 = (ContributionEntry) first;
            ContributionEntry contribution2 = (ContributionEntry) second;
            // A larger toDateInt sorts before a smaller one; equal values return 1, never 0.
            return
                contribution1.toDateInt() > contribution2.toDateInt() ? -1 : 1;
        }
    }
}
