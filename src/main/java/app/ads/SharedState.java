package app.ads;

/**
 * Static fields are shared by every caller in the process; baseColor starts at 0.
 */
public final class SharedState {
    public static int baseColor;
    public static final SharedState instance = new SharedState();

}
