/*
 * Draws an arrow from each component to each other component that uses it, then redraws them all
 * anew on each refresh. A component counts as used when its name appears as a whole word in
 * another component's code, or when a Linechart holds it. Arrow ends are bound to token positions
 * and sizes, so the arrows follow moving tokens without a redraw.
 */
package xmodel.project.design.view.connector;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;

import xmodel.project.Capsule;
import xmodel.project.design.comp.Component;
import xmodel.project.design.property.CodeX;
import xmodel.project.design.property.PropX;
import xmodel.project.design.view.Token;

import xplugin.comp.display.design.Linechart;

/**
 * The arrows drawn between components on the canvas: one from each component to each component
 * that uses it, in its code or as a chart's series. The arrows follow the tokens as they move.
 */
public class ConnectorManager {

	/**
	 * Code is split into identifier words, so the name must match a whole word: in "Stock12 + 1"
	 * the only word is Stock12, so Stock1 is not counted, and 1 is never a word.
	 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z_0-9]*");

	private final Pane canvas;
	private final List<Node> arrows = new ArrayList<>();

	public ConnectorManager(Pane canvas) {
		this.canvas = canvas;
	}

	/**
	 * Draws the capsule's arrows anew.
	 */
	public void refresh(Capsule capsule) {
		// The old arrows are removed first; otherwise each refresh would stack another set on the
		// canvas.
		canvas.getChildren().removeAll(arrows);
		arrows.clear();
		// Every ordered pair of distinct components is tested, and pairs whose tokens are missing
		// are skipped.
		for (Component to : capsule.getComponents())
			for (Component from : capsule.getComponents())
				if (from != to && uses(to, from.getName()) && from.getToken() != null && to.getToken() != null)
					connect(from, to);
	}

	private static boolean uses(Component comp, String name) {
		if (comp instanceof Linechart && ((Linechart) comp).contains(name))
			return true;
		for (PropX<?> prop : comp.getProperties().values()) {
			// Properties that are not code, or have no code yet, cannot use anything.
			if (!(prop instanceof CodeX) || ((CodeX) prop).getValue() == null)
				continue;
			Matcher m = NAME.matcher(((CodeX) prop).getValue());
			while (m.find())
				if (m.group().equals(name))
					return true;
		}
		return false;
	}

	private void connect(Component from, Component to) {
		Token a = from.getToken();
		Token b = to.getToken();
		Line line = new Line();
		line.startXProperty().bind(a.layoutXProperty().add(a.widthProperty()));
		// The arrow starts at the right edge of the source token, at the height sweetY gives, and
		// that height is recomputed when the token's height changes.
		line.startYProperty().bind(a.layoutYProperty().add(Bindings.createDoubleBinding(from::sweetY, a.heightProperty())));
		line.endXProperty().bind(b.layoutXProperty());
		// The arrow ends at the left edge of the target token, at the height sweetYIn gives.
		DoubleBinding endY = b.layoutYProperty().add(Bindings.createDoubleBinding(to::sweetYIn, b.heightProperty()));
		line.endYProperty().bind(endY);
		// The head points along +x with its tip at the origin, 9 long and 10 wide. Its angle is
		// atan2 of the line: a line from (0,0) to (0,10) gives 90 degrees, pointing down, since y
		// grows downward.
		Polygon head = new Polygon(0, 0, -9, -5, -9, 5);
		head.layoutXProperty().bind(line.endXProperty());
		head.layoutYProperty().bind(line.endYProperty());
		head.rotateProperty().bind(Bindings.createDoubleBinding(
				() -> Math.toDegrees(Math.atan2(line.getEndY() - line.getStartY(), line.getEndX() - line.getStartX())),
				line.startXProperty(), line.startYProperty(), line.endXProperty(), line.endYProperty()));
		// Arrows ignore the mouse, so clicks and drags reach the tokens beneath them.
		line.setMouseTransparent(true);
		head.setMouseTransparent(true);
		arrows.add(line);
		arrows.add(head);
		// Inserting at index 0 draws the arrows behind the tokens.
		canvas.getChildren().addAll(0, List.of(line, head));
	}
}
