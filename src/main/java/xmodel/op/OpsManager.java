package xmodel.op;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javafx.scene.Scene;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import xmodel.MainApp;
import xmodel.project.Project;
import xmodel.project.design.comp.Opsable;
import xmodel.runtime.code.RCapsule;

import ralranix.op.opdef.OpsEditor;

/**
 * The operations pane of a project, below the palette: the built capsule's components that
 * operations may drive, and the operations editor of the one chosen. The operations are written
 * text with TeX mathematics, kept by component name in the project (its first blob).
 */
public class OpsManager {

	private final Project project;
	private final SplitPane leftPane;
	private final CheckMenuItem editorItem;
	private final MainApp mainApp;
	private final Properties ops = new Properties();
	private final ListView<String> opsList = new ListView<>();
	private final VBox pane = new VBox(4);
	private OpsEditor editor = null;
	private Stage editorStage = null;
	private String editing = null;

	public OpsManager(Project project, SplitPane leftPane, CheckMenuItem editorItem, MainApp mainApp) {
		this.project = project;
		this.leftPane = leftPane;
		this.editorItem = editorItem;
		this.mainApp = mainApp;
		if (project.blob0 != null) {
			try {
				ops.load(new StringReader(project.blob0));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		opsList.setPrefHeight(80);
		opsList.getSelectionModel().selectedItemProperty().addListener((obs, oldVal, newVal) -> edit(newVal));
		pane.getChildren().addAll(new Label("Operations"), opsList);
	}

	/**
	 * Lists the built capsule's components that operations may drive.
	 */
	public void initOps(RCapsule capsule) {
		opsList.getItems().clear();
		capsule.getRtComponents().forEach((name, rt) -> {
			if (rt instanceof Opsable)
				opsList.getItems().add(name);
		});
	}

	public void show() {
		if (!leftPane.getItems().contains(pane))
			leftPane.getItems().add(pane);
		if (!opsList.getItems().isEmpty())
			opsList.getSelectionModel().selectFirst();
	}

	private void edit(String name) {
		keep();
		editing = name;
		if (name == null)
			return;
		editor = new OpsEditor(name);
		editor.setHtml(ops.getProperty(name, ""));
		if (editorStage == null) {
			editorStage = new Stage();
			editorStage.setTitle("Operations Editor");
			editorStage.initOwner(mainApp.getPrimaryStage());
			editorStage.setOnHiding(event -> keep());
		}
		editorStage.setScene(new Scene(editor));
		editorStage.show();
	}

	/**
	 * Takes the text of the operation being edited.
	 */
	private void keep() {
		if (editor != null && editing != null) {
			String html = editor.getHtml();
			if (!html.equals(ops.getProperty(editing)))
				mainApp.setAppDirty(true);
			ops.setProperty(editing, html);
		}
	}

	/**
	 * Puts the operations into the project, to be saved with it.
	 */
	public void handleSave(boolean ask) {
		keep();
		StringWriter out = new StringWriter();
		try {
			ops.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		project.blob0 = out.toString();
	}

	public void cleanup() {
		keep();
		opsList.getSelectionModel().clearSelection();
		if (editorStage != null)
			editorStage.hide();
		leftPane.getItems().remove(pane);
		editorItem.setSelected(false);
	}
}
