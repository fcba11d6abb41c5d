/*
 * Holds a compound component's four pieces of code as CodeX properties, each stored in the
 * property map under its label and set to mark the component dirty on any edit. The getters and
 * setters give the code text to XML binding, and the PStatus getters wrap each code for its status
 * display. build passes this name's squib items from the current bank, and from the old bank when
 * there is one, to a runtime agent vector, then builds and joins it. buildAgentDriver makes a
 * driver over the token's list view, and clone relies on duplicate.
 */
package xplugin.comp.extended.design;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ListView;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import xmodel.project.build.CapBuildData;
import xmodel.project.design.comp.Component;
import xmodel.project.design.property.CodeX;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.driver.CAgentDriver;
import xmodel.project.rt.property.PStatusProperty;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.code.RCapsule;

import xplugin.comp.extended.rt.unit.RtClAgentVector;

/**
 * An agent vector: its CV Init code makes the population (vector.setSlots, vector.init), its
 * Coordinator code runs on the vector and its Updater code on each agent at every step; the
 * Distribution gives an agent's actor chip by id. The token lists the running agents.
 */
@XmlRootElement(name = "DCAgent")
public class DCAgent extends Component {

	/**
	 * All four codes start empty, and their labels are the same strings the constructor uses as
	 * property map keys.
	 */
	private final CodeX cvInit = new CodeX("CV Init", "");
	private final CodeX coordinator = new CodeX("Coordinator", "");
	private final CodeX updater = new CodeX("Updater", "");
	private final CodeX distribution = new CodeX("Distribution", "");

	/**
	 * The chips that may host the agents; none, so the agents run in the vector's capsule.
	 */
	@XmlTransient
	public final List<String> actors = new ArrayList<>();

	public DCAgent() {
		properties.put("CV Init", cvInit);
		properties.put("Coordinator", coordinator);
		properties.put("Updater", updater);
		properties.put("Distribution", distribution);
		// A listener on each code's value marks the component dirty after an edit from the
		// property editor as well as from the setters.
		for (CodeX code : List.of(cvInit, coordinator, updater, distribution))
			code.valueProperty().addListener((obs, oldVal, newVal) -> setDirty());
	}

	@Override
	public CompType getCompType() { return CompType.Compound; }

	@XmlTransient
	public ActorMode getActorMode() { return ActorMode.Internal; }

	@XmlElement(name = "cvInit")
	public String getCvInit() { return cvInit.getValue(); }
	public void setCvInit(String code) { cvInit.setValue(code); }

	@XmlElement(name = "coordinator")
	public String getCoordinator() { return coordinator.getValue(); }
	public void setCoordinator(String code) { coordinator.setValue(code); }

	@XmlElement(name = "updater")
	public String getUpdater() { return updater.getValue(); }
	public void setUpdater(String code) { updater.setValue(code); }

	@XmlElement(name = "distribution")
	public String getDistribution() { return distribution.getValue(); }
	public void setDistribution(String code) { distribution.setValue(code); }

	public PStatusProperty getInitPStatus() { return new PStatusProperty(cvInit); }
	public PStatusProperty getCoordinatorPStatus() { return new PStatusProperty(coordinator); }
	public PStatusProperty getUpdaterPStatus() { return new PStatusProperty(updater); }
	public PStatusProperty getDistribPStatus() { return new PStatusProperty(distribution); }

	@SuppressWarnings("unchecked")
	public CAgentDriver buildAgentDriver() {
		// The token's node is used as the list view that the driver fills. The cast is unchecked,
		// which is why the warning is suppressed.
		CAgentDriver driver = new CAgentDriver(this, (ListView<String>) token.getNode());
		// The driver runs under the app's current run manager.
		driver.setRunManager(mainApp.getRunManager());
		return driver;
	}

	@Override
	public RtComponent build(RCapsule p, SquibBank.SquibBankAcct eq, SquibBank.SquibBankAcct oldEq) {
		// The vector gets four new, empty build data records and the items filed under this
		// component's name in the new bank. On a rebuild it also gets the old bank's entry for the
		// same name, or null when there is no old bank.
		RtClAgentVector vector = new RtClAgentVector(p, this, new CapBuildData.CompBuildData(), new CapBuildData.CompBuildData(),
				new CapBuildData.CompBuildData(), new CapBuildData.CompBuildData(), eq.getItems(getName()),
				oldEq == null ? null : oldEq.get(getName()));
		// The vector is built before join returns it as this component's runtime form.
		vector.build();
		return join(vector);
	}

	@Override
	public DCAgent clone() {
		DCAgent copy = new DCAgent();
		copy.duplicate(this);
		return copy;
	}

	@Override
	protected void duplicate(Component component) {
		// duplicate copies the name, the description and all four codes through the setters, so
		// the copy's listeners mark it dirty.
		DCAgent source = (DCAgent) component;
		setName(source.getName());
		setDescription(source.getDescription());
		setCvInit(source.getCvInit());
		setCoordinator(source.getCoordinator());
		setUpdater(source.getUpdater());
		setDistribution(source.getDistribution());
	}
}
