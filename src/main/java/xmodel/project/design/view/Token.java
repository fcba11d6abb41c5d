package xmodel.project.design.view;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import xmodel.MainApp;
import xmodel.project.design.comp.Component;

/**
 * A component as drawn on the canvas: its view (the FXML beside the component class, else its
 * icon) above its name. Dragging moves it; a click shows the component's properties.
 */
public class Token extends VBox {

	private final Component component;
	private final Node node;
	private double dragX, dragY;

	public Token(Component component, double x, double y) {
		this.component = component;
		String type = component.getClass().getSimpleName();
		URL url = component.getClass().getResource("../resources/" + type + ".fxml");
		try {
			node = url != null ? FXMLLoader.load(url) : Component.loadIcon(component.getClass(), type);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Label nameLabel = new Label();
		nameLabel.textProperty().bind(component.nameProperty());
		getChildren().addAll(node, nameLabel);
		getStyleClass().add("token");
		relocate(x, y);

		setOnMousePressed(e -> {
			dragX = e.getSceneX() - getLayoutX();
			dragY = e.getSceneY() - getLayoutY();
			if (component.getMainApp() instanceof MainApp)
				((MainApp) component.getMainApp()).getViewManager().select(component, e.isShortcutDown());
			component.showPropertyPane();
			e.consume();
		});
		setOnMouseDragged(e -> {
			relocate(e.getSceneX() - dragX, e.getSceneY() - dragY);
			// a move changes the project but not what uses what, and the arrows follow the token
			if (component.getMainApp() != null)
				component.getMainApp().setAppDirty(true);
			e.consume();
		});
	}

	public Component getComponent() { return component; }

	public Node getNode() { return node; }
}
