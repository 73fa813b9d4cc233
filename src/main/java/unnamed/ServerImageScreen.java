package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.bravelio.midlet.BraveLioMIDlet;

/** Shows the image the server drew for WelcomeScreen's choice, then opens sign-in or sign-up. */
public class ServerImageScreen extends Screen {
    int choice;
    LockableList form = null;

    public ServerImageScreen(int choice) {
        this.choice = choice;
    }

    public void release(int mode) {
        this.form = null;
    }

    public void show(int mode, Object data) {
        this.form = new LockableList();
        this.form.add(new Label(choice == WelcomeScreen.LOGIN_SELECT ? "sign in" : "join bravelio"));
        // data must be a Vector with the ImageRecord at index 1; a null record or null bytes just
        // leaves out the image.
        ImageRecord image = (ImageRecord) ((Vector) data).elementAt(1);
        if (image != null && image.data != null) {
            // Centres the image on a 240-pixel width: a 200-wide image starts at x = 20.
            this.form.add(new ImageView((240 - image.width) / 2, MainCanvas.topBarHeight + 8,
                    Image.createImage(image.data, 0, image.data.length)));
        }
        this.form.add(new FooterBar("OK", "Back", 17, 16));
    }

    public LockableList getForm() {
        return this.form;
    }

    public void handleCommand(int command) {
        switch (command) {
            // 16 and 17 are the Back and OK ids given to the footer above.
            case 16:
                ScreenStack.getInstance().pop(1);
                ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                return;
            case 17:
                // Set before the push so the screen being opened sees it.
                LoginScreen.firstRun = true;
                ScreenStack.getInstance().pushScreen(choice == WelcomeScreen.LOGIN_SELECT ? (Screen) new LoginScreen() : new SignUpScreen(),
                        1, BraveLioMIDlet.canvas);
                return;
        }
    }
}
