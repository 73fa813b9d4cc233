package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The program's start: splash, first connection, sign-up, main menu. */
public class StartTest {

    @Test
    public void newUserSignsUpAndReachesTheMainMenu() throws Exception {
        App.start();
        App.signUp("zoe");
        // Reads the stored name only once the main menu shows after sign-up.
        App.waitFor(MainMenuScreen.class);
        assertEquals("zoe", Configuration.getInstance().username);
    }
}
