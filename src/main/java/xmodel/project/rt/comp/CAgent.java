package xmodel.project.rt.comp;

/**
 * An agent whose state is the slots of its classifier.
 */
public interface CAgent extends Agent {

	String classGetS(String var);

	Integer classGetI(String var);

	Double classGetD(String var);

	Object classGet(String var);

	/**
	 * Sets slots for the next step, as name, value, name, value...
	 */
	void classUpdate(Object... update);

	Classifier getClassifier();
}
