/*
 * When run, hands its list to the listener in ListenerRegistry, with the weakly held context,
 * which is null once collected.
 */
package app.ads;

import java.util.List;

public final class ListDispatchRunnable implements Runnable {
    public final List list;

    public ListDispatchRunnable(List list) {
        this.list = list;
    }

    @Override
    public final void run() {
        ListenerRegistry.listener.onLoaded(ListenerRegistry.contextRef.get(), list);
    }
}
