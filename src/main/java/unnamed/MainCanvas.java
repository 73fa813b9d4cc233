/*
 * Main canvas that turns touch input into key codes and maps numeric commands to screen changes,
 * dialogs and session actions. pointerPressed, pointerDragged and pointerReleased record a tap or
 * swipe and send it through keyPressed. Pending contact requests are answered one at a time from
 * the head of the session queue. The names of accepted contacts are gathered so that one summary
 * dialog ends the run. When sizeChanged flags the wrong screen shape, keys and commands are
 * ignored and paint shows a warning.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainCanvas extends GestureCanvas {

    /**
     * Layout metrics shared as statics; -1 until the constructor fills them in.
     */
    public static int contentHeight = -1;
    public static int topBarHeight = -1;
    public static int cellSize = 32;
    public static int contentBottom = -1;
    private int pointerStartX = 0;
    private int pointerStartY = 0;
    private boolean swiped;
    private int pendingSwipeKey = 0;
    String pendingContactName = null;
    int contactAddCount = 0;
    boolean wrongSize = false;
    private boolean enabled = true;
    Image logo = null;

    public void keyPressed(int keyCode) {
        if(wrongSize) {
            return;
        }
        super.keyPressed(keyCode);
    }

    public MainCanvas(MIDlet midlet) {
	    super(midlet);
	    topBarHeight = BraveLioMIDlet.appIcon.getHeight();
	    FooterBar sample = new FooterBar("", ""); 
	    // The content area is the 320-pixel height minus top bar and footer; a 40-pixel icon and a
	    // 24-pixel footer leave 256.
	    contentHeight = 320-(sample.getHeight2()+topBarHeight);
	    contentBottom = topBarHeight+Fonts.defaultFont.getHeight()+0;
    }
    
    public void drawBackground(Graphics g) {
    }
    
    public void onUnhandledKey(int keyCode) {
    }
    
    /**
     * Starts a new gesture and clears the swipe flag left by the previous one.
     */
    protected void pointerPressed(int x, int y) {
        swiped = false;
        pointerStartX = x;
        pointerStartY = y;
    }
    
    protected void pointerReleased(int x, int y) {
        if(!swiped) {
            // taps on the bottom bar act as the soft keys
            if(y > getHeight()-30) {
                if(x < getWidth()/2) {
                    keyPressed(-6);
                } else {
                    keyPressed(-7);
                }
            } else {
                // Any other tap is sent as the FIRE key.
                keyPressed(getKeyCode(FIRE));
            }
        } else {
            // Sends the key chosen by the last qualifying drag, then clears it so a stale swipe is
            // not replayed.
            keyPressed(pendingSwipeKey);
            pendingSwipeKey = 0;
        }
    }
    
    /**
     * Past 30 pixels on either axis from the press point, the dominant axis picks the code. Along
     * x it is -3 when x grew and -4 when it shrank; along y it is -2 when y grew and -1 when it
     * shrank. Equal movement keeps the previous code.
     */
    protected void pointerDragged(int x, int y) {
        int xDiff = 0;
        int yDiff = 0;
        int MAX_SWIPE_SIZE = 30;
        boolean swipeLeft;
        boolean swipeUp;
        
        if(x > pointerStartX) {
            xDiff = x-pointerStartX;
            swipeLeft = true;
        } else {
            xDiff = pointerStartX-x;
            swipeLeft = false;
        }
        
        if(y > pointerStartY) {
            yDiff = y-pointerStartY;
            swipeUp = true;
        } else {
            yDiff = pointerStartY-y;
            swipeUp = false;
        }
        
        if(xDiff > MAX_SWIPE_SIZE || yDiff > MAX_SWIPE_SIZE) {
            
            if(xDiff > yDiff && swipeLeft) {
                pendingSwipeKey = -3;
            } else if(xDiff > yDiff && !swipeLeft) {
                pendingSwipeKey = -4;
            }
            if(yDiff > xDiff && swipeUp) {
                pendingSwipeKey = -2;
            } else if(yDiff > xDiff && !swipeUp) {
                pendingSwipeKey = -1;
            }
            swiped = true;
        }
    }

    /**
     * While the shape is wrong, three centered red lines on white, two line heights apart, replace
     * the normal screens.
     */
    public void paint(Graphics g) {
        if(wrongSize) {
            g.setColor(0x00ffffff);
            g.fillRect(0,0,getWidth(),getHeight());
            g.setColor(0x00ff0000);
            String mainText = "Your screen has";
            BraveLioMIDlet.headerFont.drawText(g, mainText, (getWidth()-BraveLioMIDlet.headerFont.textWidth(mainText))/2, getHeight()/2-BraveLioMIDlet.headerFont.getLineHeight()*2);
            mainText = "changed shape/size";
            BraveLioMIDlet.headerFont.drawText(g, mainText, (getWidth()-BraveLioMIDlet.headerFont.textWidth(mainText))/2, getHeight()/2);
            mainText = "please change it back!";
            BraveLioMIDlet.headerFont.drawText(g, mainText, (getWidth()-BraveLioMIDlet.headerFont.textWidth(mainText))/2, getHeight()/2+BraveLioMIDlet.headerFont.getLineHeight()*2);
        } else {
            super.paint(g);
        }
    }
    
    /**
     * super.onCommand runs before the switch, so every code also reaches the base handling.
     */
    public void onCommand(int type) {
        if(wrongSize) {
            return;
        }
        super.onCommand(type);
        switch(type) {
            // Codes -9 and -7 to -2 open the category screen with a mode and an Integer argument;
            // -8 resets the stack to the main menu.
            case -9:
                BraveLioMIDlet.categoryScreen.setMode(2);
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.categoryScreen, new Integer(6), 1, BraveLioMIDlet.canvas);
            break;
            case -8:
                ScreenStack.getInstance().clearAll();
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.mainMenuScreen, 0, BraveLioMIDlet.canvas);
            break;
            case -7:
                BraveLioMIDlet.categoryScreen.setMode(0);
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.categoryScreen, new Integer(6), 1, BraveLioMIDlet.canvas);
            break;
            case -6:
                BraveLioMIDlet.categoryScreen.setMode(0);
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.categoryScreen, new Integer(5), 1, BraveLioMIDlet.canvas);
            break;
            case -5:
                BraveLioMIDlet.categoryScreen.setMode(0);
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.categoryScreen, new Integer(4), 1, BraveLioMIDlet.canvas);
            break;
            case -4:
                BraveLioMIDlet.categoryScreen.setMode(0);
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.categoryScreen, new Integer(3), 1, BraveLioMIDlet.canvas);
            break;
            case -3:
                BraveLioMIDlet.categoryScreen.setMode(0);
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.categoryScreen, new Integer(2), 1, BraveLioMIDlet.canvas);
            break;
            case -2:
                BraveLioMIDlet.categoryScreen.setMode(0);
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.categoryScreen, new Integer(1), 1, BraveLioMIDlet.canvas);
            break;
            case -1: // exit confirmed
                midlet.notifyDestroyed();
            break;
            case 1:
                // The dialog is given -1, which the case above handles by ending the MIDlet.
                TextRenderer.showDialog("Are you sure?", "Exit", BraveLioMIDlet.yesNoChoice, -1, 0, 1, true);
            break;
            case 2:
                new SyncThread().start();
            break;
            // Add contact "Yes"
            case 4: {
                contactAddCount++;
                BraveLioMIDlet.canvas.pop();
                // Needs at least one pending request; the head of the queue is the contact named
                // in the prompt being answered.
                ImContact contact = (ImContact) BraveLioMIDlet.session.imState.pendingContacts.elementAt(0);
                BraveLioMIDlet.session.imState.pendingContacts.removeElementAt(0);
                // On failure the request goes back to the head and the count is undone, so it can
                // be answered again; break skips the follow-up dialogs.
                try {
                    BraveLioMIDlet.session.answerContactRequest(contact.address, contact.userName, "Default", true);
                } catch(Exception e) {
                    BraveLioMIDlet.session.imState.pendingContacts.insertElementAt(contact, 0);
                    contactAddCount--;
                    TextRenderer.showDialog("There was a problem adding that contact. Try again later.", "contact request", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    break;
                }
    
                if(!BraveLioMIDlet.session.imState.pendingContacts.isEmpty()) {
                    // multiple pendings might exist in a row
                    if(pendingContactName == null) {
                        // Names are joined with spaces for the summary shown when the queue
                        // empties; the next prompt again uses codes 4 and 5 for its answers.
                        pendingContactName = new String(contact.userName);
                    } else {
                        pendingContactName += " "+contact.userName;
                    }
                    TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("%1 has added you to their contact list. If you accept, they will be added to your IM contacts list",1,((ImContact) BraveLioMIDlet.session.imState.pendingContacts.elementAt(0)).userName, 0),"contact request", BraveLioMIDlet.yesNoChoice, 4, 5, 1, false);
                } else {
                    // No gathered names means this was the only acceptance in the run, so a
                    // generic message is shown; both branches then reset the run state.
                    if(pendingContactName == null) {
                        TextRenderer.showDialog("You can start an IM chat with them at any time.", "Contact Added", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    } else {
                        pendingContactName += " "+contact.userName;
                        TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("%1 have been added to your contacts.",1,pendingContactName, 0), "Contact Added", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    }
                    pendingContactName = null;
                    contactAddCount = 0;
                }
            }
            break;
            // Add contact "No"
            case 5: {
                BraveLioMIDlet.canvas.pop();
                ImContact contact = (ImContact) BraveLioMIDlet.session.imState.pendingContacts.elementAt(0);
                BraveLioMIDlet.session.imState.pendingContacts.removeElementAt(0);
                try {
                    // Exceptions are ignored, so the request stays removed even if answering
                    // fails.
                    BraveLioMIDlet.session.answerContactRequest(contact.address, contact.userName, "Default", false);
                } catch(Exception e) {
                }
                if(!BraveLioMIDlet.session.imState.pendingContacts.isEmpty()) {
                    TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("%1 has added you to their contact list. If you accept, they will be added to your IM contacts list",1,((ImContact) BraveLioMIDlet.session.imState.pendingContacts.elementAt(0)).userName, 0), "IM Information", BraveLioMIDlet.yesNoChoice, 4, 5, 1, false);
                } else {
                    if(pendingContactName != null) {
                        // Earlier acceptances in the run get their summary now; a count below 2
                        // picks the singular wording.
                        if(contactAddCount < 2) {
                            TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("%1 has been added to your contacts.",1,pendingContactName, 0), "Contact Added", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                        } else {
                            TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("%1 have been added to your contacts.",1,pendingContactName, 0), "Contact Added", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                        }
                        pendingContactName = null;
                        contactAddCount = 0;
                    }
                }
            }
            break;
            case 6:
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageComposer, 1, BraveLioMIDlet.canvas);
            break;
            case 7:
                try {
                    BraveLioMIDlet.instance.openUrl(BraveLioMIDlet.session.exitUrl);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // Runs even if opening the exit URL threw.
                midlet.notifyDestroyed();
            break;
            case 9: // minimize
                Display.getDisplay(midlet).setCurrent(null);
            break;
            case 10:
                BraveLioMIDlet.categoryScreen.setMode(1);
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.categoryScreen, new Integer(7), 1, BraveLioMIDlet.canvas);
            break;
        }
    }

    /**
     * wrongSize is set when the width is 320 or the height is 240, and cleared on any later size
     * change that matches neither.
     */
    protected void sizeChanged(int w, int h) {
        // the layout only supports the original screen size
        if(w == 320 || h == 240) {
            wrongSize = true;
        } else {
            wrongSize = false;
        }
    }
}
