package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.bravelio.midlet.BraveLioMIDlet;

import server.StubServer;

/**
 * Test helper: the stand-in server on a free loopback port and the MIDlet on MicroEmulator's
 * headless device, with a JAD naming that port. Each test class runs in its own JVM (surefire).
 */
public class App {
    /**
     * Shared by every test in this JVM. A test class may set it before start, and start then keeps
     * that server.
     */
    public static StubServer server;

    /** Starts the server (unless there is one) and the MIDlet; extra JAD lines may follow. */
    public static void start(String... jadLines) throws Exception {
        if (server == null) {
            // Port 0 takes a free port; getPort gives the one in use, which goes into the JAD
            // below.
            server = new StubServer(0, null);
            new Thread(server).start();
        }
        // A copy, so the bravelio.jad in the working directory keeps its own port line.
        File jad = File.createTempFile("bravelio", ".jad");
        jad.deleteOnExit();
        // Every "_ports: " followed by digits gets the server's port; a port line without digits
        // stays as it is.
        StringBuilder text = new StringBuilder(new String(Files.readAllBytes(new File("bravelio.jad").toPath()), "UTF-8")
                .replaceAll("_ports: \\d+", "_ports: " + server.getPort()));
        for (String line : jadLines) {
            text.append(line).append('\n');
        }
        Files.write(jad.toPath(), text.toString().getBytes("UTF-8"));
        // With the system class loader, the test and the MIDlet share one BraveLioMIDlet class, so
        // the statics read here (canvas, session) are the running MIDlet's.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(),
                BraveLioMIDlet.class.getName()});
    }

    /**
     * From the program's start, a new user signs up with the given name (password "secret") and
     * reaches the main menu, answering No to its two first-run prompts.
     */
    public static void signUp(String name) throws Exception {
        waitFor(ConnectScreen.class);
        Thread.sleep(1000);
        key(-6);                            // "connected": OK
        waitFor(WelcomeScreen.class);
        action(Canvas.DOWN);                // "sign up"
        action(Canvas.FIRE);
        waitFor(ServerImageScreen.class);
        key(-6);
        waitFor(SignUpScreen.class);
        // Fields in form order: name, password, its repeat, phone, email. DOWN after each moves to
        // the next.
        for (String field : new String[] {name, "secret", "secret", "+4471234", name + "@example.com"}) {
            type(field);
            action(Canvas.DOWN);
        }
        key(-6);                            // OK: sign up
        waitFor(MainMenuScreen.class);
        key(-7);                            // no IM account now
        key(-7);                            // no import now
        Thread.sleep(1500);
    }

    /** The text of the dialog on top (waits up to 10 s for one), or null. */
    public static String dialog() throws Exception {
        // 100 tries, 100 ms apart: 10 s.
        for (int i = 0; i < 100; i++) {
            Object top = ((BaseCanvas) BraveLioMIDlet.canvas).top();
            if (top instanceof SlidingPanel) return ((SlidingPanel) top).text;
            Thread.sleep(100);
        }
        return null;
    }

    /** Opens the screen's menu and runs the option with that label. */
    public static void menu(String label) throws Exception {
        key(-6);
        // The first visible, enabled OptionMenu among the canvas items is taken as the open menu.
        for (Object o : ((BaseCanvas) BraveLioMIDlet.canvas).items) {
            if (o instanceof OptionMenu && ((OptionMenu) o).isVisible() && ((OptionMenu) o).isEnabled()) {
                OptionMenu m = (OptionMenu) o;
                // At most labels.length presses, so a missing label ends the loop instead of
                // cycling.
                for (int i = 0; i < m.labels.length && !label.equals(m.labels[m.selected].trim()); i++) action(Canvas.DOWN);
                if (!label.equals(m.labels[m.selected].trim())) throw new AssertionError("no option " + label);
                action(Canvas.FIRE);
                return;
            }
        }
        throw new AssertionError("no menu open");
    }

    /** The screen on top of the stack, once it is of the given class (waits up to 20 s). */
    public static <T extends Screen> T waitFor(final Class<T> type) throws Exception {
        // 200 tries, 100 ms apart: 20 s.
        for (int i = 0; i < 200; i++) {
            ScreenCall top = ScreenStack.getInstance().peek();
            if (top != null && type.isInstance(top.screen)) {
                // a screen pushed from a worker thread is on the stack before the canvas holds all its form
                LockableList form = top.screen.getForm();
                // Up to 20 more waits of 100 ms (2 s). A null or empty form returns at once.
                for (int j = 0; j < 20 && form != null && !form.items.isEmpty()
                        && !((BaseCanvas) BraveLioMIDlet.canvas).items.contains(form.items.lastElement()); j++) {
                    Thread.sleep(100);
                }
                return type.cast(top.screen);
            }
            Thread.sleep(100);
        }
        ScreenCall top = ScreenStack.getInstance().peek();
        throw new AssertionError("expected " + type.getSimpleName() + ", screen is " + (top == null ? null : top.screen));
    }

    /** Presses a key on the canvas, on the display's event thread. */
    public static void key(final int code) throws Exception {
        final Object done = new Object();
        // done is locked before the task is queued, and wait releases it, so the task's notify
        // cannot come before the wait and be lost. After 5 s the wait gives up either way.
        synchronized (done) {
            display().callSerially(new Runnable() {
                public void run() {
                    BraveLioMIDlet.canvas.keyPressed(code);
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            done.wait(5000);
        }
    }

    /** Presses the key of a game action (Canvas.FIRE, UP, ...). */
    public static void action(int gameAction) throws Exception {
        key(BraveLioMIDlet.canvas.getKeyCode(gameAction));
    }

    /** Types into the focused text item: FIRE opens its TextBox, the text goes in, OK closes it. */
    public static void type(String text) throws Exception {
        action(Canvas.FIRE);
        // Up to 50 × 100 ms = 5 s for the TextBox. If another screen is current, the cast below
        // throws ClassCastException.
        for (int i = 0; i < 50 && !(display().getCurrent() instanceof TextBox); i++) {
            Thread.sleep(100);
        }
        TextBox box = (TextBox) display().getCurrent();
        box.setString(text);
        // The TextBox's listener is the TextInputScreen; its okCommand run directly acts as OK.
        // Both field names must exist, or getDeclaredField throws.
        Field listener = Displayable.class.getDeclaredField("listener");
        listener.setAccessible(true);
        TextInputScreen input = (TextInputScreen) listener.get(box);
        Field ok = TextInputScreen.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        // Runs on the test thread, not on the display's event thread.
        input.commandAction((Command) ok.get(input), box);
    }

    public static Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Restarts the program as a phone would: the MIDlet is destroyed and started again on the same
     * device, its RMS kept (wiped first for a new phone), the app's singletons cleared.
     */
    public static void restart(boolean newPhone) throws Exception {
        BraveLioMIDlet.session.disconnect();
        MIDletBridge.getMIDletAccess().destroyApp(true);
        // Stores are wiped only after destroyApp, and only for a new phone; otherwise RMS carries
        // over.
        if (newPhone) MessageService.clearAllStores();
        // Each class must declare a static field named instance, or NoSuchFieldException ends the
        // restart. Setting it to null leaves no object from the run before in it.
        for (Class<?> c : new Class<?>[] {Configuration.class, CallbackRegistry.class, RequestQueue.class, ServerLink.class, ScreenStack.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        LoginScreen.firstRun = false;
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }
}
