package xmodel.project.rt.util;

import java.util.ArrayList;

import xmodel.project.rt.comp.MAgent;

/**
 * Mobile agents, such as those standing on one cell.
 */
public class MAgentSet extends ArrayList<MAgent> {
	private static final long serialVersionUID = 1L;
}
