package xplugin.comp.extended.design;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import xmodel.project.design.comp.Component;
import xmodel.project.design.property.CodeX;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.property.PStatusProperty;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.code.RCapsule;

import xplugin.comp.extended.rt.unit.RtSimWorld;

/**
 * A sim world: the cells of a cell matrix and mobile agents on them. Its Agents code makes the
 * agents at reset (world.agents().create(x, y, dx, dy, size, color)); its Move code runs for each
 * agent (magent) at each step before the agent moves by its dx and dy.
 */
@XmlRootElement(name = "DSim")
public class DSim extends DCell {

	/**
	 * The shape an agent is drawn in.
	 */
	public enum ShapeMode { Circle, Square }

	private final CodeX agents = new CodeX("Agents", "");
	private final CodeX move = new CodeX("Move", "");

	public DSim() {
		properties.put("Agents", agents);
		properties.put("Move", move);
		for (CodeX code : List.of(agents, move))
			code.valueProperty().addListener((obs, oldVal, newVal) -> setDirty());
	}

	@XmlElement(name = "agents")
	public String getAgents() { return agents.getValue(); }
	public void setAgents(String code) { agents.setValue(code); }

	@XmlElement(name = "move")
	public String getMove() { return move.getValue(); }
	public void setMove(String code) { move.setValue(code); }

	public PStatusProperty getAgentsPStatus() { return new PStatusProperty(agents); }
	public PStatusProperty getMovePStatus() { return new PStatusProperty(move); }

	@Override
	public RtComponent build(RCapsule p, SquibBank.SquibBankAcct eq, SquibBank.SquibBankAcct oldEq) {
		return join(new RtSimWorld(p, this, eq.getItems(getName())));
	}

	@Override
	public DSim clone() {
		DSim copy = new DSim();
		copy.duplicate(this);
		return copy;
	}

	@Override
	protected void duplicate(Component component) {
		super.duplicate(component);
		setAgents(((DSim) component).getAgents());
		setMove(((DSim) component).getMove());
	}
}
