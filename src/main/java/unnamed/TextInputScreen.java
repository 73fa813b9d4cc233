/*
 * Lets a text item be edited in a native TextBox. open acts only on FIRE: it saves the canvas on
 * display and its height, copies the current text in and shows the box. commandAction handles the
 * box's two commands. OK copies the text back, returns to the saved canvas and, when a result code
 * has been set, sends it to the owning BaseCanvas. Back returns without copying.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public abstract class TextInputScreen extends TextInput implements CommandListener
{
protected TextBox textBox = null;
int resultCode = -1;
protected int constraints;

Command backCommand = null;
Command okCommand = null;
MIDlet midlet = null;
BaseCanvas owner;
Canvas previousCanvas = null;
int previousHeight = 0;

public void setResultCode( int code )
	{
	resultCode = code;
	}
	
public TextInputScreen( int x, int y, int width, int height, int maxSize, int constraints, String text, String okLabel, String backLabel, String title )
	{
	super( x, y, width, height, maxSize, constraints, text);
	textBox = new TextBox( title, getText(), maxSize, constraints );

	okCommand = new Command( okLabel, Command.OK, 1 );
	backCommand = new Command( backLabel, Command.BACK, 1 );

	textBox.addCommand( okCommand );
	textBox.addCommand( backCommand );

	this.constraints = constraints;
	
	editable = false;
	textBox.setCommandListener( this );
	}
	
public boolean open( int keyCode, int action, BaseCanvas parent )
	{
	// only FIRE opens the editor
	if( action != Canvas.FIRE )
		return( false );
			
	owner = parent;
	midlet = parent.midlet;
	textBox.setString( getText() );
	Display dp = Display.getDisplay( parent.midlet );
	// The display must be showing a Canvas when open runs, or this cast fails; it is what both
	// commands return to.
	previousCanvas = (Canvas)dp.getCurrent();
	previousHeight = previousCanvas.getHeight();

	dp.setCurrent( textBox );
		
	return( true );
	}
	
public void commandAction( Command c, Displayable d )
	{
	if ( c == okCommand)
		{
		setText( textBox.getString() );
		Display dp = Display.getDisplay(midlet);	
		dp.setCurrent( previousCanvas );
				
		// A canvas that comes back shorter than it was at open, say 290 against 320, is set to
		// full screen mode again.
		if (previousHeight > previousCanvas.getHeight()) 
			{
			System.out.println("putting screen back");
			previousCanvas.setFullScreenMode(true);			
			}
			
		// With the default of -1, no command is sent; setResultCode enables it.
		if ( resultCode > -1 )
			owner.onCommand( resultCode );
			
		}
	else if ( c == backCommand)
		{
    	Display dp = Display.getDisplay(midlet);
		dp.setCurrent( previousCanvas );
    	}

	}

public TextBox getTextBox()
	{
	return textBox;
	}

 
}
