/*
 * Supplies a base class whose methods are all do-nothing defaults, so a subclass overrides only
 * the model hooks it needs. The hooks cover reset, setup, stepping, component shifts, spawning
 * copies, property getters, export and saving, and settings. Any hook that returns a value gives
 * null or false unless it is overridden. The only real state is the item wrapper actor and a list
 * of auxiliary JavaFX windows, which closeAux closes together later on the FX thread.
 */
package attach;

import java.nio.file.FileSystem;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.stage.Stage;

import xmodel.project.rt.comp.Memo;
import xmodel.project.rt.frame.Actor;
import xmodel.runtime.Clock;
import xmodel.runtime.code.CompGetter;
import xmodel.util.Constants;

import ralranix.data.RampSettings;

/**
 * Serves as the base class for the various model attachments.
 */
public abstract class Attachment implements Constants {

	/**
	 * Context actor for this attachment, stored by setItemWrapper; the base class only stores it.
	 */
	protected Actor itemWrapper;

	/**
	 * Created with the object so addAux never meets a null list; entries build up until closeAux
	 * empties it.
	 */
	protected ArrayList<Stage> auxWindows = new ArrayList<>();

	public CompGetter getter;

	/**
	 * Called to reset the run-time state of the model.
	 * @param clock the system run-time clock. 
	 */
	public Object reset(Clock clock)
	{
		// The default has no run-time state to reset, so callers get null unless a subclass
		// overrides this.
		return null;
	}
	
	/**
	 * Called to setup the model.
	 */
	public void setup()
	{
	}
	
	/**
	 * @return the monitor for the model
	 */
	public Memo getMemo()
	{
		return null;
	}
	
	/**
	 * @param expr the item wrapper actor.
	 */
	public void setItemWrapper(Actor expr) 
	{
		itemWrapper = expr;
	}
	
	/**
	 * Steps the model system with a pointer to the system clock epoch.
	 * @param ref the Epoch reference.
	 */
	public void step(Clock.Epoch ref)
	{
	}
	
	/**
	 * Steps the model system without direct access to the system clock epoch.
	 */
	public void step()
	{
	}
	
	/**
	 * Used to resolve agent transfers between model components.
	 */
	public void shiftComponents()
	{
	}
	
	public void croak()
	{
	}
	
	/**
	 * @param expr the current model item expression.
	 */
	public void instantiate(Actor expr)
	{
	}
	
	/**
	 * @param expr the model item wrapper expression, establishing context.
	 * @return A shallow clone of the current master attachment.
	 */
	public Attachment respawn(Actor expr)
	{
		// Returns null by default, so a caller must handle null unless the subclass supplies its
		// own copy.
		return null;
	}
	
	/**
	 * @param expr the model item wrapper expression, establishing context.
	 * @return a deep copy of the current master attachment.
	 */
	public Attachment spawn(Actor expr)
	{
		// Like respawn, this gives null unless a subclass overrides it.
		return null;
	}
	
	/**
	 * @return a magent property retriever.
	 */
	public CompGetter getMAgentGetter()
	{
		return null;
	}
	
	/**
	 * @return a cell property retriever.
	 */
	public CompGetter getCellGetter()
	{
		return null;
	}
	
	/**
	 * @return a node property retriever.
	 */
	public CompGetter getNodeGetter()
	{
		return null;
	}
	
	/**
	 * @return a nagent property retriever.
	 */
	public CompGetter getNAgentGetter()
	{
		return null;
	}
	
	public boolean handleRetrieve()
	{
		// Returns false by default.
		return false;
	}
	
	/**
	 * @param part the model (jar) archive where the classes should be exported.
	 */
	public void handleExport(FileSystem part)
	{
	}
	
	/**
	 * Saves the current model as a new file.
	 */
	public void handleSaveAsNew()
	{
	}
	
	/**
	 * Saves the current model to file.
	 */
	public void handleSaveAs()
	{
	}
	
	/**
	 * Saves the current model to file.
	 */
	public void handleSave()
	{
	}
	
	/**
	 * Called to reload the attachment.
	 */
	public void update()
	{	
	}
	
	/*
	 * If an attachment has model specific properties to manage, 
	 * this method should initialize them.
	 */
	public void initProps()
	{	
	}
	
	/**
	 * Allows model to resize a collection of properties.
	 * @param count the size for the properties.
	 */
	public void redimension(int count)
	{	
	}
	
	/**
	 * @param settings is the settings for the current model.
	 */
	public void refresh(RampSettings settings)
	{
	}
	
	/**
	 * @param settings is the settings for the current model.
	 */
	public void installSettings(RampSettings settings)
	{
	}
	
	/**
	 * Registers an auxiliary window to be closed by closeAux.
	 * @param stage the one time open window to add.
	 */
	public void addAux(Stage stage)
	{
		// Adds on the caller's thread with no null check, so a null stage may be stored; closeAux
		// skips null entries.
		auxWindows.add(stage);
	}
	
	/**
	 * Closes all registered auxiliary windows on the FX thread and clears the list.
	 */
	public void closeAux()
	{
		// Stage.close must run on the JavaFX application thread, so the work is queued with
		// runLater and this method returns before any window is closed.
		Platform.runLater(()->{
			// Checked inside the deferred task, since the field is protected and a subclass may
			// set it to null.
			if (auxWindows == null) return;
			for (Stage window: auxWindows) {
				if (window != null) window.close();
			}
			// Clearing only after the loop drops the references, so a later closeAux does not
			// close the same stages again.
			auxWindows.clear();
		});
	}
}
