package xmodel.project.rt.frame;

import xmodel.project.design.frame.Chip;
import xmodel.project.rt.comp.RtComponent;

/**
 * The runtime form of a chip; in Actor mode it hosts agents, whose code it may supply by name.
 */
public abstract class RtChip extends RtComponent {

	private Chip.ChipMode chipMode = Chip.ChipMode.Avatar;

	public void setChipMode(Chip.ChipMode chipMode) { this.chipMode = chipMode; }

	public String getName() { return eloi.getName(); }

	/**
	 * The value of the chip's component of that name, or null.
	 */
	public abstract Object getComponent(String name);
}
