package xmodel.util;

import java.util.LinkedHashMap;

/**
 * The agents of a vector by id, in the order they were added.
 */
public class AgentMap<T> extends LinkedHashMap<Integer, T> {
	private static final long serialVersionUID = 1L;
}
