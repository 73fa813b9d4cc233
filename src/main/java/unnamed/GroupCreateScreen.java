/*
 * Lets the user pick members for a group, either a new one built from a String name or a given
 * existing entry. show wraps the session's contact store in a filtered model tied to a search
 * field and shows it in a scrolling list with a menu. Command 19 toggles the highlighted contact's
 * relation to the group. Command 15 confirms: a group whose payload is not valid needs a yes/no
 * dialog (20 or 21), while a valid one is resent at once and its growth reported.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class GroupCreateScreen extends Screen 
{

    SmoothScrollList groupForm = null;
    LockableList container = null;
    FilteredList groupModel = null;
    int newMemberCount;
    ContactEntry2 group;
    String groupName = "";
    boolean pending = false;
    SelectionMenu menuCommands;
    Label titleLabel = null;

    /**
     * The arrays are parallel. Select and Deselect both send command 19, which toggles whichever
     * relation the contact has.
     */
    int[] commandIds = { 15, 19, 19, -3, 9, };
    String[] commandLabels = {"Done", "Select", "Deselect", "Help", "Hide",};
    int[] commandTypes = {1, 2, 4, 1, 1, };
    int[] commandStates = new int[] { -1, -1, -1, 9, 0, };

    
	public void release(int param)
	{
		BraveLioMIDlet.renderThread.remove( menuCommands);
		BraveLioMIDlet.renderThread.remove( groupForm);
		BraveLioMIDlet.renderThread.remove( groupForm);
		container = null;
		groupForm = null;
		groupModel = null;
		group = null;
	}

	public void show( int param, Object dataSource)
	{
		// A String starts a new type-3 group with -1 ids and the string as its tag.
		if (dataSource instanceof String) {
			group = new ContactEntry2(-1, -1, -1L);
			group.tag = (String) dataSource;
			group.type = 3;
			// Relations are ensured in both branches before describe and the model read the group.
			BraveLioMIDlet.session.ensureRelations(group);
		} else {
			group = (ContactEntry2) dataSource;
			BraveLioMIDlet.session.ensureRelations(group);
		}
		groupName = group.describe();
		// Model & view
		groupModel = new FilteredList(BraveLioMIDlet.session.contactStore, group);
		groupForm = new SmoothScrollList(0 + 5, MainCanvas.topBarHeight,
									240 - 10, MainCanvas.contentHeight,
									7, groupModel);

		groupForm.setHighlightColor(0xceff9c);
		BraveLioMIDlet.renderThread.add( groupForm);

		SearchField searchItem = new SearchField( 5,
				MainCanvas.contentHeight + 26 ,15 , "");

		// The search field becomes the model's filter and is pointed at the list.
		groupModel.setFilter(searchItem);										   searchItem.setTarget( groupForm);

       container = new LockableList();

        container.add(groupForm);

        titleLabel = new Label("Create group");
		container.add( titleLabel );
		BraveLioMIDlet.renderThread.add(titleLabel);

		SoftKeyBar softBar;

		softBar = new FooterBar("Menu" , "Cancel",-2, 13);
		menuCommands = new SelectionMenu(commandIds, commandLabels, commandTypes, commandStates, BraveLioMIDlet.selectCancelChoice, groupForm );

		softBar.setMenu(menuCommands);
		menuCommands.setEnabled(false);
		menuCommands.setVisible(false);

		// The scroll bar is 165 px plus one font line high and tracks groupForm.
		container.add( new ScrollBar(240 - 11,MainCanvas.topBarHeight, 6,165 + Fonts.defaultFont.getHeight(),groupForm));

		BraveLioMIDlet.renderThread.add(menuCommands);
		// Reloads only after the model is in place, then resets scroll and selection to the top.
		groupForm.reload();
		groupForm.setScrollOffset(0);
		groupForm.setSelectedIndex(0);

        container.add(softBar);
		container.add(searchItem);
		container.add(menuCommands);

	}

    public LockableList getForm()
	{
		return container;
	}
    public void handleCommand(int commandId)
	{
		switch (commandId) {
			case 21:
				((BaseCanvas)BraveLioMIDlet.canvas).pop();
				break;

			case 13:
				pending = false;
				ScreenStack.getInstance().pop(1);
				ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
				break;

			case 15:
				newMemberCount = BraveLioMIDlet.session.countRelations(group.payload);
				// A group whose payload is not valid goes through confirmation. With zero related
				// members it only shows an error.
				if (!group.payload.isValid()) {
					if (newMemberCount == 0) {
						TextRenderer.showDialog("You need to select at least one person to be in your new group.", "forming group",  BraveLioMIDlet.okChoice, 0, 0, 1, true);
					} else {
						// %1 becomes the tag and %2 the member count. For example, tag Team with 3
						// members fills both placeholders as Team and 3.
						String message = "form %1 group with these %2 ttfriends?";
						message = ChoiceLabels.replacePlaceholder(message, 1, group.tag, 0);
						message = ChoiceLabels.replacePlaceholder(message, 2, null, newMemberCount);
						TextRenderer.showDialog(message, "forming group",  BraveLioMIDlet.yesNoChoice, 20, 21, 1, false);
					}
				}
				else {
					try {
						// Errors from resending are ignored, and the member count is read again
						// afterwards for the message.
						BraveLioMIDlet.session.resendRelations(group);
					} catch (Exception err) {}

					newMemberCount = BraveLioMIDlet.session.countRelations(group.payload);

					ScreenStack.getInstance().pop(1);
					ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);

					String message = "%1 group has grown by %2 ttfriends";
					message = ChoiceLabels.replacePlaceholder(message, 1, groupName, 0);
					message = ChoiceLabels.replacePlaceholder(message, 2, null, newMemberCount);

					TextRenderer. showDialog( message,
							"your group's grown",  BraveLioMIDlet.okChoice, 0, 0, 1, true );

                    // Refreshes the group edit screen so it shows the new members.
                    BraveLioMIDlet.groupEditScreen.refresh();

				}
				break;
			case 20:
				pending = false;
				try {
					BraveLioMIDlet.session.resendRelations(group);
				} catch (Exception err) {}

                BraveLioMIDlet.groupTree.reload();

				// After creation the whole screen stack is cleared and the contacts screen is
				// pushed with tab 2 selected.
				ScreenStack.getInstance().clearAll();
				ScreenStack.getInstance().pushScreen(BraveLioMIDlet.contactsScreen,BraveLioMIDlet.contactTreeModel, 2, BraveLioMIDlet.canvas);
				BraveLioMIDlet.mainTabs.setSelectedIndex(2);

				TextRenderer. showDialog( "You can start messaging this group at any time.",  "a group is born",  BraveLioMIDlet.okChoice, 0, 0, 1, true );
				break;

			case 19:
				// The model index is the list's selected index offset by groupForm.getCount(). A
				// followed contact gets toggleBlock, any other gets toggleFollow, and the reload
				// redraws the rows.
				ContactEntry2 contact = (ContactEntry2) (groupModel.getObject(groupForm.getSelectedIndex() + groupForm.getCount()));
				if (BraveLioMIDlet.session.isFollowing(contact, group)) {
					BraveLioMIDlet.session.toggleBlock(contact, group);
				} else {
					BraveLioMIDlet.session.toggleFollow(contact, group);
				}
				groupForm.reload();
				break;
		}
    }

}
