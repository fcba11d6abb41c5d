/*
 * Parses the term by recursive descent into a tree of DoubleSupplier closures that is built once
 * and evaluated on each get. The precedence, loosest first, is sum, product, power, unary minus,
 * then atom. Each level calls the next tighter one, and atom calls back into sum for parentheses
 * and function arguments. Names are checked against the capsule's components, and functions are
 * looked up on Math when the term is built. A component's value is read only when the supplier
 * runs. The fields text and pos are the parse state, and every build resets them.
 */
package xplugin.property.rt;

import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import xmodel.project.design.comp.Component;
import xmodel.project.design.property.CodeX;
import xmodel.project.design.property.PropX;
import xmodel.project.rt.property.Buildable;
import xmodel.runtime.code.RCapsule;

/**
 * A term: an arithmetic expression over numbers, the values of the capsule's other components
 * by name, and one-argument functions of java.lang.Math (sin, exp, sqrt, ...). Built into a
 * Supplier of its value.
 */
public class RtTermX implements Buildable {

	private String text;
	private final Component comp;
	private final String label;
	private final CodeX code;
	/**
	 * Set by build and read by atom and valueOf, so it must be assigned before parsing starts.
	 */
	private RCapsule capsule;
	/**
	 * The parse cursor into text. Every scan moves it forward, and error reports it.
	 */
	private int pos;

	public RtTermX(RCapsule parent, String text, Component comp, String label, CodeX code) {
		this.text = text;
		this.comp = comp;
		this.label = label;
		this.code = code;
	}

	@Override
	public Object build(RCapsule capsule) {
		this.capsule = capsule;
		// the code's text as it is now, so that a squib built again during a run takes an edit
		text = code.getValue();
		pos = 0;
		// Whitespace after the last token is not eaten by sum, so it is skipped here. Any
		// character still left, such as the ')' in "1+2)", is rejected.
		DoubleSupplier term = sum();
		skip();
		if (pos < text.length())
			throw error("unexpected '" + text.charAt(pos) + "'");
		code.setStatus(PropX.PStatus.Fresh);
		// The result is adapted to a boxed Supplier, so each get evaluates the whole tree again
		// and reads the current component values.
		return (Supplier<Double>)term::getAsDouble;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException(label + " " + comp.getName() + ": " + what + " at " + pos + " in \"" + text + "\"");
	}

	private void skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private boolean eat(char c) {
		skip();
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private DoubleSupplier sum() {
		DoubleSupplier left = product();
		while (true) {
			DoubleSupplier l = left;
			// Each new operator wraps the tree built so far on its left, so "8-3-2" groups as
			// (8-3)-2 and gives 3.
			if (eat('+')) { DoubleSupplier r = product(); left = () -> l.getAsDouble() + r.getAsDouble(); }
			else if (eat('-')) { DoubleSupplier r = product(); left = () -> l.getAsDouble() - r.getAsDouble(); }
			else return left;
		}
	}

	private DoubleSupplier product() {
		DoubleSupplier left = power();
		while (true) {
			DoubleSupplier l = left;
			if (eat('*')) { DoubleSupplier r = power(); left = () -> l.getAsDouble() * r.getAsDouble(); }
			else if (eat('/')) { DoubleSupplier r = power(); left = () -> l.getAsDouble() / r.getAsDouble(); }
			else return left;
		}
	}

	private DoubleSupplier power() {
		// The base comes from unary, so a leading minus belongs to the base: "-2^2" gives (-2)^2 =
		// 4.
		DoubleSupplier base = unary();
		if (eat('^')) {
			// The exponent recurses into power, which makes ^ right-associative: "2^3^2" is 2^9 =
			// 512.
			DoubleSupplier exp = power();
			return () -> Math.pow(base.getAsDouble(), exp.getAsDouble());
		}
		return base;
	}

	private DoubleSupplier unary() {
		if (eat('-')) {
			DoubleSupplier operand = unary();
			return () -> -operand.getAsDouble();
		}
		return atom();
	}

	private DoubleSupplier atom() {
		if (eat('(')) {
			DoubleSupplier inner = sum();
			if (!eat(')'))
				throw error("missing ')'");
			return inner;
		}
		skip();
		int start = pos;
		// A number may start with a digit or '.'. The scan then takes letters, digits and dots,
		// plus a sign right after e or E, so "1.5e-3" is one token. Something like "2x" is also
		// taken whole and fails as a bad number.
		if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.'
					|| (text.charAt(pos) == '-' || text.charAt(pos) == '+') && Character.toLowerCase(text.charAt(pos - 1)) == 'e'))
				pos++;
			try {
				double number = Double.parseDouble(text.substring(start, pos));
				return () -> number;
			} catch (NumberFormatException e) {
				// The cursor goes back to the number's start, so the error points at where the
				// number begins.
				pos = start;
				throw error("bad number");
			}
		}
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
			pos++;
		if (start == pos)
			throw error(pos < text.length() ? "unexpected '" + text.charAt(pos) + "'" : "missing value");
		String name = text.substring(start, pos);
		// A name followed by '(' is a function call. Otherwise it must name a component of the
		// capsule.
		if (eat('('))
			return function(name);
		if (capsule.getCapsule().getComponent(name) == null)
			throw error("no component " + name);
		return () -> valueOf(name);
	}

	private DoubleSupplier function(String name) {
		DoubleSupplier arg = sum();
		if (!eat(')'))
			throw error("missing ')'");
		java.lang.reflect.Method method;
		try {
			// Only a Math method with one double parameter matches. For example, "max(1)" fails
			// here, because Math has no one-argument max.
			method = Math.class.getMethod(name, double.class);
		} catch (NoSuchMethodException e) {
			throw error("no function " + name);
		}
		return () -> {
			try {
				// The Math method is static, so it is invoked with a null receiver.
				return ((Number)method.invoke(null, arg.getAsDouble())).doubleValue();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		};
	}

	private double valueOf(String name) {
		return ((Number)capsule.valueOf(name)).doubleValue();
	}
}
