package xmodel.project.design.comp;

import javafx.beans.property.DoubleProperty;

/**
 * The extent of the world that a sim world's agents move in.
 */
public interface DMAgentLike {

	Double getMyWidth();

	Double getMyHeight();

	DoubleProperty myWidthProperty();

	DoubleProperty myHeightProperty();
}
