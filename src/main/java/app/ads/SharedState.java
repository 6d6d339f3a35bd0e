package app.ads;

/**
 * Static fields are shared by every caller in the process; counter starts at 0.
 */
public final class SharedState {
    public static int counter;
    public static final SharedState instance = new SharedState();

}
