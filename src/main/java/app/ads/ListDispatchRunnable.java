package app.ads;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Hands the list to whichever listener ListenerRegistry last stored.
 */
public final class ListDispatchRunnable implements Runnable {
    public final List list;

    public ListDispatchRunnable(List list) {
        this.list = list;
    }

    @Override
    public final void run() {
        List list = this.list;
        ListenerRegistry.Listener listenerRef = ListenerRegistry.listener;
        WeakReference<Context> contextRef = ListenerRegistry.contextRef;
        // Throws NullPointerException if ListenerRegistry was never constructed; the context
        // passed on may be null once it has been collected.
        listenerRef.onLoaded(contextRef.get(), list);
    }
}
