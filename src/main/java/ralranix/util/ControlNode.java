package ralranix.util;

/**
 * A control pane of the RAMP window; panes are shown in ascending rank.
 */
public interface ControlNode {

	Integer getRank();
}
