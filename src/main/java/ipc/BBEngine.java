/*
 * Abstract engine that accepts JSON requests on a local socket and hands each one to a subclass's
 * interpret. Call init after construction: it records the control panel, whose port field initComm
 * reads, and then setupDiplomacy opens the server and starts a listener thread. That thread takes
 * one JSON object per connection, logs it to the panel, interprets it and closes the connection.
 * The run and step methods synchronize on the engine, and runModel blocks until another thread
 * calls wakeup.
 */
package ipc;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.script.ScriptException;

public abstract class BBEngine
{
	public enum Mode { DIPLOMAT, CONSOLE };
	/**
	 * Set by each constructor call, so it refers to the engine built most recently.
	 */
	public static Dispatcher	theDispatcher;
    protected static final String 	SIMSTART		= "XST";
    protected static final String 	SIMEND			= "XND";
    protected static final String 	SIMDT			= "XDT";
    protected static final String 	SIMMETHOD		= "XMT";
    protected static final String 	CURRENT			= "XTM";
    protected static final String 	SEED			= "XSD";
    protected static final String 	RESTART			= "XRG";
    public  static final String LBRAK = "[\n";
    public  static final String RBRAK = "]\n";
    
    private   String          			file;
    private   BufferedReader 			diplIn;
    private   PrintWriter				diplOut;
    
    
    /**
     * Non-null once setupDiplomacy has run at least once; killDiplomat uses it as its guard.
     */
    private   Thread           			diploLoop        = null;
    protected IPCPanel 					controlPanel;
    protected BlackBox            		bb;
	/**
	 * Stays null until initComm opens a server, and a port of 0 opens none.
	 */
	protected SocketHub.Server 			server           = null;

    /**************** Parsing Support ***************/

    protected abstract String interpret(
    		JsonObject jRequest, 
    		PrintWriter out,
    		Mode mode);
    
    protected abstract void initInputs();

    /****************** Constructor *************/
    public BBEngine(BlackBox bb) throws IOException, InterruptedException
    {
        this.bb	 	 = bb;
        // The cast throws ClassCastException unless the subclass being built is a Dispatcher.
        theDispatcher = (Dispatcher)this;
    }

    public void init(IPCPanel controlPanel) throws IOException, InterruptedException
    {
        // The panel must be stored first, because initComm reads the port from it.
        setBBController(controlPanel);
        setupDiplomacy();
    }

    /****************** Model Run/Step ************************/

    protected synchronized void runModel(Double hi) throws ScriptException, InterruptedException
    {
        // A null argument keeps the BlackBox's current hi value.
        if(hi != null) bb.setHi(hi);
        bb.run();
        // wait releases the engine's monitor and blocks until wakeup calls notifyAll; the method
        // must be synchronized or wait throws IllegalMonitorStateException.
        wait();
    }
    
    protected synchronized void step() throws ScriptException, InterruptedException
    {
    	bb.step();
    }

    protected synchronized void runModel() throws ScriptException, InterruptedException
    {
        runModel(null);
    }

    public void startup() throws IOException
    {
        bb.startup();
    }

    /******************* Phone line to/from JAVA *************/
    private void initComm()
    {
    	int port;
    	
    	// Text that is not a number, including an empty field, falls back to startPort, 8787.
    	try
    		{ port = Integer.parseInt(controlPanel.getPort()); }
    	catch(NumberFormatException nfe)
    		{ port = IPCPanel.startPort; }

    	if(port == 0) return;
    	
    	server	= new SocketHub.Server(port);
    	// The panel shows the port the server reports and writes it to preferences, where other
    	// processes look it up by id.
    	controlPanel.publishPort(server.getPort());
    }
    
	/**************** Command Line **********************************/

    public static void executeCommands(String... commands) throws InterruptedException 
    {
        Process process = null;
		ProcessBuilder builder = new ProcessBuilder(commands);
		builder.directory(new File(System.getProperty("user.dir")));
		try
			{ process = builder.start(); process.waitFor(); }
		catch (IOException e)
			{ e.printStackTrace(); }
    }
    
    /******************  Diplomacy (External Port Communication) ****************/

    protected void setupDiplomacy() throws IOException, InterruptedException
    {
    	// The previous server is closed before a new one opens, because handleRestart calls this
    	// method again on a live engine.
    	killDiplomat();
    	initComm();
        
    	// The thread is never interrupted. It ends only when listen returns null or a
    	// NullPointerException is caught, for example when no server was opened.
    	diploLoop = new Thread(() -> {
        	JsonObject jRequest = null;
        	SocketHub.Comm comm = null;
        	
        	while(true)
        	{
        		try {
        			if((comm = server.listen()) == null) return;
					diplIn = comm.in;
					// Each connection carries exactly one JSON object; a malformed request is
					// printed, and the loop goes on to the next connection.
					JsonReader jReader = Json.createReader(diplIn);
					jRequest = jReader.readObject();
					controlPanel.logQuery(jRequest.toString());
					diplOut = comm.out;
					
					interpret(jRequest, diplOut, Mode.DIPLOMAT);
					
					comm.close();
				} catch (NullPointerException npe) 
					{ return; }
        		catch (Exception e)
					{ e.printStackTrace(); }
        		finally
					{ if(comm != null) comm.close(); }
        	}
        });
        diploLoop.start();
    }

    protected void killDiplomat()
    {
        if(diploLoop == null) return;
        
        if(server != null)
        {
            server.close();
        }
    }

    /***************** Intra Thread Communications ************************************/
    public synchronized void wakeup()
        { notifyAll(); }

    public void setBBController(IPCPanel controlPanel)
    {
        this.controlPanel = controlPanel;
    }
}
