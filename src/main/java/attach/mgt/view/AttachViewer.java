/*
 * Opens a jar archive as a zip file system and shows its top-level entries that are named in pkgs
 * as a tree. A double click on a leaf shows that file read-only in its own tab. start loads the
 * FXML with this object as controller, and the loader's call to initialize builds the tree and
 * binds the menu items to two properties: current, the path last clicked, and dirty, the
 * unsaved-change flag. Extract and replace work goes to an ExtractReplace helper that shares the
 * open file system. The package-visible refresh and dirtify methods reload an open tab and put a
 * "*" on a changed package.
 */
package attach.mgt.view;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;

import javafx.application.Application;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class AttachViewer extends Application {

	/**
	 * Holds one tab per opened file; each tab is tracked in pathToTab by its archive path.
	 */
	@FXML // fx:id="tabPane" the attachments editing view
	private TabPane tabPane;
	
	// attachment tree representation of the attachment file system
	@FXML // fx:id="leftPane"
	private StackPane leftPane; 
					
	/**
	 * Enabled only while dirty is true, through the binding in initialize.
	 */
	@FXML private MenuItem saveItem;     // fx:id="saveItem" File menu button
	@FXML private MenuItem extractItem;  // fx:id="extractItem" File menu button
	@FXML private MenuItem replaceItem;  // fx:id="replaceItem" File menu button

	/**
	 * Key is the archive path string of an open file; openJava adds the entry, the tab's close
	 * handler removes it, and refresh looks it up with Path.toString, so keys must use that form.
	 */
	final HashMap<String, TabNText>   pathToTab  = new HashMap<>();
	/**
	 * Key is the absolute path of a top-level package item; dirtify looks keys up in the form
	 * "/name/", with a leading and a trailing slash.
	 */
	final HashMap<String, TreeItem<String>> pathToRoot = new HashMap<>();

	private Stage primaryStage;
	/**
	 * Path of the file item last clicked, or "" when the click was on anything else; it sets the
	 * extract and replace menu text and is their target.
	 */
	private StringProperty current = new SimpleStringProperty(""); 
	private FileSystem fs;	
	private ExtractReplace exr = new ExtractReplace(this);
	private BooleanProperty dirty = new SimpleBooleanProperty(false);
	
	private URI uri;

	private String fileName = null;
	private ArrayList<String> pkgs = new ArrayList<>();
	/**
	 * An empty env gives the zip provider no "create" option, so the archive must already exist.
	 */
	private HashMap<String, String> env = new HashMap<>();

	/**
	 * Label of the tree root; the file-name constructor replaces it with the archive's file name.
	 */
	private String hostName = "XAnimover";

	/**
	 * Default constructor; the archive is XAnimover.jar in the working directory.
	 */
	public AttachViewer() {}
	
	/**
	 * Constructor expects filename of jar archive.
	 */
	public AttachViewer(String fileName, ArrayList<String> pkgs) {
		this.fileName = fileName;
		this.pkgs = pkgs;
		hostName = new File(fileName).getName();
		// A Stage may be built only on the JavaFX application thread, so this constructor must be
		// called there with the toolkit running.
		Stage primaryStage = new Stage();
		try {
			start(primaryStage);
		}
		catch (Exception e) {e.printStackTrace();}
	}

	@FXML
	private void initialize() {
		// Runs here because the @FXML fields are injected only once the loader reaches initialize.
		leftPane.getChildren().add(buildTree());
		
		saveItem.disableProperty().bind(dirty.not());
		// The menu text follows current, e.g. current "/attach/A.java" gives "Extract
		// /attach/A.java".
		extractItem.textProperty().bind(new SimpleStringProperty("Extract ").concat(current));
		replaceItem.textProperty().bind(new SimpleStringProperty("Replace ").concat(current));
		extractItem.disableProperty().bind(current.isEqualTo(""));
		replaceItem.disableProperty().bind(current.isEqualTo(""));
		dirty.addListener((ob, o, n)->{
			if (!n) {
				for(TreeItem<String> item : pathToRoot.values()) {
					String s = item.getValue();
					if (s.endsWith("*")) {
						item.setValue(s.substring(0, s.length()-1));
					}
				}
			}
		});
	}
	
	/**
	 * Initializes attachment viewer with archive of attachment classes.
	 */
	private Pane buildTree() {
		VBox vBox = new VBox();
		vBox.setPadding(new Insets(10, 10, 10, 10));
		vBox.setSpacing(10);
		
        File f = (fileName != null)? new File(fileName) : new File(System.getProperty("user.dir"), "XAnimover.jar");
		
        Path path = Paths.get(f.getPath());
		// The "jar:" scheme in front of the file URI selects the zip file system provider.
		uri = URI.create("jar:" + path.toUri());
		
		TreeItem<String> rootItem = 
			new TreeItem<> (hostName, 
            new ImageView(
               new Image(ClassLoader.getSystemResourceAsStream("attach/mgt/view/computer.png"))
            ));

		try {
			TreeView<String> tree = new TreeView<>(rootItem);
			tree.setCellFactory((TreeView<String> tv) -> new MouseTreeCell());
			
			// If this archive is already open as a file system in the JVM, creating it again
			// throws, and the open instance is reused and shared.
			try { fs = FileSystems.newFileSystem(uri, env); }
			catch (FileSystemAlreadyExistsException exc) {
				fs = FileSystems.getFileSystem(uri);
			}
			
			Path rootPath = null;
			Iterable<Path> dirs = fs.getRootDirectories();

			if ((rootPath = dirs.iterator().next()) == null) return null;
			
			FilePathTreeItem ti = new FilePathTreeItem(rootPath);
			
			// Only children whose value is listed in pkgs are kept; with the default constructor
			// pkgs is empty, so the tree shows just the root.
			for (TreeItem<String> item : ti.getChildren()) {
				if (pkgs.contains(item.getValue())) {
					rootItem.getChildren().add(item);
					pathToRoot.put(((FilePathTreeItem) item).getAbsolutePath().toString(), item);
				}
			}
			rootItem.setExpanded(true);
			
			vBox.getChildren().addAll(tree);
			VBox.setVgrow(tree, Priority.ALWAYS);
			
			return vBox;
		}
		catch (Exception e) {e.printStackTrace();}
		// Reached only after an exception; the caller then gets the pane without a tree.
		return vBox;
	}

	private void openJava(String fileName) {
		TabNText mapping = null;
		
		// Finds an existing tab for the path, so opening the same file again selects that tab and
		// does not make a second one.
		for (String key : pathToTab.keySet()) {
			if (fileName.equals(key)) {
				mapping  = pathToTab.get(key);
				break;
			}
		}

		if (mapping == null) {
			TextArea ta = new TextArea();
			ta.setEditable(false);
			Tab newTab = new Tab(fileName);
			newTab.setContent(ta);
			newTab.setClosable(true);
			// The tab title is the path plus dirtyTitle, so a trailing "*" is removed before the
			// lookup; removing the entry lets the next open build a fresh tab.
			newTab.setOnCloseRequest((Event evt)->{
				Tab tab = (Tab)evt.getSource();
				String text = tab.getText();
				if (text.endsWith("*")) text = text.substring(0, text.length()-1);
				TabNText m = pathToTab.get(text);
				pathToTab.remove(m.path);
			});
			// The TabNText constructor reads the file content at once.
			mapping = new TabNText(fileName, newTab, ta, fs);
			pathToTab.put(fileName, mapping);
			tabPane.getTabs().add(newTab);
		}
		tabPane.getSelectionModel().select(mapping.tab);
		mapping.text.requestFocus();
	}
	
	/*
	 * File Menu Button Actions
	 */
	
	@FXML
	private void handleClose(Event evt) {
		// Save closes the zip file system, which writes its pending changes to the jar, and then
		// closes the window; Don't Save closes the window without that; Cancel keeps it open.
		if (dirty.get()) {
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Exit");
			alert.setHeaderText("File change(s) have not been saved");
			
			ButtonType buttonTypeSave = new ButtonType("Save");
			ButtonType buttonTypeCancel = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);
			ButtonType buttonTypeDontSave = new ButtonType("Don't Save");

			alert.getButtonTypes().setAll(buttonTypeSave, buttonTypeDontSave, buttonTypeCancel);

			Optional<ButtonType> result = alert.showAndWait();
			if (result.get() == buttonTypeSave) {
				// A closed zip file system cannot write again, so a failed save is told before
				// the window closes.
				try { fs.close();}
				catch (IOException e) {new Alert(Alert.AlertType.ERROR, "The changes were not saved: " + e).showAndWait();}
				primaryStage.close();
			} else if (result.get() == buttonTypeDontSave) {
				primaryStage.close();
			} else {
				// Consuming the close-request event stops the window from closing.
				evt.consume();
			}
		}
		else primaryStage.close();
	}

	@FXML
	private void handleSave(Event event) {
		// Closing the zip file system writes the changes to the jar; the tree is then rebuilt
		// over the reopened archive.
		try { fs.close(); }
		catch (IOException e) {new Alert(Alert.AlertType.ERROR, "The changes were not saved: " + e).showAndWait();}
		pathToRoot.clear();
		leftPane.getChildren().setAll(buildTree());
		dirty.set(false);
	}

	@FXML
	private void handleExtract(Event evt) {
		// Both actions use the selected archive path and the shared file system.
		exr.extract(current.getValue(), fs);
	}
	
	@FXML
	private void handleReplace(Event evt) {
		exr.replace(current.getValue(), fs);
	}

	/**
	 * Reloads the tab's text after the file changes; it does nothing if the file is not open.
	 */
	void refresh(Path fp) {
		TabNText tm = pathToTab.get(fp.toString());
		if (tm != null) tm.refresh(fs);
	}

	void dirtify(Path fp) {
		dirty.set(true);
		
		String pstr = null;
		// Puts the path in the root-key form, e.g. "attach" becomes "/attach/"; a file path such
		// as "attach/A.java" becomes "/attach/A.java/" and matches no root.
		if (!(pstr = fp.toString()).startsWith("/")) pstr = "/" + pstr;
		if (!pstr.endsWith("/")) pstr += "/";

		TreeItem<String> item = pathToRoot.get(pstr);

		if (item != null) {
			String name = item.getValue();
			// Stops a second marker, so the label never gets "**".
			if (name.endsWith("*")) return;
			item.setValue(name + "*");
		}
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		this.primaryStage = primaryStage;
		try {
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(ClassLoader.getSystemClassLoader().getResource("attach/mgt/view/attachViewer.fxml"));
			// With this object as controller, the loader fills the @FXML fields and calls
			// initialize during load.
			loader.setController(this);			
			loader.load();
			BorderPane root = loader.<BorderPane>getRoot();
			primaryStage.setScene(new Scene(root));
			// Sends the window's close button through handleClose, so the unsaved-changes prompt
			// applies there too.
			primaryStage.setOnCloseRequest((WindowEvent event) -> handleClose(event));
			primaryStage.show();
		}
		catch (Exception e) {e.printStackTrace();}
	}

	public static void main(String[] args) {
		// launch builds an instance with the default constructor and calls start on the FX thread.
		launch(args);
	}

	//--------------------------------------------------------------------------------------------//
	// Tree Map Ancillary Class(es)                                                    
	//--------------------------------------------------------------------------------------------//

	class MouseTreeCell extends TreeCell<String> {
		public MouseTreeCell () {
			super();
			// A single click sets current; a second click on a leaf opens it; a click on an item
			// that is not a FilePathTreeItem, such as the root, clears current.
			setOnMouseClicked(event -> {
				event.consume();

				Object selectedItem = getTreeItem();

				if (selectedItem instanceof FilePathTreeItem) {
					FilePathTreeItem treeItem = (FilePathTreeItem)(selectedItem);
					current.set(treeItem.getAbsolutePath());
					if (event.getClickCount() != 2) return;

					if (treeItem.isLeaf()) {
						openJava(treeItem.getAbsolutePath());
					}
				}
				else current.set("");
			});
		}

		@Override
		protected void updateItem(String text, boolean empty) {
			super.updateItem(text, empty);
			if (!isEmpty()) {
				// Removes a leading slash for display only, e.g. "/attach/" shows as "attach/";
				// the item's value is not changed.
				if (text.startsWith("/")) text = text.substring(1);
				Label label = new Label(text);
				label.setGraphic(getTreeItem().getGraphic());
				setGraphic(label);
			} else setGraphic(null);
		}
	}

	//--------------------------------------------------------------------------------------------//
	// Tab Management Ancillary Class(es)                                                    
	//--------------------------------------------------------------------------------------------//

	public static class TabNText {

		/**
		 * Used both as the pathToTab key and as the start of the tab title.
		 */
		private final String path;
		private final Tab tab;
		private final TextArea text;

		/**
		 * Suffix joined to the path to make the tab title; it starts empty, and the close handler
		 * strips a trailing "*" from the title.
		 */
		private StringProperty dirtyTitle = new SimpleStringProperty("");

		public TabNText(String path, Tab tab, TextArea text, FileSystem fs) {
			this.path = path;
			this.tab = tab;
			this.text = text;
			// The text is loaded before the title is bound; once bound, the tab's text property
			// cannot be set directly.
			refresh(fs);
			tab.textProperty().bind(new SimpleStringProperty(path).concat(dirtyTitle));
		}

		public void refresh(FileSystem fs) {
			// Lines are joined with "\n", so the archive's line endings become "\n"; after an
			// IOException the text area shows whatever was read before it, which may be nothing.
			StringBuffer buff = new StringBuffer();
			Path pathInZipfile = fs.getPath(path);
			BufferedReader reader;
			try {
				reader = Files.newBufferedReader(pathInZipfile);
				try {
					String line = null;
					while ((line = reader.readLine()) != null) {
						buff.append(line).append("\n");
					}
				} catch(IOException ioExc) { ioExc.printStackTrace(); }
				finally { if (reader != null) reader.close(); }
			}
			catch (IOException e1) { e1.printStackTrace(); }

			text.setText(buff.toString());
		}
	}

}
