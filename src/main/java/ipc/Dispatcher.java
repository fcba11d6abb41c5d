/*
 * Concrete engine that links the socket listener to an IPCPanel. interpret turns each JSON request
 * into a Jsonable and delivers it to the BaseIPC installed through setIpc, or else straight to the
 * panel. send pushes one message per new localhost connection. When the given port fails, it
 * retries once with the port stored in preferences for the target id.
 */
package ipc;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;

import javax.json.JsonObject;

public class Dispatcher extends BBEngine
{
	
	private final IPCPanel			ipcPanel;
	/**
	 * Stays null until IPCPanel.createIPC installs one; after that, every received message goes
	 * through it.
	 */
	private	IPCPanel.BaseIPC		baseIpc = null;

	@Override
	protected void initInputs() {
		
	}

	public Dispatcher(BlackBox bb, IPCPanel ipcPanel) throws IOException, InterruptedException {
		super(bb);
		this.ipcPanel = ipcPanel;
	}

	/****************** Input Processing *******************************************/

	@Override
	protected String interpret(JsonObject jRequest, PrintWriter out, Mode mode) {
    	Jsonable received;
    	
    	try {
			// A request that cannot be turned into a Jsonable is printed and dropped.
			received = Jsonable.create(jRequest);
	    	if(baseIpc != null)
	    		baseIpc.receiveSync(received);
	    	else
	    		ipcPanel.receive(received);
		} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException | Jsonable.BadJsonException e) {
			e.printStackTrace();
		}
		// Always returns null; the listener loop ignores the result.
		return null;
	}
	
	protected boolean send(String msg, Integer port, String id) 
	{
		try {
			sendToPort(msg, port);
			return true;
		} catch (Exception e) {
			try {
				// Example: if the cached port 9000 refuses the connection but preferences now hold
				// 9001 for the id, the message goes to 9001. With no stored port, parseInt throws
				// and the method returns false.
				sendToPort(msg, Integer.parseInt(IPCPanel.getPortOf(id)));	
				return true;
			} catch (Exception e1) {
			}
		}		
		return false;
	}

	private void sendToPort(String msg, int port) throws IOException 
	{
		// Each message uses a fresh connection that is closed after flushing, which matches the
		// listener reading one object per connection.
		Socket socket = new Socket("localhost", port);
		SocketHub.Comm comm = new SocketHub.Comm(socket);
		comm.println(msg);
		comm.flush();
		comm.close();
	}
	
	/***************** addCallback(ipc) support ****************************/
	
	public void	setIpc(IPCPanel.BaseIPC ipc)   { baseIpc = ipc; }
}
