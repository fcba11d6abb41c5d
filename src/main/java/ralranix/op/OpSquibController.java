package ralranix.op;

import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.property.Buildable;
import xmodel.project.rt.property.SquibController;
import xmodel.runtime.code.RCapsule;

/**
 * The squib of a RAMP component: built like any other, and built again when a frame asks.
 */
public class OpSquibController extends SquibController {

	private final RtComponent unit;
	private int frameNo = -1;

	public OpSquibController(Buildable bit, RCapsule parent, RtComponent unit) {
		super(bit, parent);
		this.unit = unit;
	}

	/**
	 * Builds the squib for the frame; true when the frame is a new one.
	 */
	public boolean instantiate(RCapsule capsule, RtComponent unit, int frameNo) {
		if (frameNo == this.frameNo)
			return false;
		this.frameNo = frameNo;
		instantiate(capsule, unit, (RtComponent)null);
		return true;
	}

	public RtComponent getUnit() { return unit; }
}
