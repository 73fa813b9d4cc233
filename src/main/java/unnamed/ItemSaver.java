/*
 * Fills a paged cache by asking the shared session for message ranges for one contact, and stores
 * each bound item again as a message. loadRange marks the screen busy and makes the view cyclic
 * before fetching, and clear and showError undo both. setView must be called before loadRange,
 * clear or showError, because each of them dereferences view.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class ItemSaver extends PagedItemCache {
    Label screen;

    private AppInstanceId contact;

    private AnimatedList view;

    public ItemSaver(Label screen) {
        this.screen = screen;
    }

    public void loadRange(int start, int count) {
        screen.setBusy(true);
        view.cyclic = true;
        BraveLioMIDlet.session.fetchMessages(this, contact, start, count);
    }

    /**
     * Only indexes 0 to 6 are stored and later ones are ignored. Each item's header fields and
     * body are passed along with this cache's contact. An exception is printed per item, so one
     * failure does not stop the others.
     */
    protected void bindItem(Object data, int index) {
        if (index > 6) return;

        try {

            System.out.println("Trying to save item... " + index);
            Message item = (Message)data;

            BraveLioMIDlet.session.storeMessage(
                    item.header.messageType, item.header.senderDisplayName, item.header.senderOid,
                    item.header.senderObjectType, item.body, item.title,
                    item.attachments, item.header.repliedTo, item.header.status,
                    contact, item.header.timeSent, item.header.replyType, item.header.recipients, false, -1);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clear() {
        view.cyclic = false;
        screen.setBusy(false);

        // loadMode comes from the base cache. Mode 1 refreshes and scrolls up, mode 2 refreshes
        // and scrolls down, and any other value does a full reload.
        switch (loadMode) {
            case 1: {
                view.refresh();
                view.layoutItems();
                view.scrollUp();
                break;
            }
            case 2: {
                view.refresh();
                view.layoutItems();
                view.scrollDown();
                break;
            }
            default: {
                view.reload(true);
                view.layoutItems();
                break;
            }
        }
    }

    public void showError(String text) {
        screen.setBusy(false);
        view.cyclic = false;
    }

    public void setContact(AppInstanceId r) {
        contact = r;
    }

    public void setView(AnimatedList v) {
        view = v;
    }
}
