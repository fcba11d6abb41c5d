/*
 * JavaFX window for one named endpoint. It loads IPC.fxml with itself as controller, then builds a
 * BlackBox and a Dispatcher whose server port is kept in user preferences under the endpoint's id,
 * so other processes can find it. Pressing Enter sends the new text typed in the input area to the
 * target id's port: four numbers become an XY-speed-theta message, and anything else becomes a
 * string message. Incoming messages appear in the output area. BaseIPC gives code the same sending
 * path with a per-target port cache and receive callbacks.
 */
package ipc;

import common.Common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.function.Consumer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import javax.json.JsonValue;

import xmodel.util.Constants;
import xmodel.util.Tools;

public class IPCPanel extends Application implements Constants
{
	/**
	 * The fallback port when the port field does not hold a number.
	 */
	public static final int 	startPort	= 8787;
	public static final String	IDPORT		= "idport";
	
	@FXML private TextField 	idField;
	@FXML private TextField 	targetField;
	@FXML private TextField 	idPortField;
	@FXML private TextField 	targetPortField;
	
	@FXML private TextArea 		inArea;
	@FXML private TextArea 		outArea;
	@FXML private TextArea 		logArea;

	/**
	 * Names the preferences group that holds this endpoint's port.
	 */
	private	String				id;
	/**
	 * A null value means the port is looked up from preferences on the next send; editing the
	 * target field clears it.
	 */
	private Integer				targetPort	= null;
	
	private BlackBox 	    	bbox;
	private Dispatcher		    dispatcher;
	
	private Pane				root;
	private Stage				primaryStage;
	
    /**
     * Together with mark, this splits the input area: text before mark has been sent, and dot is
     * the length of the text at the last Enter.
     */
    private int					dot			= 0;
    private int					mark		= 0;
    
    public IPCPanel() {}

    public IPCPanel(String id)
	{
		this(id, null);
	}

	public IPCPanel(String id, String targetId)
	{
		super();
		primaryStage = new Stage();
		startup(primaryStage);
		primaryStage.setTitle(id);
		this.id = id;
		idField.setText(id);

		initPort(id, targetId);
	}

	/**
	 * Re-running init closes the current server and opens one on the port stored for the new id.
	 */
	public void setId(String id)
	{
		this.id = id;
		idField.setText(id);
		primaryStage.setTitle(id);
		// With no stored port, the field holds no number and initComm falls back to startPort.
		idPortField.setText(cget(id, IDPORT));
		try {
			dispatcher.init(this);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void initPort(String id, String targetId)
	{
		this.id = id;
		idField.setText(id);

		if(targetId != null)
			targetField.setText(targetId);

		idPortField.setText(cget(id, IDPORT));
		
		try {
			bbox 			= new BlackBox(this);
			dispatcher	 	= new Dispatcher(bbox, this);
			dispatcher.init(this);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	 
	@FXML
	private void initialize() throws IOException, InterruptedException
	{
		// FXMLLoader calls initialize after injecting the fields; typing into the input area is
		// routed to keyListener.
		inArea.setOnKeyTyped(event ->	   { keyListener  (event); });
	}

    private void keyListener(KeyEvent event)
	{
    	if(!event.getCharacter().equals("\r")) return; 
		String string = inArea.getText();
		dot = string.length();
		// Sent text that was deleted leaves the mark past the end; what is left is all unsent.
		if(mark > dot) mark = 0;
		// Example: with mark 0 and the area holding "1 2 3 4", Enter sends that text and moves
		// mark to its length. The next Enter sends only what was typed after it.
		String req = string.substring(mark, dot).trim();
		mark = dot;
		try {
			// send returns false when there is no target id or no known port. Exceptions are
			// logged as bad input.
			if(!send(toJson(req).toString()))
				logQuery("** Target Failure " + targetPort + " **");
		}
		catch (Exception e)
			{ logQuery("** bad input **"); }
	}
    
    /************************* GUI Interaction ******************/
	
    @FXML
    private void handleRestart(Event event)
    {
    	try {
			// Opens a fresh server first, then clears the text areas and the sent-text counters.
			dispatcher.setupDiplomacy();
			handleReset();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
    }

    @FXML
    private void handleReset()
    {
    	mark = 0;
    	dot  = 0;
    	new Tools.Synch(() -> {
    		inArea.clear();
    		outArea.clear();
    		logArea.clear();
    	}).schedule();
    }
    
    /*********************** Support ***********************/

	public void publishPort(Integer port)
	{
		idPortField.setText(port.toString());
		// Writing the port to preferences lets another panel's send and cget find this endpoint.
		cput(getId(), IDPORT, port.toString());
	}
	
	public void recordTargetPort(Integer port)
	{
		targetPortField.setText(port.toString());
		targetPort = port;
	}
	
	public String getPort()
	{
		return idPortField.getText(); 
	}
	
	public void logQuery(String res)
	{
		Platform.runLater(() -> {	logArea.appendText(res + "\n");	});
	}

	public void postOutArea(String res)
	{
		Platform.runLater(() -> {	outArea.appendText(res);	});
	}

	@Override
	public void start(Stage primaryStage) throws Exception 
	{
		startup(primaryStage);
		
		String id 		= System.getProperty("id");
		String target 	= System.getProperty("target");

		primaryStage.setTitle(id);
		
		initPort(id, target);
		
		// Pressing Enter in the id field moves the stored port entry from the old id to the new
		// name. Any failure is silently ignored.
		idField.setOnAction(event -> {
			try {
				String port = getPort();
				if(port != null)
				{
					cremove(this.id, IDPORT);
					cput(getId(), IDPORT, port);
					this.id = getId();
				}
			} catch (Exception e) { }
		});
		
		// A new target name discards the cached port, so the next send reads that target's stored
		// port.
		targetField.setOnAction(event -> {
			targetPort = null;
			targetPortField.clear();
		});
		
		primaryStage.setAlwaysOnTop(true);
		primaryStage.show();
	}

	private void startup(Stage primaryStage)
	{
		this.primaryStage = primaryStage;
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(ClassLoader.getSystemClassLoader().getResource("ipc/IPC.fxml"));
            // Making this object the controller is what fills the @FXML fields. If loading fails,
            // the exception is printed and the fields stay null.
            loader.setController(this);
            loader.load();

            root = loader.getRoot();
            
            new Tools.Synch(() -> {
	            primaryStage.setScene(new Scene(root));
				primaryStage.setTitle(getId());
				// Closing the window stops the socket server.
				primaryStage.setOnCloseRequest(event -> kill());
            }).schedule();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	
	public void show() 
	{
		Platform.runLater(() -> { primaryStage.setAlwaysOnTop(true);
								  primaryStage.show(); 
								  inArea.requestFocus();
								  });
	}

	public void close()
	{
		primaryStage.close();
		kill();
	}

	public void kill() 
	{
		dispatcher.killDiplomat();
	}

	public void cremove(String group, String pref)
	{
		pref = Common.epref(pref);
		// Entries live under the user preferences path xmodel.MainApp/ident/<group>. Keys pass
		// through Common.epref here as they do in cput and cget.
		Preferences root = Preferences.userRoot().node("xmodel.MainApp");
		Preferences node = root.node("ident").node(group);
		node.remove(pref);
		store(node);
	}

	public static void cput(String group, String pref, String value)
	{
		pref = Common.epref(pref);
		// Values are encoded on write and decoded with Common.dpref in cget.
		value = Common.epref(value);
		Preferences root = Preferences.userRoot().node("xmodel.MainApp");
		Preferences node = root.node("ident").node(group);
		node.put(pref, value);
		store(node);
	}

	public static String cget(String group, String pref)
	{
		pref = Common.epref(pref);
		Preferences root = Preferences.userRoot().node("xmodel.MainApp");
		Preferences node = root.node("ident").node(group);
		store(node);
		// A missing key gives null, which callers that parse ports turn into a
		// NumberFormatException.
		String res = node.get(pref, null);
		if(res == null) return null;
		return Common.dpref(res);
	}

	/** Another panel's process reads the ports, so they go to the store at once and come back from it fresh. */
	private static void store(Preferences node)
	{
		try { node.sync(); } catch (BackingStoreException e) { e.printStackTrace(); }
	}

	public static String getPortOf(String id) {
		return cget(id, IDPORT);
	}
	
	public String getId() { return idField.getText(); }

	public String getTarget() { return targetField.getText(); }

	public void receive(Jsonable received) 
	{
		// Only XY-speed-theta and string messages are displayed; other Jsonable types are ignored
		// here.
		if(received instanceof Jsonable.IPCXYSpeedTheta)
			Platform.runLater(() -> { postOutArea(String.format("XYST[%s]: %s\n", getTarget(), received)); });
		else if(received instanceof Jsonable.IPCString)
			Platform.runLater(() -> { postOutArea(String.format("IPCString[%s]: %s\n", getTarget(), received)); });
	}

	public boolean send(String msg) 
	{
		String targetId = targetField.getText();
		// An empty target name fails at once without opening a connection.
		if(targetId.isEmpty()) return false;
		
		if(targetPort == null) {
			try {
				// With no stored port, parseInt(null) throws, targetPort stays null, and send
				// returns false.
				targetPort = Integer.parseInt(cget(targetId, IDPORT));
			} catch (NumberFormatException e) {
				targetPort = null;
			}
		}

		if(targetPort != null) {
			targetPortField.setText(targetPort.toString());
			// If the cached port fails, Dispatcher.send retries with the port freshly read from
			// preferences.
			return dispatcher.send(msg, targetPort, targetId);
		}
		
		return false;
	}
	
	public static JsonValue toJson(String req)
	{
		try {
			// Example: "1 2 0.5 90" becomes an XY-speed-theta message of 1, 2, 0.5 and 90, and
			// tokens after the fourth are ignored. "hello world", or any text with fewer than four
			// numbers, becomes a string message.
			String[] vals = req.split("\\s+");
			double x = Double.parseDouble(vals[0]);
			double y = Double.parseDouble(vals[1]);
			double s = Double.parseDouble(vals[2]);
			double t = Double.parseDouble(vals[3]);
			return Jsonable.IPCXYSpeedTheta.create(x, y, s, t).toJson();
		} catch (Exception e1) {
			return Jsonable.IPCString.create(req).toJson();
		}
	}

	
    public static void main(String[] args)
    	{ launch(args); }
    
    public BaseIPC createIPC() 
    {
    	BaseIPC res = new BaseIPC();
    	// A later call replaces the earlier BaseIPC in the dispatcher, and received messages go
    	// only to the newest one.
    	dispatcher.setIpc(res);
    	return res;
    }
    
	public class BaseIPC implements IPC
    {
    	/**
    	 * Each message received is passed to these callbacks after the panel has displayed it.
    	 */
    	private ArrayList<IPC>		callbacks = new ArrayList<>();
    	protected Jsonable 			result	  = null; 
    	
    	/**
    	 * Holds the first port read for each target id. When a cached port fails, Dispatcher.send
    	 * falls back to rereading preferences.
    	 */
    	private final Hashtable<String, Integer> idToPort = new Hashtable<>();
    	
    	public synchronized boolean send(Jsonable msg, String targetId)
    	{
    		Integer port = idToPort.get(targetId);
    		boolean res = false;

    		if(port == null) {
				try {
					port = Integer.parseInt(cget(targetId, IDPORT));
					idToPort.put(targetId, port);
				} catch (NumberFormatException e) {
					port = null;
				}
    		}

    		if(port != null) {
	    		targetField.setText(targetId);
    			targetPortField.setText(port.toString());
    		}
    		else
    			return false;

    		// The JSON is rebuilt from the Jsonable on each send, and a failure on both the cached
    		// and the stored port is logged with the cached one.
    		if(!(res = dispatcher.send(msg.toJson().toString(), port, targetId)))
    			logQuery("** Target Failure " + port + " **");
    		
    		return res;
    	}
    	
		@Override
		public synchronized boolean sendSync(Jsonable msg, String targId, Consumer<Boolean> callback) 
		{
			boolean res = send(msg, targId);
			// The callback runs on the caller's thread and gets the same success flag that is
			// returned.
			if(callback != null)
				callback.accept(res);
			return res;
		}

		@Override
		public synchronized void receiveSync(Jsonable msg) 
		{
			IPCPanel.this.receive(msg);
			result = msg;
			// Callbacks run while this BaseIPC's lock is held, so one that calls back into this
			// object from another thread would block.
			callbacks.stream().forEach((callback) -> callback.receiveSync(msg));
		}

		@Override
		public synchronized void addCallback(IPC callback)
		{
			callbacks.add(callback);
		}

		@Override
		public synchronized void step() 
		{
			
		}

		@Override
		public synchronized void reset() 
		{
			// Reset restarts the server and clears the panel's areas, just like the Restart
			// button.
			handleRestart(null);
		}

		@Override
		public synchronized Jsonable getResult() 
		{
			return result;
		}
    }
}
