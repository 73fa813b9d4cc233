/*
 * Shows a read-only profile for the user, a stored contact or a search result, and acts on its
 * menu commands. show builds the item list from a three-element data vector and registers the
 * list, title and menu with the render thread. release undoes that registration and drops the item
 * and data references. handleCommand answers menu, footer and dialog codes, and several of its
 * branches clear or pop the screen stack, which releases this screen, so they copy fields into
 * locals first. onResult and onError receive the answer to the thumbnail request made in show.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ContactScreen extends Screen implements Callback {
	AnimatedList screen = null;
	LockableList navigator = null;
	SelectionMenu menu = null;

	/**
	 * show sets at most one of contact and searchResult, chosen by the class of element 0 of the
	 * data. Both stay null if that element is neither class.
	 */
	private UserProfile profile = null;
	private ContactEntry2 contact = null;
	private ContactRecord2 searchResult = null;
	private boolean isSelf = false;

	Label titleLabel = null;
	/**
	 * Created only when the profile has a valid thumbnail; onResult and onError draw into it.
	 */
	ImageItem imageItem;


	/**
	 * menuIds, menuLabels, menuFlags and menuKeys are parallel arrays handed together to
	 * SelectionMenu, so entry i of each describes the same item. Ids 15, 11, 13, 16 and 17 are
	 * cases of handleCommand.
	 */
	int[] menuIds = new int[] {
			15,
			11,
			13,
			16,
			17,
			-2,
			9
	};

	String[] menuLabels = new String[] {
			"New message",
			"Add contact",
			"Delete contact",
			"Block",
			"Unblock",
			"Help",
			"Hide"
	};

	int[] menuFlags = new int[] {
			1,
			-1,
			4,
			8,
			8,
			9,
			0
	};
	int[] menuKeys = new int[] {
			2,
			32,
			64,
			128,
			256,
			1,
			1
	};

	/**
	 * Unregisters the same three items that show added to the render thread, then drops the
	 * references; the code argument is not read.
	 */
	public void release(int code) {
		BraveLioMIDlet.renderThread.remove(screen);
		BraveLioMIDlet.renderThread.remove(titleLabel);
		BraveLioMIDlet.renderThread.remove(menu);

		screen = null;
		navigator = null;
		imageItem = null;
		profile = null;
		menu = null;
		contact = null;
		searchResult = null;
		titleLabel = null;
		imageItem = null;
	}

	public void show(int code, Object data) {
		// The list starts at x 5 under the top bar and is 230 wide, so it spans x 5 to 235.
		screen = new AnimatedList(5, MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
		screen.setHighlightColor(0xceff9c);
		BraveLioMIDlet.renderThread.add(screen);

		// data must be a Vector holding, in order: a ContactEntry2 or ContactRecord2; a
		// StoredObject array whose first element is the UserProfile; and a Boolean that is true
		// for the user's own profile. The block and unblock commands rebuild it in this shape.
		Vector dataVector = ((Vector) data);

		if (dataVector.elementAt(0) instanceof ContactEntry2) {
			contact = (ContactEntry2) dataVector.elementAt(0);

		} else if (dataVector.elementAt(0) instanceof ContactRecord2) {
			searchResult = (ContactRecord2) dataVector.elementAt(0);
		}

		profile = ((UserProfile) ((StoredObject[]) dataVector.elementAt(1))[0]);
		isSelf = ((Boolean) dataVector.elementAt(2)).booleanValue();

		// layout and frame flags shared by the profile rows
		int indentStyle;
		// For example, a stored contact whose status has bit 8 set, as the Block command leaves
		// it, gets 67 | 0x100 = 323. An unblocked contact gets 67 | 0x80 = 195, and a search
		// result gets plain 67.
		if (isSelf) {
			indentStyle = 35;

		} else {
			indentStyle = 67;
			if (contact != null) {
				// blocked contacts get a different frame
				if ((contact.status & 8) > 0) {
					indentStyle |= 0x100;

				} else {
					indentStyle |= 0x80;
				}
			}
		}



		navigator = new LockableList();
		try {
			// With no valid thumbnail, imageItem stays null and the name row is added on its own
			// further down.
			if (profile.thumbnail.isValid()) {
				imageItem = new ImageItem(0, 0, BraveLioMIDlet.blankImage);

				imageItem.setFrame(indentStyle);

				// Draws a Loading placeholder straight into the image: a white 83 by 125 fill with
				// a black 82 by 124 outline, since drawRect covers one pixel more than its width
				// and height.
				Graphics imgGraph = imageItem.getImage().getGraphics();
				imgGraph.setColor(0xffffff);
				imgGraph.fillRect(0, 0, 83, 125);
				imgGraph.setColor(0x0);
				imgGraph.drawRect(0, 0, 82, 124);
				imgGraph.drawString("Loading...", 3, 3, Graphics.LEFT | Graphics.TOP);

				screen.addItem(imageItem);

				// The reply comes back later through onResult or onError, since this screen is
				// passed as the Callback; the size asked for matches the placeholder.
				BraveLioMIDlet.session.requestImage(this, profile.thumbnail, "image/png", /* height */ (short) 125, /* width */(short) 83);

			}
		} catch (Exception e) {
		}

		// Every branch builds the same name row from profile.tag and differs only in whose payload
		// isWatching checks. It checks the profile's payload for the user or an unstored search
		// result, the contact's for a stored contact, and the stored entry's when a search result
		// is already in the contact store.
		ListRow internalNameItem = null;

		// the last argument is 0 when the user is watched, 1 otherwise
		if (isSelf) {
			internalNameItem = new ListRow(
					0, 0,
					screen.getWidth2(),
					Fonts.defaultFont.getHeight(),
					10,
					profile.tag,
					BraveLioMIDlet.session.isWatching(profile.payload) ? 0 : 1
			);

		} else {
			if (contact != null) {
				internalNameItem = new ListRow(
						0, 0,
						screen.getWidth2(),
						Fonts.defaultFont.getHeight(),
						10, profile.tag,
						BraveLioMIDlet.session.isWatching(contact.payload) ? 0 : 1
				);

			} else {
				if (searchResult != null) {
					// Passing the same hash as both range ends limits the count to entries
					// selected by byte 7 with exactly that hash; findItem then takes the first of
					// them at index 0.
					if (BraveLioMIDlet.session.contactStore.countInRange((byte) 7, searchResult.oid.computeHash(), searchResult.oid.computeHash()) > 0) {
						try {
							ContactEntry2 found = (ContactEntry2) BraveLioMIDlet.session.contactStore.findItem((byte) 7, searchResult.oid.computeHash(), searchResult.oid.computeHash(), 0);

							internalNameItem = new ListRow(
									0, 0,
									screen.getWidth2(),
									Fonts.defaultFont.getHeight(),
									10, profile.tag,
									BraveLioMIDlet.session.isWatching(found.payload) ? 0 : 1
							);

						} catch (Exception e) {
						}
					} else {
						internalNameItem = new ListRow(
								0, 0,
								screen.getWidth2(),
								Fonts.defaultFont.getHeight(),
								10,
								profile.tag,
								BraveLioMIDlet.session.isWatching(profile.payload) ? 0 : 1
						);


					}
				}
			}
		}

		// nothing matched above, or the stored contact could not be read
		if (internalNameItem == null) {
			internalNameItem = new ListRow(
					0, 0,
					screen.getWidth2(),
					Fonts.defaultFont.getHeight(),
					10,
					profile.tag,
					BraveLioMIDlet.session.isWatching(profile.payload) ? 0 : 1
			);

		}

		// The same style goes to the name row here and to each text field's highlight index below.
		internalNameItem.setIndent(indentStyle);
		// With a thumbnail, the name row is wrapped with it in one ImageRow, so the list gets a
		// single item holding both.
		if (imageItem == null) {
			screen.addItem(internalNameItem);

		} else {
			screen.addItem(new ImageRow(imageItem, internalNameItem));
		}

		LabeledTextField displayNameItem = new LabeledTextField(
				0, 0,
				400,
				0,
				profile.displayName,
				"OK",
				"Back",
				"display name:"
		);
		// The profile fields are added disabled, as display only.
		displayNameItem.setEnabled(false);
		displayNameItem.setHighlightIndex(indentStyle);
		screen.addItem(displayNameItem);

		LabeledTextField locationItem = new LabeledTextField(
				0, 0,
				400,
				0,
				profile.location,
				"OK",
				"Back",
				"current location:"
		);
		locationItem.setEnabled(false);
		locationItem.setHighlightIndex(indentStyle);
		screen.addItem(locationItem);

		WrappedTextPanel aboutItem = new WrappedTextPanel(0, 0, 400, 0, profile.about, "OK", "Back", "about me:");
		aboutItem.setList(screen);
		aboutItem.setEnabled(false);
		aboutItem.setHighlightIndex(indentStyle);
		screen.addItem(aboutItem);

		screen.setAnimated(true);
		screen.setCyclic(false);

		// navigator collects, in order, the list, title, scroll bar, footer and menu, and is what
		// getForm returns.
		navigator.add(screen);

		titleLabel = new Label("view profile");
		navigator.add(titleLabel);
		BraveLioMIDlet.renderThread.add(titleLabel);

		// The bar starts at x 229 and is 6 wide, so it covers the last 6 pixels of the list, which
		// ends at 235. It sits 15 pixels below the list's top.
		navigator.add(new ScrollBar(229, MainCanvas.topBarHeight + 15, 6, MainCanvas.contentHeight, screen ) );

		// Command 12 is the back case of handleCommand.
		SoftKeyBar footer = new FooterBar("Menu", "Back", -2, 12);
		menu = new SelectionMenu(menuIds, menuLabels, menuKeys, menuFlags, BraveLioMIDlet.selectCancelChoice, screen);

		BraveLioMIDlet.renderThread.add(menu);

		footer.setMenu(menu);

		// The menu is built, linked to the footer and registered, but starts hidden and disabled.
		menu.setEnabled(false);
		menu.setVisible(false);

		navigator.add(footer);
		navigator.add(menu);
	}


	/**
	 * Null before show and after release.
	 */
	public LockableList getForm() {
		return navigator;
	}

	public void handleCommand(int cmd) {
		if (cmd == 12) {
			// back
			ScreenStack.getInstance().pop(1);
			// Pops only this screen and redisplays whatever is now on top of the stack.
			ScreenStack.getInstance().showOn( BraveLioMIDlet.canvas );

		} else if (cmd == 11) {
			// add the search result as a contact
			ContactEntry2 contact = new ContactEntry2(-1, -1, -1);

			// This branch reads searchResult, which show sets only when element 0 of the data was
			// a ContactRecord2. The new entry takes that name as both tag and alias.
			contact.tag = searchResult.displayName;
			contact.alias = searchResult.displayName;
			contact.contactId = searchResult.oid;
			contact.type = searchResult.type;
			try {
				BraveLioMIDlet.session.saveContact(contact);

			} catch (Exception e) {
				e.printStackTrace();
				// On failure the user stays on this screen, gets a dialog, and the contacts list
				// is reloaded.
				TextRenderer.showDialog("we were unable to add that contact, please try again later.",
						"add contact", BraveLioMIDlet.okChoice, 0, 0, 1, true);

				BraveLioMIDlet.contactsScreen.contactList.reload();

				return;
			}

			// On success the stack is emptied, the first main tab is selected and the contacts
			// screen is pushed, before the confirmation dialog and the list reload.
			ScreenStack.getInstance().clearAll();
			BraveLioMIDlet.mainTabs.setSelectedIndex(0);
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.contactsScreen, 2, BraveLioMIDlet.canvas);

			TextRenderer.showDialog(
					ChoiceLabels.replacePlaceholder("%1 has been added to your list of ttfriends.", 1, contact.alias, 0),
					"add contact",
					BraveLioMIDlet.okChoice,
					0, 0,
					1,
					true
			);

			BraveLioMIDlet.contactsScreen.contactList.reload();

		} else if (cmd == 13) {
			// ask before deleting
			String selectionTitle;
			// The name falls back from the contact's describe() to the search result's name, then
			// to a fixed phrase.
			if (contact != null) {
				selectionTitle = contact.describe();
			} else if (searchResult != null) {
				selectionTitle = searchResult.displayName;
			} else {
				selectionTitle = "this person";
			}

			// The yes/no dialog carries codes 14 and 18, the cases below that delete the contact
			// and that pop the canvas.
			TextRenderer.showDialog(
					ChoiceLabels.replacePlaceholder("Are you sure you want to delete %1?",
							1,
							selectionTitle,
							0
					),
					"delete",
					BraveLioMIDlet.yesNoChoice,
					14,
					18,
					2,
					false
			);

		} else if (cmd == 14) {
			// delete confirmed
			ContactEntry2 contact = this.contact; // clearAll releases this screen, which forgets them
			ContactRecord2 searchResult = this.searchResult;
			// The stack is reset to the contacts screen before the delete, so both the failure and
			// the success dialog follow that change.
			ScreenStack.getInstance().clearAll();
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.contactsScreen, 1, BraveLioMIDlet.canvas);

			try {
				if (contact != null) {
					BraveLioMIDlet.session.deleteContact(contact);

				} else {
					// With no stored entry in hand, the entry is looked up by the search result's
					// hash, as in show.
					ContactEntry2 found = (ContactEntry2) BraveLioMIDlet.session.contactStore.findItem((byte) 7, searchResult.oid.computeHash(), searchResult.oid.computeHash(), 0);
					BraveLioMIDlet.session.deleteContact(found);
				}
			} catch (Exception e) {
				TextRenderer.showDialog("There was a problem deleting that contact. Try again later.", "delete", BraveLioMIDlet.okChoice, 0, 0, 1, true);
				return;
			}

			// The name comes from the local copies, which survive the release done by clearAll.
			TextRenderer.showDialog(
					ChoiceLabels.replacePlaceholder("%1 has been deleted.", 1, contact != null ? contact.tag : searchResult.displayName, 0),
					"delete",
					BraveLioMIDlet.okChoice,
					0, 0,
					1,
					true
			);

			BraveLioMIDlet.contactsScreen.contactList.reload();
			// After the reload, the selection moves back one place.
			BraveLioMIDlet.contactsScreen.contactList.selectPrevious();

		} else if (cmd == 15) {
			// new message to this person
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageComposer, 1, BraveLioMIDlet.canvas);

			// The composer is pushed first, then this person is added to its recipients map. The
			// key is the payload for a stored entry, or the search oid otherwise.
			if (contact != null) {
				ContactState state = new ContactState();

				state.flags = CheckboxList.flagsFor(contact);
				state.displayName = contact.describe();

				BraveLioMIDlet.messageComposer.recipients.put(contact.payload, state);

			} else {
				if (searchResult != null) {
					ContactEntry2 found = null;
					try {
						found = (ContactEntry2) BraveLioMIDlet.session.contactStore.findItem((byte) 7, searchResult.oid.computeHash(), searchResult.oid.computeHash(), 0);
					} catch (Exception e) {
					}

					if (found == null) {
						ContactState state = new ContactState();

						// A person with no stored entry gets fixed flags 4 and the search result's
						// name.
						state.flags = 4;
						state.displayName = searchResult.displayName;
						BraveLioMIDlet.messageComposer.recipients.put(searchResult.oid, state);

					} else {
						ContactState state = new ContactState();

						state.flags = CheckboxList.flagsFor(found);
						state.displayName = found.describe();

						BraveLioMIDlet.messageComposer.recipients.put(found.payload, state);
					}
				}

			}
		} else if (cmd == 16) {
			// block, then reopen this screen
			ContactEntry2 thisOne = contact;
			UserProfile profile = this.profile; // pop releases this screen, which forgets it

			// Block needs contact to be set, which show does only for a ContactEntry2. Setting bit
			// 8 is what gives the reopened screen the blocked style.
			thisOne.status |= 8;
			try {
				// A failed save is only printed; the screen still reopens with the changed status
				// in memory.
				BraveLioMIDlet.session.saveContact(thisOne);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Popping releases this screen. The same instance is then pushed again with a data
			// vector in the shape show expects, so show rebuilds every item and recomputes the
			// style from the new status.
			ScreenStack.getInstance().pop(1);
			Vector unwrap = new Vector();
			unwrap.addElement(thisOne);
			unwrap.addElement(new StoredObject[]{profile});
			unwrap.addElement(new Boolean(isSelf));

			ScreenStack.getInstance().pushScreen(this, unwrap, 1, BraveLioMIDlet.canvas);

		} else if (cmd == 17) {
			// unblock, then reopen this screen
			ContactEntry2 thisOne = contact;
			UserProfile profile = this.profile; // pop releases this screen, which forgets it

			// Clears only bit 8 and leaves the other status bits; the rest runs as for Block.
			thisOne.status &= ~8;
			try {
				BraveLioMIDlet.session.saveContact(thisOne);
			} catch (Exception e) {
				e.printStackTrace();
			}

			ScreenStack.getInstance().pop(1);
			Vector unwrap = new Vector();
			unwrap.addElement(thisOne);
			unwrap.addElement(new StoredObject[]{profile});
			unwrap.addElement(new Boolean(isSelf));

			ScreenStack.getInstance().pushScreen(this, unwrap, 1, BraveLioMIDlet.canvas);

		} else if (cmd == 18) {
			( (BaseCanvas) BraveLioMIDlet.canvas ).pop();
		}
	}

	/**
	 * Expects a Vector whose element 1 is a StoredObject array holding the ImageRecord at index 0;
	 * any other result is ignored. The image bytes are decoded and swapped into imageItem, then
	 * the list is laid out again for the new height and scrolled back to the selected item.
	 */
	public void onResult(Object result) {
		if (result instanceof Vector) {
			ImageRecord record = ((ImageRecord) ((StoredObject[]) ((Vector) result).elementAt(1))[0]);
			Image image = Image.createImage(record.data, 0, record.data.length);
			imageItem.setImage(image);
			imageItem.setHeight(image.getHeight());

			screen.layoutItems();
			screen.snapToSelected();
		}
	}

	/**
	 * Replaces the placeholder with a No Image card, 100 by 60 with a 99 by 59 outline. Any
	 * exception, such as imageItem being null, is swallowed.
	 */
	public void onError(byte typeCode, String errorText) {
		try {
			Graphics imgGraph = imageItem.getImage().getGraphics();
			imgGraph.setColor(0xffffff);
			imgGraph.fillRect(0, 0, 100, 60);
			imgGraph.setColor(0x0);
			imgGraph.drawRect(0, 0, 99, 59);
			imgGraph.drawString("No Image", 3, 3, Graphics.LEFT | Graphics.TOP);

		} catch (Exception e) {
		}
	}
}
