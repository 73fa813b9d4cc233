/*
 * Starts and runs a MIDP messaging client. The constructor loads shared images. The first startApp
 * call reads JAD properties into Configuration and a MessageService session, wipes the record
 * stores when the stored build number differs, builds the screens once as static fields, and then
 * pushes a splash, connect or login screen chosen by startup failures and configuration. Other
 * classes reach shared state through the static fields set here, such as instance, canvas, session
 * and the tab bars. The session reports back through onResult and onError, which turn integer
 * codes into tones, tab flags, dialogs and list refreshes.
 */
package com.bravelio.midlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.AccountSettingsScreen;
import unnamed.AddContactScreen;
import unnamed.AddImContactScreen;
import unnamed.AddPhotoScreen;
import unnamed.AddRecipientsScreen;
import unnamed.AppInstanceId;
import unnamed.BitmapFont;
import unnamed.Callback;
import unnamed.CallbackRegistry;
import unnamed.RecentContactsList;
import unnamed.CategoryScreen;
import unnamed.ChatScreen;
import unnamed.ConnectScreen;
import unnamed.ConnectionSettingsScreen;
import unnamed.Configuration;
import unnamed.ContactEditScreen;
import unnamed.ContactImportScreen;
import unnamed.ContactScreen;
import unnamed.ContactTreeModel;
import unnamed.ContactsScreen;
import unnamed.ImContactsScreen;
import unnamed.ConversationScreen;
import unnamed.DataUsageScreen;
import unnamed.WebServiceChoiceScreen;
import unnamed.DraftsScreen;
import unnamed.FooterBar;
import unnamed.Fonts;
import unnamed.ForwardingItem;
import unnamed.WebContactList;
import unnamed.GroupCreateScreen;
import unnamed.GroupEditScreen;
import unnamed.GroupNameScreen;
import unnamed.ImAccountChoiceScreen;
import unnamed.ImAccountsScreen;
import unnamed.ImChatScreen;
import unnamed.MyWebScreen;
import unnamed.Label;
import unnamed.ImAccountScreen;
import unnamed.LoginScreen;
import unnamed.MainCanvas;
import unnamed.MainMenuScreen;
import unnamed.MessageComposer;
import unnamed.MessageDetailScreen;
import unnamed.GroupTree;
import unnamed.MessageService;
import unnamed.MessageThreadScreen;
import unnamed.MessageViewScreen;
import unnamed.MyAccountScreen;
import unnamed.PhotoReviewScreen;
import unnamed.ImServiceChoiceScreen;
import unnamed.PrivacyScreen;
import unnamed.RecordStoreSource;
import unnamed.RecordStoreWrapper;
import unnamed.RepaintTimer;
import unnamed.ScreenStack;
import unnamed.SearchContactScreen;
import unnamed.NotificationSettingsScreen;
import unnamed.SearchScreen;
import unnamed.SlidingPanel;
import unnamed.SoundSettingsScreen;
import unnamed.SplashScreen;
import unnamed.StatusScreen;
import unnamed.TabBar;
import unnamed.TabStrip;
import unnamed.TextRenderer;
import unnamed.ToneAlert;
import unnamed.WebAccountScreen;

/**
 * Implements Callback so that the MessageService created in loadAppProperties can report events to
 * onResult and onError.
 */
public class BraveLioMIDlet extends MIDlet implements Callback {
    /**
     * started makes the setup in startApp run only once. hasCredentials is set when the JAD
     * carries both a username and a password. upgradePrompted keeps the upgrade panel from being
     * built more than once.
     */
    boolean started = false, paused = false, hasCredentials = false, upgradePrompted = false;
    static boolean ready = true;
    public static Object lock;
    public static Label navigator;
    public static BraveLioMIDlet instance;
    public static MainCanvas canvas;
    public static RepaintTimer renderThread;
    public static String errorMessage = null;
    public static Image stippleImage, blankImage,
                        menuIcons, icons, headerImage, numbersImage, pipeImage,
                        bubbleImage, outlineImage, appIcon, tabIcons, tabArrows,
                        alertStatusImage, magnifyingGlassImage;
    /**
     * Created by loadAppProperties; it stays null when creation failed even after the store reset,
     * and startApp then stops before showing anything.
     */
    public static MessageService session;
    
    public static MainMenuScreen mainMenuScreen;
    public static ContactsScreen contactsScreen;
    public static ContactEditScreen contactEditScreen;
    public static ContactScreen contactScreen;
    public static SearchContactScreen searchContactScreen;
    public static SearchScreen searchScreen;
    public static MyAccountScreen myAccountScreen;
    public static AddPhotoScreen addPhotoScreen;
    public static PhotoReviewScreen photoReviewScreen;
    public static TabBar mainTabs, accountTabs, settingsTabs;
    public static TabStrip mainToolbar;
    public static MyWebScreen myWebScreen;
    public static WebServiceChoiceScreen webServiceChoiceScreen;
    public static WebAccountScreen webAccountScreen;
    public static AddContactScreen addContactScreen;
    public static ContactImportScreen contactImportScreen;
    public static GroupCreateScreen groupCreateScreen;
    public static GroupEditScreen groupEditScreen;
    public static GroupNameScreen groupNameScreen;
    public static DraftsScreen draftsScreen;
    public static MessageThreadScreen messageThreadScreen;
    public static MessageViewScreen messageViewScreen;
    public static AddRecipientsScreen addRecipientsScreen;
    public static MessageComposer messageComposer;
    public static MessageDetailScreen messageDetailScreen;
    public static ConversationScreen conversationScreen;
    public static ImAccountsScreen imAccountsScreen;
    public static ImChatScreen imChatScreen;
    public static ImContactsScreen imContactsScreen;
    public static ChatScreen chatScreen;
    public static ImAccountScreen imAccountScreen;
    public static ImServiceChoiceScreen imServiceChoiceScreen;
    public static AddImContactScreen addImContactScreen;
    public static StatusScreen statusScreen;
    public static ImAccountChoiceScreen imAccountChoiceScreen;
    public static ConnectionSettingsScreen connectionSettingsScreen;
    public static DataUsageScreen dataUsageScreen;
    public static PrivacyScreen privacyScreen;
    public static AccountSettingsScreen accountSettingsScreen;
    public static NotificationSettingsScreen notificationSettingsScreen;
    public static SoundSettingsScreen soundSettingsScreen;
    public static CategoryScreen categoryScreen;
    public static ConnectScreen connectScreen;
    public static CallbackRegistry callbackRegistry;
    public static GroupTree groupTree;
    /**
     * Each name array has as many entries as its TabBar gets items in initScreens: five for
     * mainTabs, four for accountTabs (which takes postTabNames) and two for settingsTabs.
     * accountTabNames is not passed to any TabBar here.
     */
    final static String[] mainTabNames = new String[]{"all", "recent", "groups", "my web", "tt friends"},
    settingsTabNames = new String[]{"profile", "settings"},
    accountTabNames = new String[]{"accounts", "posts"},
    postTabNames = new String[]{"starred", "inbox", "drafts", "sent"};
	public final static ForwardingItem defaultTheme = new ForwardingItem();
	public static BitmapFont headerFont;
    public static ContactTreeModel contactTreeModel;
    /**
     * Shared soft-key sets; okChoice is passed to most of the dialogs shown in this class.
     */
    public static FooterBar okChoice = new FooterBar("OK", ""),
        yesNoChoice = new FooterBar("Yes", "No"),
        selectCancelChoice = new FooterBar("Select", "Cancel");
    /**
     * Prepared by initCamera during startup; stays null if player creation fails, and startCamera
     * and stopCamera then swallow the resulting exception.
     */
    public static Player cameraPlayer;
    public static VideoControl videoControl;
    public static SlidingPanel upgradeDialog;
    /**
     * Set by loadAppProperties when the session could not be built on the first try: 1 for a store
     * that is not open, 0 for a missing store or any other error. -1 means no failure, and
     * startApp turns 0 and 1 into dialog messages.
     */
    public static int startupFailure = -1;
    RecordStoreWrapper appVersionStore = null;
    /**
     * Limits loadAppProperties to one clearing of the stores and one retry.
     */
    private boolean storesCleared = false;


    /**
     * Loads the image resources.
     */
    public BraveLioMIDlet () {
        // All images load in one try block, so an IOException on one file leaves that image and
        // every image after it null.
        try {
            System.gc();
            menuIcons = Image.createImage("/res/menu_icons.png");
            stippleImage = Image.createImage("/res/stipple.png");
            // A blank mutable image, unlike the others, which are read from the JAR.
            blankImage = Image.createImage(83, 125);
            icons = Image.createImage("/res/icons.png");
            headerImage = Image.createImage("/res/header_f.png");
            pipeImage = Image.createImage("/res/pipe.png");
            numbersImage = Image.createImage("/res/numbers.png");
            bubbleImage = Image.createImage("/res/bubble.png");
            outlineImage = Image.createImage("/res/outline.png");
            appIcon = Image.createImage("/res/icon.png");
            tabIcons = Image.createImage("/res/im_tab_icons.png");
            tabArrows = Image.createImage("/res/tabArrows.png");
            alertStatusImage = Image.createImage("/res/alert_status.png");
            magnifyingGlassImage = Image.createImage("/res/magnifyingGlass.png");
        } catch (IOException ex) {
        }
    }

    /**
     * Initializes the application on the first start; later calls only show
     * the canvas again.
     */
    protected void startApp () {

        // Also runs after each resume; only the first call does the setup below, and later calls
        // just show the canvas again.
        paused = false;
        if (!started) {

            instance = this;
            // canvas must exist before initCamera, which binds the video display to it.
            canvas = new MainCanvas(this);

            canvas.setFullScreenMode(true);
            started = true;
            
            //load settings from jad
            loadAppProperties();
            
            if(session == null){
            	return;
            }

            //check if app has been upgraded
            appVersionStore = new RecordStoreWrapper("app_version");
            
            // With no stored build number, the JAD Build-Number is recorded if present. Otherwise
            // a missing or different Build-Number counts as an upgrade: all stores and the version
            // store are wiped and the session is rebuilt from the JAD. For example, stored "41"
            // with JAD "42" takes the wipe path, while equal values skip both branches.
            if(appVersionStore.loadData() == null){
            	if(getAppProperty("Build-Number")!= null){
            		appVersionStore.saveData((getAppProperty("Build-Number")).getBytes());
            	}
            	
            }else if(getAppProperty("Build-Number") == null || !(new String(appVersionStore.loadData())).equals(getAppProperty("Build-Number"))){
            	//version changed: start again with fresh stores
            	MessageService.clearAllStores();
            	appVersionStore.deleteStore();
            	// session is cleared first so the null check after the reload shows whether it was
            	// rebuilt.
            	BraveLioMIDlet.session = null;
            	loadAppProperties();            
            	if(session == null){
            		return;
            	}
	            
            }

            String startupImage = "inSplash.png";
            
            try{
            	headerFont = new BitmapFont("/res/header.fnt");
            }catch(IOException ex){
            	notifyDestroyed();
            }

            // renderThread must be running before initScreens, which registers mainToolbar with
            // it.
            initCamera();
            renderThread = new RepaintTimer(300, 300, canvas);
            renderThread.start();

            Display.getDisplay(this).setCurrent(canvas);

            callbackRegistry = CallbackRegistry.getInstance();
            // initScreens reads session.contactStore, which is why the null checks above return
            // before this point.
            initScreens();

            // A failure recorded by loadAppProperties replaces normal startup. The connect screen
            // is shown without auto-login or progress, a dialog with an Exit key explains the
            // problem, and the splash and login paths below are skipped.
            if(startupFailure > -1){
            	//tell the user what went wrong during startup
            	connectScreen.loginOnStart = false;
                connectScreen.showProgress = false;
                ScreenStack.getInstance().pushScreen(connectScreen, 1, canvas);

                String errorMessage = "";

                // The codes match those set in loadAppProperties; any other value leaves the
                // message empty.
                switch(startupFailure){
                case 0 :
                	errorMessage = "Sorry to be a pain but you need to sign in again.";
                	break;
                case 1 :
                	errorMessage = "Sorry to be a pain but you need to free up some space to run bravelio.";
                	break;
                }

                TextRenderer.showDialog(errorMessage, "Oops! We have a problem", new FooterBar("", "Exit"), 1, 1, 0, false);
                return;
            }else{
	            // There are three paths. With the network enabled, a splash leads to
	            // connectScreen. With the proxy enabled, the session syncs behind a splash built
	            // without a target or delay. Otherwise, a splash leads to a new LoginScreen.
	            if (Configuration.getInstance().networkEnabled) {
	                try{
	                    // The http_only flag is matched after trimming and lowercasing, and it
	                    // turns caching off and saves. This runs before the ID parsing, so it
	                    // persists even if the IDs are rejected.
	                    String httpOnly = this.getAppProperty("http_only");
	                    if (httpOnly != null && httpOnly.trim().toLowerCase().equals("true")) {
	                        Configuration.getInstance().cacheEnabled = false;
	                        Configuration.save();
	                    }
	                    
	                    // aid and iid are optional, and an empty or absent value keeps the current
	                    // ID. A non-numeric value makes parseLong or parseInt throw and leads to
	                    // the catch below.
	                    String aid = this.getAppProperty("aid");
	                    
	                    if(aid != null && aid.length() > 0){
	        				Configuration.getInstance().accessId = Long.parseLong(aid);
	        			}
	                    
	                    String iid = this.getAppProperty("iid");
	                
	                    if(iid != null && iid.length() > 0){
	        				Configuration.getInstance().instanceId = Integer.parseInt(iid);
	        			}
	                }catch(Exception ex4){
	                	//invalid IDs in the jad, report the problem
	                	ScreenStack.getInstance().pushScreen(connectScreen, new Boolean(false), 1, canvas);
	                	// Startup ends after this dialog; no splash or login screen is pushed.
	                	TextRenderer.showDialog("One or more of your Access ID or Instance ID are invalid. Please delete and then re-install bravelio", "Configuration error", okChoice, -1, -1, 2, true);
	                	return;
	                }
	                // A fixed 240 by 320 size, the same screen size this class assumes for layout
	                // in initScreens and initCamera.
	                Configuration.getInstance().imageWidth = 240;
	                Configuration.getInstance().imageHeight = 320;
	
	                if (hasCredentials) {
	                    // With JAD credentials, the network flag is switched off and the session
	                    // logs in directly. It is disconnected, then syncAll runs with a
	                    // LoginScreen that wraps the splash, and that panel also becomes the
	                    // listener's screen.
	                    Configuration.getInstance().networkEnabled = false;
	
	                    connectScreen.loginOnStart = false;
	                    SplashScreen curSplash = new SplashScreen(startupImage, connectScreen, 3000);
	                    ScreenStack.getInstance().pushScreen(curSplash, 1, canvas);
	
	
	                    // Sync failures are ignored; the splash is already on the stack.
	                    try{
	                    	session.disconnect();
	                        LoginScreen loginPanel = new LoginScreen(curSplash);
	                        session.syncAll(loginPanel, false);
	                        session.connector.listener.screen = loginPanel;
	                    }catch(Exception ex4){
	                    }
	                } else {
	                    // Without JAD credentials, the splash leads to connectScreen and
	                    // LoginScreen is marked as a first run.
	                    ScreenStack.getInstance().pushScreen(new SplashScreen(startupImage, connectScreen, 3000), 1, canvas);
	                    LoginScreen.firstRun = true;
	                }
	            } else if(Configuration.getInstance().proxyEnabled){
	            	
	            	// Does the same disconnect and sync as the credentials case, but the splash is
	            	// built without a target screen or delay.
	            	SplashScreen curSplash = new SplashScreen(startupImage);
	                ScreenStack.getInstance().pushScreen(curSplash, 1, canvas);
	            	
	            	try{
	            		session.disconnect();
	                    LoginScreen loginPanel = new LoginScreen(curSplash);
	                    session.syncAll(loginPanel, false);
	                    session.connector.listener.screen = loginPanel;
	                }catch(Exception ex4){
	                	
	                }
	            	
	            } else {
	                ScreenStack.getInstance().pushScreen(new SplashScreen(startupImage, new LoginScreen(), 3000), 1, canvas);
	            }
            }
        } else {
            // On resume after pauseApp, the canvas is shown again and nothing is rebuilt.
            Display.getDisplay(this).setCurrent(canvas);
        }
    }
    
    /**
     * Builds each screen once into its static field. session and renderThread must already be set,
     * since this reads session.contactStore and adds mainToolbar to renderThread.
     */
    private void initScreens(){
    	mainMenuScreen = new MainMenuScreen();

        contactsScreen = new ContactsScreen();
        // mainTabs gets five items in mainTabNames order. All of them share contactsScreen, and
        // the last four each pass a different data source built over session.contactStore.
        mainTabs = new TabBar(0, MainCanvas.topBarHeight, 240, Fonts.defaultFont.getHeight(), mainTabNames, 1);
        mainTabs.addItem(contactsScreen);
        mainTabs.addItem(contactsScreen, new RecentContactsList(session.contactStore));
        // The tree model is also kept in the static contactTreeModel field, besides being added as
        // a tab.
        contactTreeModel = new ContactTreeModel(session.contactStore);
        mainTabs.addItem(contactsScreen, contactTreeModel);
        mainTabs.addItem(contactsScreen, new WebContactList(session.contactStore));
        mainTabs.addItem(contactsScreen, new RecordStoreSource(session.contactStore));
        
        // A failure only prints a stack trace and leaves groupTree null; building the screens
        // continues.
        try {
			groupTree = new GroupTree(session.contactStore, contactsScreen);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

        contactEditScreen = new ContactEditScreen();
        contactScreen = new ContactScreen();

        myAccountScreen = new MyAccountScreen();
        addPhotoScreen = new AddPhotoScreen();
        photoReviewScreen = new PhotoReviewScreen();

        searchScreen = new SearchScreen();
        searchContactScreen = new SearchContactScreen();

        myWebScreen = new MyWebScreen();
        webServiceChoiceScreen = new WebServiceChoiceScreen();
        webAccountScreen = new WebAccountScreen();
        addContactScreen = new AddContactScreen();

        contactImportScreen = new ContactImportScreen();
        groupCreateScreen = new GroupCreateScreen();
        groupEditScreen = new GroupEditScreen();
        groupNameScreen = new GroupNameScreen();

        draftsScreen = new DraftsScreen();
        messageThreadScreen = new MessageThreadScreen();
        messageViewScreen = new MessageViewScreen();

        // accountTabs takes the four postTabNames. messageViewScreen fills two tabs, the first
        // with a Boolean true argument and the last without one.
        accountTabs = new TabBar(0, MainCanvas.topBarHeight, 240, Fonts.defaultFont.getHeight(), postTabNames, 1);
        accountTabs.addItem(messageViewScreen, new Boolean(true));
        accountTabs.addItem(messageThreadScreen);
        accountTabs.addItem(draftsScreen);
        accountTabs.addItem(messageViewScreen);

        imAccountsScreen = new ImAccountsScreen();
        imChatScreen = new ImChatScreen();
        imContactsScreen = new ImContactsScreen();
        chatScreen = new ChatScreen();
        imAccountScreen = new ImAccountScreen();
        imServiceChoiceScreen = new ImServiceChoiceScreen();
        addImContactScreen = new AddImContactScreen();
        statusScreen = new StatusScreen();
        imAccountChoiceScreen = new ImAccountChoiceScreen();

        // onResult and ensureSession set flags on tabs 2 and 3 of this strip by index, so the
        // order of the addTab calls matters.
        mainToolbar = new TabStrip(0, MainCanvas.topBarHeight, 240, 21, 4, 0);
        mainToolbar.addTab(imAccountsScreen);
        mainToolbar.addTab(imContactsScreen);
        mainToolbar.addTab(imChatScreen);
        mainToolbar.addTab(chatScreen);

        // Requires startApp to have created renderThread before it calls initScreens.
        renderThread.add(mainToolbar);

        addRecipientsScreen = new AddRecipientsScreen();
        messageComposer = new MessageComposer();
        messageDetailScreen = new MessageDetailScreen();
        conversationScreen = new ConversationScreen();

        connectionSettingsScreen = new ConnectionSettingsScreen();
        dataUsageScreen = new DataUsageScreen();
        privacyScreen = new PrivacyScreen();

        accountSettingsScreen = new AccountSettingsScreen();
        notificationSettingsScreen = new NotificationSettingsScreen();
        soundSettingsScreen = new SoundSettingsScreen();
        categoryScreen = new CategoryScreen();

        // startApp uses connectScreen right after this method returns, both on the failure path
        // and as the splash target.
        connectScreen = new ConnectScreen();

        settingsTabs = new TabBar(0, MainCanvas.topBarHeight, 240, Fonts.defaultFont.getHeight(), settingsTabNames, 1);
        settingsTabs.addItem(myAccountScreen);
        settingsTabs.addItem(accountSettingsScreen);
    }
    
    /**
     * Reads JAD properties, copies the ones present into Configuration and creates the session. If
     * anything in the second block throws, the stores are cleared, the method runs once more, and
     * startupFailure records the kind of error. storesCleared stops a second clearing.
     */
    private void loadAppProperties(){
    	 //load settings from jad
        String username = null, password = null, httpHost = null, httpPorts = null, 
        	tcpHost = null, tcpPorts = null, httpSignupHost = null, httpSignupPorts = null, 
        	tcpSignupHost = null, tcpSignupPorts = null, readTimeout = null;
        byte[] reconnectIntervals = null;
        
        try{
	        // The reads run in order. If one throws, the earlier values are already set and the
	        // rest stay null. The reconnect parse is last, so its failure loses only
	        // reconnectIntervals.
	        username = this.getAppProperty("username");
	        password = this.getAppProperty("password");
	        tcpHost = this.getAppProperty("socket_host");
	        tcpPorts = this.getAppProperty("socket_ports");
	        tcpSignupHost = this.getAppProperty("socket_signup_host");
	        tcpSignupPorts = this.getAppProperty("socket_signup_ports");
	        httpHost = this.getAppProperty("http_host");
	        httpPorts = this.getAppProperty("http_ports");
	        httpSignupHost = this.getAppProperty("http_signup_host");
	        httpSignupPorts = this.getAppProperty("http_signup_ports");
	        readTimeout = this.getAppProperty("socket_ack_interval");
	        reconnectIntervals = parseReconnectIntervals(this.getAppProperty("reconnect_interval"));
        }catch(Exception ex4){
        	//properties not read keep their defaults
        }
        
        
        
		try{
	
	        Configuration config = Configuration.getInstance();
	
	        // An empty array, as returned for a list with no numeric entries, keeps the configured
	        // default.
	        if (reconnectIntervals != null && reconnectIntervals.length > 0) {
	            config.reconnectIntervals = reconnectIntervals;
	        }
	
	        if (httpHost != null) {
	            config.httpHost = httpHost;
	        }
	        if (httpSignupHost != null) {
	            config.httpSignupHost = httpSignupHost;
	        }
	
	        try{
	        	// A missing or non-numeric value makes parseInt throw and keeps the default ports.
	        	// Only one port is taken, and the short cast wraps values above 32767, so 40000
	        	// becomes -25536.
	        	config.httpPorts = new short[]{(short)Integer.parseInt(httpPorts)};
	        }catch(Exception ex){
	        	//using default ports
	        }
	
	        try{
	        	config.httpSignupPorts = new short[]{(short)Integer.parseInt(httpSignupPorts)};
	        }catch(Exception ex){
	        	//using default ports
	        }
	
	        if (tcpHost != null) {
	            config.socketHost = tcpHost;
	        }
	        if (tcpSignupHost != null) {
	            config.socketSignupHost = tcpSignupHost;
	        }
	
	
	        try{
	        	config.socketPorts = new short[]{(short)Integer.parseInt(tcpPorts)};
	        }catch(Exception ex){
	        	//using default ports
	        }
	
	
	        try{
	        	config.socketSignupPorts = new short[]{(short)Integer.parseInt(tcpSignupPorts)};
	        }catch(Exception ex){
	        	//using default ports
	        }
	
	        // Credentials count only if both are present, but both are passed to MessageService
	        // either way, even when one is null.
	        if (username != null && password != null){
	            hasCredentials = true;
	        }
	
	        if (readTimeout != null) {
	            try {
	                // The cast to byte wraps values above 127, so 200 becomes -56.
	                config.readTimeout = (byte)Integer.parseInt(readTimeout);
	            } catch (Exception ignored) {
	            }
	        }
        
        	// Creating the session is the last step; a failure anywhere in this block goes to the
        	// retry below.
        	session = new MessageService(username, password);
	        session.setListener(this);
		}catch(Exception ex4){
        	ex4.printStackTrace();
        	
        	if(storesCleared){
        		return; //the stores were cleared once already: no session can be made
        	}
        	// The flag is set before the clear and the recursive call, so a second failure inside
        	// that call returns instead of clearing again.
        	storesCleared = true;
        	MessageService.clearAllStores();
        	
	        // Runs again on empty stores. If that sets session, the connection is reset and the
	        // screen stack cleared before the failure code is recorded for startApp.
	        loadAppProperties();
	        if(session == null){
	        	return;
	        }
	        session.connector.resetConnection();
        	
        	ScreenStack.getInstance().clearAll();

        	// RecordStoreNotOpenException maps to 1, whose message asks the user to free space;
        	// every other exception maps to 0.
        	if(ex4 instanceof RecordStoreNotFoundException){  
        		
        		startupFailure = 0;
        		
        	}else if(ex4 instanceof RecordStoreNotOpenException){
        		startupFailure = 1;
        	}else{
        		startupFailure = 0;
        	}
        }
    }
    
    /**
     * Splits a comma list into bytes, skipping empty and non-numeric entries. For example,
     * "5,,10,x,300" keeps 5, skips the empty part and x, and casts 300 to byte 44, so it returns
     * {5, 10, 44}. An empty string returns null, and a list with no numbers returns an empty
     * array. A null argument makes length() throw, which the caller catches.
     */
    private byte[] parseReconnectIntervals (String reconnectText) {
        if(reconnectText.length() > 0){
        	Vector vec = new Vector();
        	String text = reconnectText;
        	int reSize;
        	int index, i;
        	
        	// Each pass takes the text before the first comma and keeps the rest; the piece after
        	// the last comma is handled after the loop.
        	while(text.indexOf(",") > -1){
        		index = text.indexOf(",");
        		
        		String part = text.substring(0, index);
        		
        		text = text.substring(index + 1);
        		
        		if (part.length() > 0){
        			try{
        				reSize = Integer.parseInt(part);
        				Byte num = new Byte((byte)reSize);
        				
        				vec.addElement(num);
        			}catch(Exception ex){
        				//skip values that are not numbers
        			}
        		}
        	}
        	
        	if(text.length() > 0){
        		try{
    				reSize = Integer.parseInt(text);
    				Byte num = new Byte((byte)reSize);
    				
    				vec.addElement(num);
    			}catch(Exception ex){
    				//skip values that are not numbers
    			}
        	}
        	
        	// The Vector holds Byte objects, so they are unboxed into a primitive array here.
        	byte[] result = new byte[vec.size()];
        	
        	for(i = 0; i < result.length; i++){
        		result[i] = ((Byte)vec.elementAt(i)).byteValue();
        	}
        	
        	return result;
            
        }
        
        return null;
    }

    /**
     * Marks the application as paused.
     */
    protected void pauseApp () {
        // Only the flag changes; startApp clears it again on resume.
        paused = true;
    }

    /**
     * Creates, realizes and prefetches the device camera player. If the player has a VideoControl,
     * the preview is sized to fit below the top bar. Any failure prints a stack trace and leaves
     * the fields as far as they got.
     */
    public static void initCamera () {
        try {
        	cameraPlayer = Manager.createPlayer("capture://devcam0");
            cameraPlayer.realize();
            cameraPlayer.prefetch();
            videoControl = (VideoControl)cameraPlayer.getControl("VideoControl");
            if (videoControl != null) {
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
                // fit to window if need be
                
                int src_w = videoControl.getSourceWidth(),
                    src_h = videoControl.getSourceHeight();
                // The available area is 240 wide less 10, and 320 tall less the top bar, one
                // default font line and 2 pixels.
                int av_w = 240 - 10,
                    av_h = 320 - (MainCanvas.topBarHeight + Font.getDefaultFont().getHeight() + 2);
                // Keeps the source aspect ratio by taking the smaller of the two fits. If av_h
                // were 280 and the source 640x480, then w = min(230, 280*640/480 = 373) = 230 and
                // h = min(280, 230*480/640 = 172) = 172. A zero source size would throw in the
                // integer division and be caught below.
                int w = Math.min(av_w, av_h * src_w / src_h),
                    h = Math.min(av_h, av_w * src_h / src_w);

                videoControl.setDisplaySize(w, h);
                // Centres the preview across the 240 width and within the area below the top bar;
                // with the example above, x = 5 and y = topBarHeight + 54.
                videoControl.setDisplayLocation((240 - videoControl.getDisplayWidth()) / 2,
                       MainCanvas.topBarHeight + (av_h - videoControl.getDisplayHeight()) / 2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//end initCamera

    public static void startCamera () {
        // Requests garbage collection before the preview starts. Errors are ignored, including a
        // player that initCamera never prepared.
        System.gc();
        try {
            cameraPlayer.start();
            videoControl.setVisible(true);
        } catch (Exception ignored) {
        }
    }//end startCamera

    public static void stopCamera () {
        try {
            // Stops the player and hides the preview; errors are ignored.
            cameraPlayer.stop();
            videoControl.setVisible(false);
        } catch (Exception ignored) {
        }
    }//end stopCamera

    /**
     * Saves the configuration.
     */
    protected void destroyApp (boolean unconditional) {
        // Save errors are caught, so destroyApp never throws.
        try {
            Configuration.save();
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Maps integer event codes from the session to UI updates. Codes 0 and 13 break out of the
     * switch to reach the list refresh at the end, and every other handled code returns early.
     * Codes not listed, such as 3, 9 and 10, are ignored. An AppInstanceId goes to
     * imAccountsScreen, and other event types are ignored.
     */
    public void onResult (Object evt) {
        if (evt instanceof Integer) {
            switch (((Integer)evt).intValue()) {
                case 0:
                    // Plays the tone with false and marks the label busy, then continues to the
                    // list refresh below.
                    ToneAlert.play(false);
                    Label.setBusy(true);
                    break;

                case 1:
                    // Busy is set only when session.imState.active is null; the tone plays either
                    // way.
                    if (session.imState.active == null) {
                        Label.setBusy(true);
                    }
                    ToneAlert.play(true);
                    return;

                case 2: {
                    mainToolbar.setTabFlag(3, true);
                    return;
                }

                case 4: {
                    connectScreen.loginOnStart = false;
                    connectScreen.showProgress = false;

                    // Cancels any running connect thread and hides the status view before the
                    // connect screen is pushed.
                    if (connectScreen.connectThread != null) {
                        connectScreen.connectThread.cancelled = true;
                    }

                    if (ConnectScreen.statusView != null) {
                        ConnectScreen.statusView.setVisible(false);
                    }

                    ScreenStack.getInstance().pushScreen(connectScreen, 1, canvas);

                    //wait for screen update
                    try {
                        // This sleep blocks whichever thread delivered the event.
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ignored) {
                    	ignored.printStackTrace();
                    }

                    TextRenderer.showDialog("bravelio uses the internet connection on your phone, so you must allow access. You will need to exit and restart bravelio to start again.", "allow connection!", okChoice, -1, -1, 0, true);
                    return;
                }

                case 5: {
                    // upgradePrompted makes this run once per instance; the panel is kept in
                    // upgradeDialog with yes/no soft keys.
                    if (upgradePrompted) {
                        return;
                    }
                    upgradePrompted = true;
                    // The left offset is half the default font height and the width is 240 less
                    // one font height, which leaves equal margins: with a 16 px font, x = 8 and
                    // the width is 224.
                    upgradeDialog = new SlidingPanel(Fonts.defaultFont.getHeight() >> 1, MainCanvas.cellSize, 240 - Fonts.defaultFont.getHeight(), 160, "A new version of bravelio is available would you like to upgrade now?", "Upgrade?", "", 2);
                    upgradeDialog.setSoftKeys(yesNoChoice, 7, 0);

                    return;
                }

                case 6: {
                    // Resetting the connection and emptying the stack leaves only connectScreen
                    // under the dialog.
                    session.connector.resetConnection();
                    ScreenStack.getInstance().clearAll();

                    connectScreen.loginOnStart = false;
                    connectScreen.showProgress = false;
                    ScreenStack.getInstance().pushScreen(connectScreen, 1, canvas);

                    TextRenderer.showDialog("You need to upgrade your version of bravelio.", "Upgrade?", new FooterBar("OK", "Exit"), 7, 1, 2, false);

                    return;
                }
                
                case 7: {
                	TextRenderer.showDialog("You won't be able to add any more contacts or send any more messages until you go online.", "Sorry...", okChoice, 0, 0, 1, true);
                	
                    return;
                }
                
                case 8: {
                	TextRenderer.showDialog("The connection may take a bit longer as we're trying a different connection for you to make things quicker", "Info", okChoice, 0, 0, 1, true);
                	
                    return;
                }

                case 11: {
                    mainToolbar.setTabFlag(2, true);
                    return;
                }

                case 12:
                    contactsScreen.refresh();
                    return;

                case 13:
                    break;

                default:
                    return;
            }

            //cases 0 and 13 also refresh the message lists
            if (messageThreadScreen.list != null) {
                messageThreadScreen.list.reload();
                messageThreadScreen.list.layoutItems();
            }

            if (conversationScreen.messageList != null) {
                conversationScreen.messageList.clearItems();
                conversationScreen.messageList.refresh();
                conversationScreen.messageList.layoutItems();
            }

            if (messageViewScreen.messageList != null) {
                messageViewScreen.messageList.setEnabled(true);
                messageViewScreen.messageList.refresh();
                messageViewScreen.messageList.layoutItems();
            }
        }
        else if (evt instanceof AppInstanceId) {
            imAccountsScreen.onSendResult((AppInstanceId)evt);

        }
    }//end onResult

    /**
     * Only code 9 shows a dialog, using the caller's text; other codes are dropped.
     */
    public void onError (byte errorCode, String errorText) {
        switch (errorCode) {
            case 9:
                TextRenderer.showDialog(errorText, "IM Disconnect", okChoice, 0, 0, 1, true);
                break;

            default:
                break;
        }

    }//end onError

    /**
     * When session.imState.connection is null, passes -1 to the toolbar badge and clears the flag
     * on tab 3, the same flag onResult sets for code 2.
     */
    public static void ensureSession() {
        if (session.imState.connection == null) {
            mainToolbar.setBadge(-1);
            mainToolbar.setTabFlag(3, false);
        }
        
    }//end ensureSession

    /**
     * Attempts to open supplied URL. If it fails, shows a message about it.
     * 
     * @param url
     *            URL to open
     */
    public static void openUrl (String url) throws ConnectionNotFoundException {
        // Any exception from platformRequest is caught here, ConnectionNotFoundException included.
        // The canvas is popped before the error dialog is shown.
        try { instance.platformRequest(url); }
        catch (Exception ignored) {
            canvas.pop();
            TextRenderer.showDialog("There seems to be a problem, please try again later.", "sorry", okChoice, 0, 0, 0, false);

        }
    }//end openUrl

}//end class BraveLioMIDlet
