package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class SyncThread extends Thread {

	public SyncThread(){
		super();
	}
	
	/**
	 * Resets the session and clears its callback before logging in; any failure is only printed.
	 */
	public void run(){
		try{
			BraveLioMIDlet.session.reset();
			BraveLioMIDlet.session.setCallback(null);
			
			BraveLioMIDlet.session.login(Configuration.getInstance().username, Configuration.getInstance().password, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
