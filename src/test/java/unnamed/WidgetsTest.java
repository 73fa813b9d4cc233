package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class WidgetsTest {

    /** A canvas that records the last command it was sent. */
    static class TestCanvas extends BaseCanvas {
        /**
         * Stays -1 until onCommand runs, so an id seen below came from a fired row.
         */
        int command = -1;

        TestCanvas(ScreenItem... items) {
            super(null);
            setItems(items);
        }

        public void drawBackground(Graphics g) {}

        public void onCommand(int c) { command = c; }

        public void onUnhandledKey(int keyCode) {}
    }

    /** MicroEmulator's default device, headless: fonts, key codes and game actions. */
    @BeforeClass
    public static void device() throws Exception {
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        final DisplayComponent component = new NoUiDisplayComponent();
        // The display is built from the context, which must hand it out. The one-slot array lets
        // the context see the display once it is set.
        final DeviceDisplay[] display = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display[0]; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        display[0] = new J2SEDeviceDisplay(context);
        // Fonts, key codes and game actions in every test here come from this device.
        DeviceFactory.setDevice(DeviceImpl.create(context, WidgetsTest.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    @Test
    public void selectionMenuOpensOnLeftSoftKeyAndFiresTheChosenCommand() {
        FooterBar footer = new FooterBar("Menu", "Back", -2, 12);
        // "Delete" is filtered out: its mask does not match the default flags (1)
        SelectionMenu menu = new SelectionMenu(new int[] {21, 22, 23}, new String[] {"Reply", "Forward", "Delete"},
                new int[] {1, 1, 2}, new int[] {0, 0, 0}, null, null);
        footer.setMenu(menu);
        // Hidden and disabled at first, so only the left soft key (-6) can open it.
        menu.setEnabled(false);
        menu.setVisible(false);
        TestCanvas canvas = new TestCanvas(footer, menu);

        canvas.keyPressed(-6);
        assertTrue(menu.isVisible());
        // One DOWN then FIRE must pick Reply (21) of the two rows left.
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(21, canvas.command);
        assertFalse(menu.isVisible());
    }

    @Test
    public void labeledTextFieldHandsTypedTextBack() {
        LabeledTextField field = new LabeledTextField(0, 0, 60, 0, "", "OK", "Back", "nickname");
        TestCanvas canvas = new TestCanvas(field);

        // Multi-tap: 4 once gives 'g', and 6 three times cycles m, n, o to 'o', making "go".
        canvas.keyPressed(Canvas.KEY_NUM4);
        canvas.keyPressed(Canvas.KEY_NUM6);
        canvas.keyPressed(Canvas.KEY_NUM6);
        canvas.keyPressed(Canvas.KEY_NUM6);
        assertEquals("go", field.getText());
    }

    @Test
    public void optionMenuDrawnFromTheBottomMovesDownOnDown() {
        OptionMenu menu = new OptionMenu(new int[] {21, 22, 23}, new String[] {"Reply", "Forward", "Delete"}, null);
        TestCanvas canvas = new TestCanvas(menu);
        menu.setEnabled(true);              // the last option, drawn at the top
        // Options are drawn in reverse, so DOWN from Delete (23, at the top) lands on Forward
        // (22).
        menu.handleKey(0, Canvas.DOWN, canvas);
        menu.handleKey(0, Canvas.FIRE, canvas);
        assertEquals(22, canvas.command);
    }

    @Test
    public void multiTapStartsANewLetterWhereTheLastCannotGoOn() {
        MultiTapInput input = new MultiTapInput();
        input.setText("abc");
        input.reset();                      // cleared: the next letter goes at the start
        input.pressKey('2');
        assertEquals("a", input.getText());
        input.setText("");                  // new text: a quick press of the same key starts a letter
        input.pressKey('2');
        assertEquals("a", input.getText());
        input.setMaxLength(1);
        input.pressKey('3');                // the text is full: dropped
        input.pressKey('3');
        assertEquals("a", input.getText());
    }

    @Test
    public void wrapTextSplitsALongWordAfterAFullLine() {
        Font font = Fonts.defaultFont;
        String word = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
        // The first line fits "hello " exactly, so the word starts a new line and, being wider
        // than one, is split. Break hyphens are stripped before comparing.
        String[] lines = TextUtil.wrapText("hello " + word, font.stringWidth("hello "), font);
        assertEquals("hello ", lines[0]);
        StringBuffer rest = new StringBuffer();
        for (int i = 1; i < lines.length; i++) {
            rest.append(lines[i].endsWith("-") ? lines[i].substring(0, lines[i].length() - 1) : lines[i]);
        }
        assertEquals(word, rest.toString());
    }

    /** The colour at x, y of an image. */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB; the mask drops alpha so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void wrappedTextPanelDrawsEachLabelLineBelowTheOneBefore() {
        WrappedTextPanel panel = new WrappedTextPanel(0, 0, 400, 0, "",
                "Done", "Back", "a label long enough to wrap onto a second line of the panel:");
        Image image = Image.createImage(240, 320);
        panel.paint(image.getGraphics(), false, null);
        // The second label line starts one font height below the first, past the top padding.
        int second = panel.padding + Fonts.defaultFont.getHeight();
        boolean drawn = false;
        for (int y = second; y < second + Fonts.defaultFont.getHeight(); y++) {
            for (int x = 0; x < 100; x++) {
                drawn |= pixel(image, x, y) == 0x6330ce;
            }
        }
        assertTrue("the label's second line is drawn on a line of its own", drawn);
    }

    @Test
    public void colorBlockFillsItsOwnSizeWhereverItStands() {
        Image image = Image.createImage(60, 60);
        // At (10, 10) with size 20 the block covers 10 to 29. So (29, 29) is its last pixel, and
        // (35, 35) keeps the new image's white.
        new ColorBlock(0xff0000, 10, 10, 20, 20).paint(image.getGraphics(), false, null);
        assertEquals(0xff0000, pixel(image, 29, 29));
        assertEquals(0xffffff, pixel(image, 35, 35));
    }

    @Test
    public void checkboxListStoresEachBoxUnderItsOwnFlag() {
        Hashtable table = new Hashtable();
        AppInstanceId key = new AppInstanceId(1, 2, 3);
        // Of the boxes for 1 | 8 = 9, firing the first stores its flag 1 alone under key.
        CheckboxList list = new CheckboxList(0, 0, 220, 30, "amy", 1 | 8, 0, table, key, false, false);
        list.handleKey(0, Canvas.FIRE, null);  // the first box: email (1)
        assertEquals(1, ((ContactState) table.get(key)).flags);
    }

    @Test
    public void scrollTextOfAutomaticHeightDoesNotScrollItsTextAway() {
        // Height -1 sizes to the text. All of it fits, so DOWN has nothing to scroll and is not
        // handled.
        ScrollText text = new ScrollText(0, 0, 230, -1, "All of it fits.");
        assertFalse(text.handleKey(0, Canvas.DOWN, null));
    }

    /** A plain row 30 pixels high. */
    static class Row extends ScreenItem {
        Row() { height = 30; }

        public boolean isFocusable() { return true; }

        public boolean handleKey(int keyCode, int action, BaseCanvas canvas) { return false; }

        public void paint(Graphics g, boolean focused, BaseCanvas canvas) {}
    }

    @Test
    public void animatedListReloadedToTheTopShowsItsFirstItemAtTheTop() {
        AnimatedList list = new AnimatedList(0, 0, 240, 100);
        list.setSource(new ItemSource() {
            public ScreenItem getItem(int index) { return index < 30 ? new Row() : null; }
            public int getCount() { return 30; }
            public Object getObject(int index) { return null; }
            public void reset() {}
        }, 5);
        for (int i = 0; i < 20; i++) {
            list.scrollDown();
        }
        // After 20 scrolls down, reload(true) must put the first item back at y 0.
        list.reload(true);
        assertEquals(0, ((ScreenItem) list.items.elementAt(0)).getY());
        assertEquals(0, list.getCount());
    }
}
