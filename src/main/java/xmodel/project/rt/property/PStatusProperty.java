package xmodel.project.rt.property;

import xmodel.project.design.property.CodeX;
import xmodel.project.design.property.PropX;

/**
 * The build status of a component's code: Fresh once built and unchanged since.
 */
public class PStatusProperty {

	private final CodeX code;

	public PStatusProperty(CodeX code) {
		this.code = code;
	}

	public PropX.PStatus getPStatus() { return code.getStatus(); }

	public void setPStatus(PropX.PStatus status) { code.setStatus(status); }
}
