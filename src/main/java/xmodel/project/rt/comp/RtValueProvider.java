package xmodel.project.rt.comp;

import xmodel.project.rt.property.SquibBank;

/**
 * A runtime component with a value that others read through its converter, a Supplier.
 */
public abstract class RtValueProvider extends RtComponent {

	public abstract Object getConverter();

	public abstract void instantiate(SquibBank.SquibBankItems items);
}
