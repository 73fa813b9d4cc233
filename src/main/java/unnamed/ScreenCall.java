package unnamed;

/**
 * A registered way to reach a screen (see CallbackRegistry): the screen, the
 * mode it is opened with and its argument.
 */
public class ScreenCall {
    public Screen screen;
    /** 0: replaces the screens on top, 1: goes on top, 2: becomes the only screen; also given to Screen.show */
    public int mode;
    public Object param;
    public Screen updateScreen = null;
    public int depth = -1;
    public int popCount;

    /**
     * updateScreen, depth and popCount keep their defaults until set elsewhere.
     */
    public ScreenCall(Screen screen, Object param, int mode) {
        this.screen = screen;
        this.param = param;
        this.mode = mode;
    }
}
