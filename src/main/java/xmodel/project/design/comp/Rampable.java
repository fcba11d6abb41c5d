package xmodel.project.design.comp;

import javafx.beans.property.BooleanProperty;

/**
 * A component that RAMP may take over.
 */
public interface Rampable {

	Boolean isRamp();

	void setRamp(Boolean ramp);

	BooleanProperty rampProperty();

	String getRtType();
}
