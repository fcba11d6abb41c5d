package xplugin.property.rt;

import xmodel.project.build.CapBuildData;
import xmodel.project.design.comp.Component;
import xmodel.project.rt.property.PStatusProperty;
import xmodel.runtime.code.RCapsule;

/**
 * A Java lambda from an agent's id to a name, compiled like the statements of RtRunnableX.
 */
public class RtFuncX extends RtRunnableX {

	public RtFuncX(RCapsule parent, String code, Component comp, String label, CapBuildData.CompBuildData data,
			PStatusProperty status) {
		super(parent, code, comp, label, data, status);
	}

	@Override
	protected String result(String code) {
		return "return (java.util.function.Function<Integer, String>) " + code + ";";
	}
}
