package xplugin.property.rt;

import xmodel.project.build.CapBuildData;
import xmodel.project.design.comp.Component;
import xmodel.project.rt.property.PStatusProperty;
import xmodel.runtime.code.RCapsule;

/**
 * A Java expression giving a cell's value from its row and col, compiled like the statements of
 * RtRunnableX.
 */
public class RtCellX extends RtRunnableX {

	public RtCellX(RCapsule parent, String code, Component comp, String label, CapBuildData.CompBuildData data,
			PStatusProperty status) {
		super(parent, code, comp, label, data, status);
	}

	@Override
	protected String result(String code) {
		return "return (java.util.function.BiFunction<Integer, Integer, Double>) (row, col) -> ((Number) (" + code + ")).doubleValue();";
	}
}
