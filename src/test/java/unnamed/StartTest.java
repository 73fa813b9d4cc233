package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The program's start: splash, first connection, sign-up, main menu. */
public class StartTest {

    @Test
    public void newUserSignsUpAndReachesTheMainMenu() throws Exception {
        App.start();
        App.waitFor(ConnectScreen.class);
        Thread.sleep(1000);
        App.key(-6);                        // "connected": OK
        App.waitFor(LoginScreen2.class);
        App.action(Canvas.DOWN);            // "sign up"
        App.action(Canvas.FIRE);
        App.waitFor(ResultRequest.class);
        App.key(-6);
        App.waitFor(SignUpScreen.class);
        for (String field : new String[] {"zoe", "secret", "secret", "+4471234", "zoe@example.com"}) {
            App.type(field);
            App.action(Canvas.DOWN);
        }
        App.key(-6);                        // OK: sign up
        App.waitFor(MainMenuScreen.class);
        assertEquals("zoe", Configuration.getInstance().username);
    }
}
