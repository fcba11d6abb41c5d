/*
 * Contract for sending and receiving Jsonable messages between endpoints. The two-argument
 * sendSync passes no callback, and by default addCallback ignores its argument.
 */
package ipc;

import java.util.function.Consumer;

public interface IPC 
{
	public boolean sendSync(Jsonable msg, String targId, Consumer<Boolean> callback);
	public void receiveSync(Jsonable msg);
	public void reset();
	public void step();
	public Jsonable getResult();
	public default boolean sendSync(Jsonable msg, String targId) 
	{
		return sendSync(msg, targId, null);
	}
	public default void addCallback(IPC callback) {}
}
