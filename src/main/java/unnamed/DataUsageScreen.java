/*
 * Shows the session and total data counters plus a show/hide selector for other users' presence.
 * show builds the list, header, soft-key bar and hidden menu and registers them with the render
 * thread, and release removes them again. handleCommand handles several commands: 11 leaves the
 * screen, 12 saves the selector and sends it to the session, 13 asks for confirmation, and 14 or
 * 15 answer that question, with 14 zeroing the total counter.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.io.IOException;

public class DataUsageScreen extends  Screen 
{
	LockableList container =null;
	public Label  header;
	OptionSelector usageSelector;
	SelectionMenu optionMenu;
    AnimatedList form;

    /**
     * These four arrays are parallel, one entry per menu command, and must stay the same length.
     */
    static final int[] commandIds = {12, 13, 9,};
	static final String[] commandLabels = { "Done","Reset counter", "Hide"};
	static final int[] commandTypes = {1, 1, 1 };
	int[] commandStates = new int[] {-1, -1, 0};

	public void release( int param) 
	{
		BraveLioMIDlet.renderThread.remove(form);
		BraveLioMIDlet.renderThread.remove(optionMenu);
		BraveLioMIDlet.renderThread.remove(header);
	
		container = null;
		usageSelector = null;
		header = null;

	}	
	
	public void show( int param, Object dataSource) 
	{
		container = new LockableList();
		form =  new AnimatedList( 0 + 5,
                MainCanvas.topBarHeight,
                240 - 10,MainCanvas.contentHeight);
		form.setHighlightColor(0xceff9c);
	    form.setCyclic(true);
		BraveLioMIDlet.renderThread.add( form );
		
		// Byte counts become KB and switch to MB above 1024 KB, with integer division truncating.
		// For example, 3,500,000 bytes gives 3417 KB and then 3 MB.
		long totalIn = Configuration.getInstance().sessionId / 1024;
		String unit1 = "KB" ;
		if ( totalIn > 1024 )
		{
			totalIn = totalIn / 1024 ;
			unit1 = "MB" ;
		}
		
		long totalOut = Configuration.getInstance().lastSyncTime / 1024;
		String unit2 = "KB" ;
		if ( totalOut > 1024 )
		{
			totalOut = totalOut / 1024 ;
			unit2 = "MB" ;
		}
		
		form.addItem( new TextLabel ("Current session: "+totalIn + unit1, 0, 0, Fonts.defaultFont));
		form.addItem( new TextLabel ("Total: "+totalOut + unit2, 0, 0, Fonts.defaultFont));
		
		String[] options = ChoiceLabels.showHideOptions;
		usageSelector = new OptionSelector( 0, 0, options, "If you want to decrease data usage you can choose not to see other users' presence."); 
		// Index 0 means notifications on and 1 means off, and command 12 maps the choice back the
		// same way.
		usageSelector.setSelectedIndex(Configuration.getInstance().notifications ? 0:1);	

		form.addItem(usageSelector);
		
		header = new Label( "data usage");

        container.add( header );

		container.add (form);
		// Index 2 is the selector, after the two counter labels, so focus starts on it.
		form.setSelectedIndex(2);
		form.snapToSelected();
		optionMenu =new SelectionMenu(commandIds, commandLabels, commandTypes, commandStates,  BraveLioMIDlet.selectCancelChoice, form );		

		SoftKeyBar softBar;
		
		softBar =  new FooterBar( "Menu" , "Cancel",  -2, 11 );
 		
				BraveLioMIDlet.renderThread.add( optionMenu);

		softBar.setMenu(optionMenu);
		
        container.add( softBar );
		container.add(optionMenu );
		// The menu stays hidden and disabled until the soft key opens it.
		optionMenu.setVisible(false);
		optionMenu.setEnabled(false);
		
	}
	
	public LockableList getForm()
	{
		return container;
	}
		
	public void handleCommand(int commandId) 
	{
		switch (commandId) 
		{
			case 11:
				ScreenStack.getInstance().pop(1);
				ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
				break;

			case 12:
				// The setting is saved before it is sent. If either step throws, the error dialog
				// is shown and the screen stays open so the user can retry.
				Configuration.getInstance().notifications = (usageSelector.getSelectedIndex() == 0);
				
	
				try
				{
					Configuration.save();				
					BraveLioMIDlet.session.send((byte) 5, Configuration.getInstance().notifications ? (byte) 1 : (byte) 0);				
				}
				
				catch (Exception e)
				{
					TextRenderer.showDialog("Sorry, we were unable to save your settings, you can try again, or you can select back and try again later.","Ooops...",  BraveLioMIDlet.okChoice, 0, 0, 1, true );
					return;
				}
				ScreenStack.getInstance().pop(1);
				ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
				// The note appears after leaving the screen, and only when the session is offline.
				if ( BraveLioMIDlet.session.isConnected() == false )
					TextRenderer.showDialog("Your changes will only take place once you go online.","Note",  BraveLioMIDlet.okChoice, 0, 0, 1, true );
				break;
			case 13:
				// The yes/no answer comes back as command 14 or 15.
				TextRenderer.showDialog("Are you sure you want to reset your total counter?", "Reset counter", BraveLioMIDlet.yesNoChoice, 14, 15, 2, false );
				break;
			case 14:
				{
					((BaseCanvas )BraveLioMIDlet.canvas).pop();
					Configuration.getInstance().lastSyncTime = 0;
					try
					{		
					Configuration.save();
					}
					catch (Exception eIO)
					{
						TextRenderer.showDialog("We had some problems resetting your counter, try again later.", "Oops..", BraveLioMIDlet.okChoice, 0, 0, 0, true );
						return;
					}
					TextRenderer.showDialog("Counter reset.", "Reset counter", BraveLioMIDlet.okChoice, 0, 0, 1, true );
				}
				break;
			case 15:
				((BaseCanvas )BraveLioMIDlet.canvas).pop();
				break;

		}
	

	}

}
