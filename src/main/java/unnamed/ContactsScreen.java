/*
 * Builds and drives a list screen for contacts, groups, recent contacts, an archived page or a web
 * list, chosen by the ItemSource given to show, or a new store list when none is given. show
 * assembles the form: the scrolling list or an empty-state message, title, tabs, soft keys, a
 * hidden selection menu whose flag table depends on the model type, an optional search field and a
 * scroll bar. handleCommand maps numeric ids from the menu and from dialogs to actions.
 * Asynchronous work reports through onResult and onError, which clear the title's busy state and
 * consume pendingRequest or pendingTarget.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.Canvas;

/**
 * Implements Callback because connect and requestProfile below are handed this screen, and results
 * come back through onResult and onError.
 */
public class ContactsScreen extends Screen implements Callback {
  /**
   * Created in show and nulled in release; refresh is the only method here that checks it for
   * null, so the command handlers assume show has run since the last release.
   */
  public SmoothScrollList contactList = null;
  LockableList content = null;
  AbstractTabBar footer = null;
  SearchField filterField = null;
  SelectionMenu menu = null;
  Label titleLabel = null;
  ItemSource model = null;
  /**
   * Screen call registered for the group-name screen by command 24; onResult pushes it and clears
   * it, while onError just discards it.
   */
  ScreenCall pendingRequest = null;
  /**
   * Item whose profile command 36 requested; onResult puts it first in the data handed to the
   * contact screen.
   */
  Object pendingTarget = null;
  /**
   * Command id for each menu entry; entries sharing an id, such as 35 for the three new-message
   * entries and 17 for expand and collapse, reach the same handleCommand branch. All six per-entry
   * arrays have 18 entries in the order of menuLabels, so an entry must be added or removed at the
   * same position in each.
   */
  int[] menuIds = new int[] {
                  35,
                  35,
                  35,
                  17,
                  17,
                  18,
                  36,
                  11,
                  29,
                  23,
                  25,
                  33,
                  34,
                  20,
                  27,
                  12,
                  -3,
                  9,
                };
  String[] menuLabels = new String[] {
    "New message",
    "New SMS",
    "New email",
    "Expand group",
    "Collapse group",
    "Edit contact",
    "View profile",
    "Add contact",
    "Manage group",
    "Create group",
    "Edit group name",
    "Block",
    "Unblock",
    "Invite to bravelio",
    "Delete group",
    "Delete contact",
    "Help",
    "Hide"
    };
  /**
   * Group number per menu entry, handed to SelectionMenu together with the ids, labels and one of
   * the flag tables.
   */
  int[] menuGroups = new int[] {
    1,
    1,
    1,
    -1,
    -1,
    -1,
    5,
    6,
    -1,
    7,
    -1,
    8,
    8,
    -1,
    4,
    4,
    9,
    0
  };
  /**
   * Flag table used when the model is a ContactTreeModel; the numbers go to SelectionMenu
   * unchanged.
   */
  int[] groupMenuFlags = new int[] {
    66560,
    0,
    0,
    8192,
    4096,
    0,
    65536,
    0,
    131072,
    1,
    262144,
    2,
    4,
    0,
    66560,
    0,
    1,
    1
  };
  /**
   * Used for WebContactList models; it matches contactMenuFlags except at the Add contact and
   * Create group positions, which hold 0 here instead of 1.
   */
  int[] comingSoonMenuFlags = new int[] {
    524336,
    128,
    256,
    8192,
    4096,
    928,
    32,
    0,
    32768,
    0,
    1024,
    2,
    4,
    8,
    16,
    17280,
    1,
    1
  };
  /**
   * Used for every model that is neither a ContactTreeModel nor a WebContactList.
   */
  int[] contactMenuFlags = new int[] {
    524336,
    128,
    256,
    8192,
    4096,
    928,
    32,
    1,
    32768,
    1,
    1024,
    2,
    4,
    8,
    16,
    17280,
    1,
    1
  };
  /**
   * Static, so it outlives any one screen instance; command 21 invites this contact in place of
   * the list selection and then clears it, and command 37 clears it without inviting.
   */
  public static ContactEntry2 pendingInvitee;

  /**
   * Removes the menu, list and title from the render thread before dropping every form reference;
   * the reason argument is not used.
   */
  public void release(int reason) {
    BraveLioMIDlet.renderThread.remove(menu);
    BraveLioMIDlet.renderThread.remove(contactList);
    BraveLioMIDlet.renderThread.remove(titleLabel);
    content = null;
    contactList = null;
    footer = null;
    filterField = null;
    titleLabel = null;
    model = null;
    menu = null;
  }

  /**
   * A null data argument selects a new ContactStoreList over the session's contact store; any
   * other data must be an ItemSource or the cast throws ClassCastException. Each call builds new
   * widgets and adds several of them to the render thread.
   */
  public void show(int reason, Object data) {
    model = null;
    // Lists normally sit one font line lower; an archived PagedList gets offset 0. Example:
    // topBarHeight 20 and a 12-pixel font put the list at y 40, or 28 for a PagedList.
    int headerOffset = Fonts.defaultFont.getHeight();
    if (data != null) {
      model = (ItemSource)data;
      if ((model instanceof PagedList)) {
        headerOffset = 0;
      }
    } else {
      model = new ContactStoreList(BraveLioMIDlet.session.contactStore);
      // When the configured cacheSize exceeds the store's type count, the store list also shows an
      // archived header.
      if (Configuration.getInstance().cacheSize > BraveLioMIDlet.session.contactStore.getTypeCount()) {
        ((ContactStoreList)model).setHasArchivedHeader(true);
      }
    }
    contactList = new SmoothScrollList(5, MainCanvas.topBarHeight + headerOffset + 8, 230, MainCanvas.contentHeight, 8, model);
    contactList.setHighlightColor(0xCEFF9C);
    BraveLioMIDlet.renderThread.add(contactList);
    titleLabel = new Label("my contacts");
    if ((model instanceof PagedList)) {
      titleLabel.setText("archived");
    }
    // For a group tree, the shared groupTree takes this screen's title and list as header and
    // status bar, then is reset and reloaded before the list itself reloads.
    if ((model instanceof ContactTreeModel)) {
      BraveLioMIDlet.groupTree.setHeader(titleLabel);
      BraveLioMIDlet.groupTree.setStatusBar(contactList);
      BraveLioMIDlet.groupTree.reset();
      BraveLioMIDlet.groupTree.reload();
      contactList.reload();
    }
    content = new LockableList();
    // The main tabs are part of every view except the archived page.
    if (!(model instanceof PagedList)) {
      content.add(BraveLioMIDlet.mainTabs);
    }
    // Group lists hold one extra entry, so they need more than one item to be shown
    boolean showContent = (model.getCount() > 0) && !(model instanceof ContactTreeModel);
    // Example: a ContactTreeModel with count 1 gets the no-groups message and with count 2 the
    // list; any other model needs a count above 0, and a PagedList is always shown.
    if ((!showContent) && (model.getCount() > 1) && ((model instanceof ContactTreeModel))) {
      showContent = true;
    }
    if ((model instanceof PagedList)) {
      showContent = true;
    }
    if (showContent) {
      content.add(contactList);
    } else {
      // Empty-state text picked by model type; a later matching check overrides an earlier one,
      // and a model matching none leaves the text empty.
      String msg = "";
      if ((model instanceof ContactStoreList)) {
        msg = "You haven't added any contacts yet! To add or find contacts, select 'add contact' from the menu.";
      }
      if ((model instanceof RecentContactsList)) {
        msg = "There are no recent contacts here yet.";
      }
      if ((model instanceof ContactTreeModel)) {
        msg = "You haven't created any groups yet! To create one now select 'create group' from the menu";
      }
      if ((model instanceof RecordStoreSource)) {
        msg = "To find people on bravelio or invite them to join, select 'add contact' from the menu.";
      }
      if ((model instanceof WebContactList)) {
        msg = "Coming soon: MySpace, Facebook and more...";
      }
      ScrollText scroll = new ScrollText(5, MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 8, 230, MainCanvas.contentHeight, msg);
      content.add(scroll);
    }
    BraveLioMIDlet.renderThread.add(titleLabel);
    content.add(titleLabel);
    content.add(footer);
    // The archived page is bound to the list and title only after both exist.
    if ((model instanceof PagedList)) {
      ((PagedList)model).bind(contactList, titleLabel);
    }
    SoftKeyBar softKeys = new FooterBar("Menu", "Home", -2, 16);
    // Only the flag table varies with the model type; ids, labels, groups, the choice set and the
    // target list are the same for every menu.
    if ((model instanceof ContactTreeModel)) {
      menu = new SelectionMenu(menuIds, menuLabels, groupMenuFlags, menuGroups, BraveLioMIDlet.selectCancelChoice, contactList);
    } else {
      if ((model instanceof WebContactList)) {
        menu = new SelectionMenu(menuIds, menuLabels, comingSoonMenuFlags, menuGroups, BraveLioMIDlet.selectCancelChoice, contactList);
      } else {
        menu = new SelectionMenu(menuIds, menuLabels, contactMenuFlags, menuGroups, BraveLioMIDlet.selectCancelChoice, contactList);
      }
    }
    softKeys.setMenu(menu);

    // The menu starts disabled and hidden; command 18 hides it again before acting on the list.
    menu.setEnabled(false);
    menu.setVisible(false);
    BraveLioMIDlet.renderThread.add(menu);
    contactList.layoutItems();
    contactList.layoutItems();
    content.add(softKeys);
    // Every model except RecentContactsList and PagedList gets a search field, set as the store
    // list's query and aimed at the contact list.
    if ((!(model instanceof RecentContactsList)) &&
      (!(model instanceof PagedList))) {
      filterField = new SearchField(5, MainCanvas.contentHeight + 26, 15, "");
      ((ContactStoreList)model).setQuery(filterField);
      filterField.setTarget(contactList);
      content.add(filterField);
    }
    // Scroll bar is 165 pixels tall, 185 for recent contacts, and moves down one font line except
    // on the archived page, matching the list offset. Example: topBarHeight 20 and a 12-pixel font
    // give barY 47, or 35 for a PagedList.
    int barX = 229;
    int barY = MainCanvas.topBarHeight + 15;
    int barWidth = 6;
    int barHeight = 165;
    if ((model instanceof RecentContactsList)) {
      barHeight = 185;
    }
    if (!(model instanceof PagedList)) {
      barY += Fonts.defaultFont.getHeight();
    }
    content.add(new ScrollBar(barX, barY, barWidth, barHeight, contactList));
    content.add(menu);
  }

  public LockableList getForm() {
    return content;
  }

  /**
   * Dispatches on cmdId through a chain of id checks; ids with no branch do nothing. Most handlers
   * read the selection as source.getObject(getSelectedIndex() + getCount()), while commands 35 and
   * 36 use getIndex2(). Dialogs are given follow-up ids such as 13, 19, 21, 22, 24, 26, 28 and 30,
   * and each of those ids has its own branch below.
   */
  public void handleCommand(int cmdId) {
    if (cmdId == 11) {
      ScreenStack.getInstance().pushScreen(BraveLioMIDlet.addContactScreen, 1, BraveLioMIDlet.canvas);
    } else {
      // Creating a group needs at least one stored contact; when connected, command 24 is raised
      // at once, otherwise the disconnected dialog carries 24 and 19, and branch 19 only pops the
      // canvas.
      if (cmdId == 23) {
        if (BraveLioMIDlet.session.contactStore.getTypeCount() == 0) {
          TextRenderer.showDialog("You need to have some contacts before you can create a group.", "sorry...", BraveLioMIDlet.okChoice, 0, 0, 2, true);
        } else {
          if (BraveLioMIDlet.session.isConnected()) {
            BraveLioMIDlet.canvas.onCommand(24);
          } else {
            TextRenderer.showDialog("You need to be connected to create a group. Connect now?", "disconnected", BraveLioMIDlet.yesNoChoice, 24, 19, 2, false);
          }
        }
      } else {
        if (cmdId == 24) {
          // The title shows busy until onResult or onError; the registered group-name call waits
          // in pendingRequest for onResult to push it. A connect exception goes to onError with
          // the exception's class name, which clears both.
          titleLabel.setBusy(true);
          int cmdHandle = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.groupNameScreen, 1);
          pendingRequest = CallbackRegistry.getInstance().getCallback(cmdHandle);
          try {
            BraveLioMIDlet.session.connect(this);
          } catch (Exception e) {
            onError((byte)0, e.getClass().getName());
          }
        } else {
          if (cmdId == 25) {
            // A ContactEntry2 selection goes straight to the group-name screen; a ContactRecord2
            // is swapped for the entry groupTree.lookup finds at the same index; any other object
            // does nothing.
            Object obj = contactList.source.getObject(contactList.getSelectedIndex() + contactList.getCount());
            if ((obj instanceof ContactEntry2)) {
              ScreenStack.getInstance().pushScreen(BraveLioMIDlet.groupNameScreen, obj, 1, BraveLioMIDlet.canvas);
            } else if ((obj instanceof ContactRecord2)) {
              ContactEntry2 contact = (ContactEntry2)BraveLioMIDlet.groupTree.lookup(contactList.getSelectedIndex() + contactList.getCount());
              ScreenStack.getInstance().pushScreen(BraveLioMIDlet.groupNameScreen, contact, 1, BraveLioMIDlet.canvas);
            }
          } else {
            if (cmdId == 12) {
              // The selection must be a ContactEntry2; a null description is shown as "no name" in
              // the confirm dialog, which carries follow-up ids 13 and 19.
              ContactEntry2 selection = (ContactEntry2)contactList.source.getObject(contactList.getSelectedIndex() + contactList.getCount());

              String name = "no name";
              if (selection.describe() != null) {
                name = selection.describe();
              }
              TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("Are you sure you want to delete %1?", 1, name, 0), "deleting contact", BraveLioMIDlet.yesNoChoice, 13, 19, 0, false);
            } else {
              if (cmdId == 27) {
                // A selection that is not a ContactEntry2 throws ClassCastException and is
                // replaced by groupTree.lookup at the same index. Type 3 asks to delete the named
                // group and type 1 says only blocking stops messages; the dialog carries 28 and
                // 19.
                ContactEntry2 contact = null;
                try {
                  contact = (ContactEntry2)contactList.source.getObject(contactList.getSelectedIndex() + contactList.getCount());
                } catch (ClassCastException e) {
                  contact = (ContactEntry2)BraveLioMIDlet.groupTree.lookup(contactList.getSelectedIndex() + contactList.getCount());
                }
                String description = null;
                String title = null;
                switch (contact.type) {
                  case 3:
                    title = "delete";
                    description = ChoiceLabels.replacePlaceholder("Are you sure you want to delete %1 group?", 1, contact.describe(), 0);

                    break;
                  case 1:
                    title = "delete or block?";
                    description = "FYI, only blocking a group stops messages. Delete anyway?";
                }

                TextRenderer.showDialog(description, title, BraveLioMIDlet.yesNoChoice, 28, 19, 0, false);
              } else {
                if (cmdId == 13) {
                  // The contact to delete comes from the screen call whose id the list root's
                  // LabelItem holds, not from the selection. The canvas is popped on success and
                  // on failure, before the result dialog, and failure returns early.
                  ScreenCall cmd = CallbackRegistry.getInstance().getCallback(((LabelItem)contactList.getRoot()).getCommandId());
                  try {
                    BraveLioMIDlet.session.deleteContact((ContactEntry2)cmd.param);
                    contactList.reload();
                  } catch (Exception e) {
                    ((BaseCanvas)BraveLioMIDlet.canvas).pop();
                    TextRenderer.showDialog("There was a problem deleting that contact. Try again later.", "deleting contact", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    return;
                  }
                  ((BaseCanvas)BraveLioMIDlet.canvas).pop();
                  TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("%1 has been deleted.", 1, ((ContactEntry2)cmd.param).describe(), 0), "contact deleted", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                } else {
                  if (cmdId == 19) {
                    ((BaseCanvas)BraveLioMIDlet.canvas).pop();
                  } else {
                    if (cmdId == 28) {
                      // Same selection fallback as command 27. After deleting, the tree range is
                      // widened to 0..Long.MAX_VALUE and any filter text emptied, and only then is
                      // the tree reset and reloaded and the list reloaded.
                      ContactEntry2 contact = null;
                      try {
                        contact = (ContactEntry2)contactList.source.getObject(contactList.getSelectedIndex() + contactList.getCount());
                      } catch (ClassCastException e) {
                        contact = (ContactEntry2)BraveLioMIDlet.groupTree.lookup(contactList.getSelectedIndex() + contactList.getCount());
                      }
                      try {
                        BraveLioMIDlet.session.deleteContact(contact);
                        BraveLioMIDlet.groupTree.setRange(0L, Long.MAX_VALUE);
                        if (filterField != null) filterField.setText("");
                        BraveLioMIDlet.groupTree.reset();
                        BraveLioMIDlet.groupTree.reload();
                        contactList.reload();
                      } catch (Exception e) {
                        ((BaseCanvas)BraveLioMIDlet.canvas).pop();
                        TextRenderer.showDialog("There was a problem deleting that group. Try again later.", "delete", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                        return;
                      }
                      ((BaseCanvas)BraveLioMIDlet.canvas).pop();
                      // The result dialog depends on connection state; the offline one is a yes/no
                      // dialog carrying follow-up id 2.
                      if (BraveLioMIDlet.session.isConnected()) {
                        TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("You've deleted %1 group.", 1, contact.describe(), 0), "group deleted", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                      } else {
                        TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("You need to be connected for %1 group to be deleted from everywhere else. Connect now?", 1, contact.describe(), 0), "group deleted", BraveLioMIDlet.yesNoChoice, 2, 0, 2, true);
                      }
                    } else {
                      if (cmdId == 16) {
                        // From the archived page this replaces the screen with the contacts
                        // screen; from any other view the whole stack is cleared and the main menu
                        // shown.
                        if ((model instanceof PagedList)) {
                          ScreenStack.getInstance().pop(0);
                          ScreenStack.getInstance().pushScreen(BraveLioMIDlet.contactsScreen, 1, BraveLioMIDlet.canvas);
                        } else {
                          ScreenStack.getInstance().clearAll();
                          ScreenStack.getInstance().pushScreen(BraveLioMIDlet.mainMenuScreen, 1, BraveLioMIDlet.canvas);
                        }
                      } else {
                        if (cmdId == 17) {
                          // Expanding or collapsing needs a connection; offline, the dialog
                          // carries 26, whose branch pops the dialog and then toggles, and 19.
                          if (BraveLioMIDlet.session.isConnected()) {
                            toggleGroup();
                          } else {
                            TextRenderer.showDialog("You need to be connected to see who's in a group. Connect now?", "disconnected", BraveLioMIDlet.yesNoChoice, 26, 19, 2, false);
                          }
                        } else {
                          if (cmdId == 26) {
                            ((BaseCanvas)BraveLioMIDlet.canvas).pop();
                            toggleGroup();
                          } else {
                            if (cmdId == 18) {
                              // Hides the menu, then sends a FIRE key to the list root so the root
                              // item handles it as if FIRE were pressed.
                              menu.setEnabled(false);
                              menu.setVisible(false);
                              contactList.getRoot().handleKey(0, Canvas.FIRE, BraveLioMIDlet.canvas);
                            } else {
                              if (cmdId == 20) {
                                ContactEntry2 contact = (ContactEntry2)contactList.source.getObject(contactList.getSelectedIndex() + contactList.getCount());

                                TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("Invite %1 to bravelio?", 1, contact.describe(), 0), "sending invitation", BraveLioMIDlet.yesNoChoice, 21, 22, 1, false);
                              } else {
                                if (cmdId == 21) {
                                  TimedRecord rec = null;
                                  // pendingInvitee, when set, takes priority over the list
                                  // selection and is cleared here, so it applies to one invite.
                                  // The confirmation dialog appears before sendInvite runs, and a
                                  // send exception is only printed.
                                  if (pendingInvitee == null) {
                                    rec = (ContactEntry2)contactList.source.getObject(contactList.getSelectedIndex() + contactList.getCount());
                                  } else {
                                    rec = pendingInvitee;
                                    pendingInvitee = null;
                                  }
                                  ((BaseCanvas)BraveLioMIDlet.canvas).pop();
                                  TextRenderer.showDialog("When they join bravelio they'll be automatically added to your list of ttfriends.", "sending invitation", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                                  // A single invitee: the count is 1 and the array holds just the
                                  // record's payload.
                                  InviteMessage request = new InviteMessage(0, 0, 0);
                                  request.inviteeCount = 1;
                                  request.invitees = new AppInstanceId[] { rec.payload };
                                  try {
                                    BraveLioMIDlet.session.sendInvite(request);
                                  } catch (Exception e) {
                                    e.printStackTrace();
                                  }
                                } else {
                                  if (cmdId == 37) {
                                    pendingInvitee = null;
                                  } else {
                                    if (cmdId == 22) {
                                      ((BaseCanvas)BraveLioMIDlet.canvas).pop();
                                    } else {
                                      if (cmdId == 29) {
                                        // When connected, a ContactEntry2 is used as is and a
                                        // ContactRecord2 is mapped to its owning group with
                                        // findOwner; any other object leaves contact null, which
                                        // is still pushed. Offline, the dialog carries 30, whose
                                        // branch opens the editor for the selection cast to
                                        // ContactEntry2.
                                        if (BraveLioMIDlet.session.isConnected()) {
                                          Object obj = contactList.source.getObject(contactList.getSelectedIndex() + contactList.getCount());

                                          ContactEntry2 contact = null;
                                          if ((obj instanceof ContactEntry2)) {
                                            contact = (ContactEntry2)obj;
                                          } else if ((obj instanceof ContactRecord2)) {
                                            ContactRecord2 rec = (ContactRecord2)obj;
                                            contact = BraveLioMIDlet.groupTree.findOwner(rec.payload);
                                          }
                                          ScreenStack.getInstance().pushScreen(BraveLioMIDlet.groupEditScreen, contact, 2, BraveLioMIDlet.canvas);
                                        } else {
                                          TextRenderer.showDialog("Sorry, you have to be online to manage a group. Go online now?", "manage group", BraveLioMIDlet.yesNoChoice, 30, 0, 2, true);
                                        }
                                      } else {
                                        if (cmdId == 30) {
                                          ContactEntry2 contact = (ContactEntry2)contactList.source.getObject(contactList.getSelectedIndex() + contactList.getCount());

                                          ScreenStack.getInstance().pushScreen(BraveLioMIDlet.groupEditScreen, contact, 2, BraveLioMIDlet.canvas);
                                        } else {
                                          if (cmdId == 31) {
                                            // Replaces this screen with an archived view built on
                                            // a new PagedList.
                                            ScreenStack.getInstance().pop(0);
                                            ScreenStack.getInstance().pushScreen(BraveLioMIDlet.contactsScreen, new PagedList(), 1, BraveLioMIDlet.canvas);
                                          } else {
                                            if (cmdId == 32) {
                                              // Selects tab 2 and replaces this screen with one
                                              // built on the shared group tree model.
                                              BraveLioMIDlet.mainTabs.setSelectedIndex(2);
                                              ScreenStack.getInstance().pop(0);
                                              ScreenStack.getInstance().pushScreen(BraveLioMIDlet.contactsScreen, BraveLioMIDlet.contactTreeModel, 1, BraveLioMIDlet.canvas);
                                            } else {
                                              if (cmdId == 33) {
                                                // Block sets status bit 8 and Unblock clears it with
                                                // the mask 0xFFFFFFF7; example: status 5 becomes 13,
                                                // then 5 again. A save failure is only printed and
                                                // the list is reloaded either way.
                                                ContactEntry2 contact = (ContactEntry2)contactList.source.getObject(contactList.getSelectedIndex() + contactList.getCount());
                                                contact.status |= 8;
                                                try {
                                                  BraveLioMIDlet.session.saveContact(contact);
                                                } catch (Exception e) {
                                                  e.printStackTrace();
                                                }
                                                contactList.reload();
                                                contactList.layoutItems();
                                              } else {
                                                if (cmdId == 34) {
                                                  ContactEntry2 contact = (ContactEntry2)contactList.source.getObject(contactList.getSelectedIndex() + contactList.getCount());

                                                  contact.status &= 0xFFFFFFF7;
                                                  try {
                                                    BraveLioMIDlet.session.saveContact(contact);
                                                  } catch (Exception e) {
                                                    e.printStackTrace();
                                                  }
                                                  contactList.reload();
                                                  contactList.layoutItems();
                                                } else {
                                                  if (cmdId == 35) {
                                                    // The composer is pushed first, then the item at
                                                    // getIndex2() is added to its recipients. A
                                                    // ContactEntry2 is keyed by its payload; a
                                                    // ContactRecord2 is looked up in the contact store
                                                    // by its oid hash, and when that lookup throws or
                                                    // finds nothing the record goes in with flags 4
                                                    // under its own oid and display name.
                                                    ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageComposer, 1, BraveLioMIDlet.canvas);
                                                    Object contact = contactList.source.getObject(contactList.getIndex2());

                                                    ContactEntry2 entry = null;
                                                    ContactRecord2 rec = null;
                                                    if ((contact instanceof ContactEntry2)) {
                                                      entry = (ContactEntry2)contactList.source.getObject(contactList.getIndex2());
                                                    }
                                                    if ((contact instanceof ContactRecord2)) {
                                                      rec = (ContactRecord2)contactList.source.getObject(contactList.getIndex2());
                                                    }

                                                    if (entry != null) {
                                                      ContactState state = new ContactState();
                                                      state.flags = CheckboxList.flagsFor(entry);
                                                      state.displayName = entry.describe();
                                                      BraveLioMIDlet.messageComposer.recipients.put(entry.payload, state);
                                                    } else if (rec != null) {
                                                      ContactEntry2 contactEntry = null;
                                                      try {
                                                        contactEntry = (ContactEntry2)BraveLioMIDlet.session.contactStore.findItem((byte)7, rec.oid.computeHash(), rec.oid.computeHash(), 0);
                                                      }
                                                      catch (Exception e) {}

                                                      if (contactEntry == null) {
                                                        ContactState state = new ContactState();
                                                        state.flags = 4;
                                                        state.displayName = rec.displayName;
                                                        BraveLioMIDlet.messageComposer.recipients.put(rec.oid, state);
                                                      } else {
                                                        ContactState state = new ContactState();
                                                        state.flags = CheckboxList.flagsFor(contactEntry);
                                                        state.displayName = contactEntry.describe();
                                                        BraveLioMIDlet.messageComposer.recipients.put(contactEntry.payload, state);
                                                      }
                                                    }
                                                    // The composer's broadcast state is recomputed from
                                                    // the whole recipient table after the addition.
                                                    BraveLioMIDlet.messageComposer.updateBroadcastState(BraveLioMIDlet.messageComposer.recipients);

                                                  } else {
                                                    if (cmdId == 36) {
                                                      // The item is kept in pendingTarget so onResult can
                                                      // pair it with the reply; a ContactEntry2 is
                                                      // requested by contactId and a ContactRecord2 by
                                                      // oid.
                                                      titleLabel.setBusy(true);
                                                      Object contact = contactList.source.getObject(contactList.getIndex2());

                                                      ContactEntry2 entry = null;
                                                      ContactRecord2 rec = null;
                                                      if ((contact instanceof ContactEntry2)) {
                                                        entry = (ContactEntry2)contactList.source.getObject(contactList.getIndex2());

                                                        pendingTarget = entry;
                                                      }
                                                      if ((contact instanceof ContactRecord2)) {
                                                        rec = (ContactRecord2)contactList.source.getObject(contactList.getIndex2());

                                                        pendingTarget = rec;
                                                      }
                                                      if (entry != null) {
                                                        BraveLioMIDlet.session.requestProfile(this, entry.contactId);
                                                      } else if (rec != null) {
                                                        BraveLioMIDlet.session.requestProfile(this, rec.oid);
                                                      }
                                                    } else {
                                                      // 38 clears the stack and opens the web screen; 39
                                                      // and 40 only show information dialogs.
                                                      if (cmdId == 38) {
                                                        ScreenStack.getInstance().clearAll();
                                                        ScreenStack.getInstance().pushScreen(BraveLioMIDlet.myWebScreen, 1, BraveLioMIDlet.canvas);
                                                      } else {
                                                        if (cmdId == 39) {
                                                          TextRenderer.showDialog("You can invite them at any time.", "never too late", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                                                        } else {
                                                          if (cmdId == 40) {
                                                            TextRenderer.showDialog("We have invited your contacts to join bravelio!", "contacts invited", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                                                          }
                                                        }
                                                      }
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Toggles the group at the selection, read through groupTree.getAt. Collapsing reloads and lays
   * out the list at once; expanding only marks the title busy and does not reload here. Non-group
   * items are ignored and any exception is swallowed.
   */
  private void toggleGroup() {
    try
    {
      Object obj = BraveLioMIDlet.groupTree.getAt(contactList.getSelectedIndex() + contactList.getCount());

      if ((obj instanceof ContactEntry2)) {
        ContactEntry2 selection = (ContactEntry2)obj;
        if (BraveLioMIDlet.groupTree.isExpanded(selection.payload)) {
          BraveLioMIDlet.groupTree.collapse(selection.payload);
          contactList.reload();
          contactList.layoutItems();
        } else {
          BraveLioMIDlet.groupTree.expand(selection.payload);
          titleLabel.setBusy(true);
        }
      }
    }
    catch (Exception e) {}
  }

  /**
   * Checked in order: a Vector result is paired with pendingTarget, its element 1 and false, and
   * the contact screen is pushed with them; otherwise a waiting pendingRequest is pushed, shown
   * and cleared; otherwise a null result reloads the list. A non-null, non-Vector result with
   * nothing pending only clears the busy state.
   */
  public void onResult(Object object)
  {
    titleLabel.setBusy(false);
    if ((object instanceof java.util.Vector)) {
      java.util.Vector vec = new java.util.Vector();
      vec.addElement(pendingTarget);
      vec.addElement(((java.util.Vector)object).elementAt(1));
      vec.addElement(new Boolean(false));
      ScreenStack.getInstance().pushScreen(BraveLioMIDlet.contactScreen, vec, 1, BraveLioMIDlet.canvas);
      return;
    }
    if (pendingRequest != null) {
      ScreenStack.getInstance().push(pendingRequest);
      ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
      pendingRequest = null;
    } else if (object == null) {
      contactList.reload();
      contactList.layoutItems();
    }
  }

  /**
   * Any failure clears the busy title and drops pendingRequest, so a later onResult will not open
   * the group-name screen; the code and message are not displayed.
   */
  public void onError(byte code, String error)
  {
    titleLabel.setBusy(false);
    pendingRequest = null;
  }

  /**
   * Reloads and lays out the list only while the screen is shown, since release nulls contactList.
   */
  public void refresh() {
    if (contactList != null) {
      contactList.reload();
      contactList.layoutItems();
    }
  }
}
