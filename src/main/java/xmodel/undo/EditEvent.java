package xmodel.undo;

/**
 * One edit that can be undone and redone.
 */
public interface EditEvent {
	void undo();
	void redo();
}
