package xmodel.project.rt.driver;

import xmodel.project.design.comp.DCellLike;
import xmodel.project.design.comp.DMAgentLike;

/**
 * A driver that shows a sim world's agents over its cells.
 */
public interface AgentDriver extends Driver {

	void setAgentProps(DMAgentLike props);

	void setCellProps(DCellLike props);
}
