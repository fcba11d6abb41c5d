/*
 * Keeps the live agents in a map keyed by id, in insertion order, plus two pending lists: agents
 * made with now false wait in born, and ids passed to kill wait in killed. shift removes the
 * killed ids first and then adds the born agents. Ids come from a counter that reset sets back to
 * 0. Because createPeer uses the last id drawn, nextId must be called before it, as create does.
 * Before an agent is stored, the world gives it its Move code and, when there is an NL model, a
 * turtle.
 */
package xplugin.comp.extended.rt.unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import xmodel.project.rt.comp.MAgent;
import xmodel.project.rt.driver.CellDriver;
import xmodel.project.rt.util.MAgentSet;

import xplugin.comp.extended.design.DSim;

/**
 * The mobile agents of a sim world, by id. Agents made or killed during a step join or leave at
 * the shift, unless made now.
 */
public class RtAgentVector {

	private final RtSimWorld world;
	private final LinkedHashMap<Integer, MAgent> carrier = new LinkedHashMap<>();
	private final ArrayList<MAgent> born = new ArrayList<>();
	private final ArrayList<Integer> killed = new ArrayList<>();
	/**
	 * nextId returns this counter and then advances it, so the first call after a reset yields 0
	 * and leaves 1.
	 */
	private int nextId = 0;

	public RtAgentVector(RtSimWorld world) {
		this.world = world;
	}

	public void reset() {
		carrier.clear();
		born.clear();
		killed.clear();
		nextId = 0;
	}

	public int nextId() { return nextId++; }

	/**
	 * Makes an agent with the last id drawn by nextId.
	 */
	public MAgent createPeer(double x, double y, double dx, double dy, double size, double color, DSim.ShapeMode mode, boolean now) {
		// After one draw the counter is 1, so this agent gets id 0. Two createPeer calls with no
		// draw between them give the same id, and the later agent replaces the first one in the
		// carrier.
		MAgent agent = new MAgent(nextId - 1, world, x, y, dx, dy, size, color, mode);
		world.moveOf(agent);
		world.spawn(agent);
		// With now set, the agent joins the carrier at once and takes part in this step; otherwise
		// it waits in born until the shift.
		if (now)
			carrier.put(agent.getId(), agent);
		else
			born.add(agent);
		return agent;
	}

	/**
	 * Draws an id and makes an agent with it, at once.
	 */
	public MAgent create(double x, double y, double dx, double dy, double size, double color) {
		nextId();
		return createPeer(x, y, dx, dy, size, color, null, true);
	}

	public void kill(int id) { killed.add(id); }

	public Collection<MAgent> getCarrier() { return carrier.values(); }

	public Integer getCount() { return carrier.size(); }

	public MAgentSet agentsAt(int row, int col) {
		MAgentSet here = new MAgentSet();
		// agentsAt scans every live agent, and agents still waiting in born are not found.
		for (MAgent agent : carrier.values())
			if (agent.row() == row && agent.col() == col)
				here.add(agent);
		return here;
	}

	public boolean isWrapping() { return world.isWrapping(); }

	public void setBrightnessFactor(int id, double factor) {
		if (carrier.containsKey(id))
			carrier.get(id).setBrightness(factor);
	}

	public void resetBrightnessFactor() {
		for (MAgent agent : carrier.values())
			agent.setBrightness(1);
	}

	public CellDriver getDriver() { return world.getDriver(); }

	public void step() {
		for (MAgent agent : carrier.values())
			agent.step();
	}

	public void shift() {
		// Kills are removed before births are added.
		for (Integer id : killed)
			carrier.remove(id);
		killed.clear();
		for (MAgent agent : born)
			carrier.put(agent.getId(), agent);
		born.clear();
	}
}
