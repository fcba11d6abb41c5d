/*
 * JavaFX entry point and main-window controller for a model designer. main checks a token and
 * launches the application; init reads the version; start calls build, which loads Main.fxml with
 * this object as controller (so initialize runs inside that load) and binds the window title, then
 * calls show. initialize creates the managers around the injected controls and then opens the
 * startup project or a fresh one. Every project passes through installProject, which first undoes
 * the previous one with uninstallProject and then binds the project's properties to the controls.
 * Menu and button handlers mostly forward to the managers, while fileDirty and appDirty drive the
 * "*" in the title, the save prompt and the build label.
 */
package xmodel;

import attach.Attachment;
import attach.mgt.AttProps;
import attach.mgt.AttachmentManager;
import attach.proj.NLProject;

import common.BaseApp;
import common.Common;
import common.Config;
import common.ProjectVenue;

import ext.ExtensionManager;

import ipc.IPC;
import ipc.IPCPanel;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javafx.application.Application;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import xmodel.op.OpsManager;
import xmodel.project.Capsule;
import xmodel.project.Project;
import xmodel.project.build.BuildManager;
import xmodel.project.build.CompileMutex;
import xmodel.project.design.comp.Component;
import xmodel.project.design.palette.PaletteManager;
import xmodel.project.design.palette.PaletteSet;
import xmodel.project.design.property.InputPalette;
import xmodel.project.design.property.PropManager;
import xmodel.project.design.property.PropX;
import xmodel.project.design.property.TextInsertManager;
import xmodel.project.design.util.EqViewerController;
import xmodel.project.design.view.CanvasManager;
import xmodel.project.design.view.ViewManager;
import xmodel.project.design.view.connector.ConnectorManager;
import xmodel.project.rt.comp.Integrator;
import xmodel.runtime.RunManager;
import xmodel.runtime.code.RCapsule;
import xmodel.runtime.console.Console;
import xmodel.undo.EditEvent;
import xmodel.undo.UEManager;
import xmodel.util.Constants;
import xmodel.util.DragCell;
import xmodel.util.FileManager;
import xmodel.util.HTMLEdit;
import xmodel.util.NumberField;
import xmodel.util.PluginManager;
import xmodel.util.RecentsManager;
import xmodel.util.Tools;
import xmodel.util.XClipboard;
import xmodel.util.symres.Delayer;
import xmodel.util.symres.IdentityManager;
import xmodel.util.symres.SymbolManager;

import ralranix.RampController;
import ralranix.app.bbox.BBCode;
import ralranix.configure.RampConfigController;
import ralranix.csv.CSVSelectController;
import ralranix.data.RampInfo;
import ralranix.data.RampSettings;
import ralranix.util.RampHost;

import xstudio.StudioMain;

/**
 * One object serves as the JavaFX Application, as the FXML controller (build passes it to
 * setController), and as the host that the managers and attachment code reach through the
 * implemented interfaces.
 */
public class MainApp extends Application implements BaseApp, Config, ProjectVenue, Constants, RampHost {

	/**
	 * Package root handed to pluginManager.getPaletteSets in initialize; each palette set found
	 * there is added to the palette tree.
	 */
	public static final String PluginBase = "xplugin";
	public static final String ExtBase = "/Users/user/Documents/eclipseWS/Nova3_WS/Xtension/bin";
	/**
	 * Opened in the desktop browser by handleHelp.
	 */
	public static final String userGuideURL = "https://wiki.vendor.example/index.php/User_Guide";

	/**
	 * Initial width and height of the primary stage, applied in build.
	 */
	public static final int
		WD = 1200,
		HT = 800;

	/**
	 * Replaced in init() by Common.getVersion() before build puts it into the window title;
	 * getVersion returns it.
	 */
	public static String Version = "0.xxx";

	/**
	 * Root node returned by loading Main.fxml in build; the Scene is made from it.
	 */
	private BorderPane mainPane;
	@FXML
	private StackPane					viewPane;		// where main program component is
	@FXML
	private SplitPane					splitPane;		// locator between parts
	@FXML
	private Pane						editPane;		// edit canvas for program component
	@FXML
	private TextArea					buildArea;		// build error msgs
	@FXML
	private VBox						propPane;
	@FXML
	private Label						propTypeLabel;
	@FXML
	private Label						buildLab;
	@FXML
	private TextField					propNameField;
	@FXML
	private TextArea					propDescArea;
	@FXML
	private TextField					capsuleField;
	@FXML
	private TextField					ipcIdField;
	/**
	 * Passed to RunManager and exposed through getRunField.
	 */
	@FXML
	private NumberField					runField;
	/**
	 * Choosing Discrete forces dtField to 1.0 and disables it (listener in initialize); both
	 * newProject variants reset it to Discrete.
	 */
	@FXML
	private ComboBox<Integrator.Method>	methodBox;
	@FXML
	private VBox						propMain;
	@FXML
	private VBox 						portBox;
	@FXML
	private StackPane					consolePane;
	@FXML
	private SplitPane 					leftPane;		// locator between palette and optimization
	@FXML
	private TreeView<PaletteManager.CompNode>	treeView;
	@FXML
	private HBox						runBox;
	@FXML
	private ToggleButton				runBut;
	@FXML
	private Button						rampBut;
	@FXML
	private Button						stepBut;
	@FXML
	private Button						resetBut;
	@FXML
	private Button						buildBut;
	@FXML
	private Button						clearBut;
	/**
	 * Made read-only in initialize and shows up to five fraction digits.
	 */
	@FXML
	private NumberField					timeField;
	@FXML
	private NumberField					dtField;
	/**
	 * Toggling it shows or clears the run manager's watch display; isWatchOn reads it.
	 */
	@FXML
	private CheckBox					watchBox;
	@FXML
	private CheckBox					toolTipBox;
	@FXML
	private CheckBox					fullRebuildBox;
	@FXML
	private ListView<Capsule>			capsuleList;
	@FXML
	private Slider						speedSlider;
	@FXML
	private HBox						rampBox;
	@FXML
	private HBox						duoRampBox;
	@FXML
	private CheckBox					rampCheckBox;
	@FXML
	private CheckBox					initRampBox;
	@FXML
	private CheckBox					nextRampBox;
	/**
	 * Filled by RecentsManager.initMenu at the end of startup.
	 */
	@FXML
	private Menu						recents;
	/**
	 * Backs isAutoSave and setAutoSave.
	 */
	@FXML
	private CheckMenuItem				autoSaveItem;
	/**
	 * Set from the project's perpetual flag in installProject; handlePerpetual passes changes to
	 * the run manager.
	 */
	@FXML
	private CheckMenuItem				perpetualItem;
	/**
	 * portBox visibility and the enablement of showIPCItem are bound to this item; handleIPC
	 * copies its state into ipcEnabled.
	 */
	@FXML
	private CheckMenuItem				ipcItem;
	@FXML
	private MenuItem					showIPCItem;
	@FXML
	private MenuItem					undoMenuItem;
	@FXML
	private MenuItem					redoMenuItem;
	@FXML 
	private MenuItem					saveAsXMLItem;
	/**
	 * Enabled only for Augmented projects in installProject, or by setAttachment; uninstallProject
	 * disables it.
	 */
	@FXML
	private MenuItem					viewAttachItem;
	/**
	 * Disabled while the build manager has no current capsule or opsTot is 0 (binding in
	 * initialize).
	 */
	@FXML
	private CheckMenuItem				ramEditorMenuItem;
	/**
	 * Bound bidirectionally to the installed project's seed; uninstallProject removes that
	 * binding.
	 */
	@FXML
	private TextField 					seedField;
	@FXML
	private CheckBox 					restartRNGBox;
	/**
	 * The toggles must be in ArrowProto ordinal order: handleArrowProto maps the selected toggle's
	 * index to ArrowProto.values(), and installProject selects a toggle by ordinal.
	 */
	@FXML
	private ToggleGroup 				arrowToggle;

	/**
	 * Managers with no initializer here need injected controls and are created in initialize; the
	 * others are built with the object.
	 */
	private PaletteManager		paletteManager;
	private TextInsertManager	tiManager;
	private ViewManager			viewManager;
	private OpsManager			opsManager;
	private ExtensionManager 	extensionManager = new ExtensionManager(this);
	private AttachmentManager 	attachmentManager = new AttachmentManager(this);
	/**
	 * Starts as an empty loader over the system class loader; setAttachLoader replaces it and
	 * getAttachLoader returns the current one.
	 */
	private URLClassLoader		attachLoader = new URLClassLoader(new URL[0], ClassLoader.getSystemClassLoader());
	private FileManager 		fileManager= new FileManager(this);
	private PropManager			propManager;
	private PluginManager		pluginManager = new PluginManager();
	private BuildManager		buildManager;
	private RunManager			runManager;
	private Console				consoleManager;
	private RecentsManager		recentsManager;


	/**
	 * The installed project; null only until the first installProject succeeds.
	 */
	private Project				project;
	/**
	 * Changed only through setCapsule, so the bidirectional binding between capsuleField and the
	 * capsule name follows it.
	 */
	private Capsule				capsule;		// current open capsule
	private Stage 				primaryStage;
	/**
	 * Non-null while the RAMP configuration window is open; reloadProject and uninstallProject
	 * close it and reset it to null.
	 */
	private Stage 				configStage = null;
	
	/**
	 * Built in build as a chain of the version prefix, projectTitle, ".", projectExt, dirtyTitle
	 * and projectAug, and bound to the stage title.
	 */
	private StringExpression	titleBinding;
	private StringProperty		projectTitle = new SimpleStringProperty("Untitled");
	private StringProperty		projectExt = new SimpleStringProperty("nms");
	private StringProperty		projectAug = new SimpleStringProperty("");
	/**
	 * Set from the fileDirty listener, on the JavaFX thread.
	 */
	private StringProperty		dirtyTitle = new SimpleStringProperty("");		// "" or "*"

	private RCapsule			cap;

	/**
	 * resetAll returns early while this is true, so installing the startup project does not reset
	 * the build areas.
	 */
	private boolean				initializing = true;	// true until initialize() has finished
	private boolean 			appDirty = false;		// are capsules used or modified?
	/**
	 * Feeds dirtyTitle and decides whether secondChanceSave asks to save.
	 */
	private BooleanProperty 	fileDirty = new SimpleBooleanProperty(false);
	/**
	 * Raw until setAppDirty first updates the build label, then Stale or Fresh.
	 */
	private PropX.PStatus		pStatus = PropX.PStatus.Raw;

	// for attached RAMP
	private RampController		rampMain;
	/**
	 * Controller of the configuration window; replaced on each fresh open in handleConfigureRamp.
	 */
	private RampConfigController configure;

	/**
	 * Taken from the project's saved version in installProject.
	 */
	private String				projectVersion;		// local
	// for documentation
	private HTMLEdit			docNode;
	/**
	 * Null until handleDoc opens the documentation window; uninstallProject resets it so the next
	 * open calls docNode.init with the new project's doc property.
	 */
	private Stage				docStage;
	// for edit equations
	private Stage 				eDialogStage;
	private EqViewerController 	econtroller;
	/**
	 * Created once and reused for every later docStage.
	 */
	private Scene 				docScene;
	// for CSV selection
	private Stage 				csvStage = null;
	/**
	 * Controller of the CSV selection window, reloaded each time handleCSVSettings builds a new
	 * window.
	 */
	private CSVSelectController	csvSelect;
	// for CUT/COPY/PASTE
	private XClipboard			clipboard = new XClipboard();
	// for UNDO
	private UEManager			ueManager;
	// Connectors
	private ObjectProperty<ArrowProto> arrowProto = new SimpleObjectProperty<>(ArrowProto.Auto);
	/**
	 * Only written through setDidCutDeletePaste.
	 */
	private boolean					didCutDeletePaste = false;
	// IPC
	private final BooleanProperty ipcEnabled = new SimpleBooleanProperty(false);
	/**
	 * Created lazily, by the IPC id field's action or by installProject for an IPC project.
	 */
	private IPCPanel ipcPanel = null;
	private IPCPanel.BaseIPC ipc = null;
	/**
	 * Read from the ipcToken system property at the end of initialize; null when the property is
	 * absent.
	 */
	private String	ipcToken=null;

	// for Attachments
	private AttProps attProps;							// the Attachment Properties class
	/**
	 * Set through setAttachment; the save handlers forward to it when non-null, and
	 * uninstallProject clears it.
	 */
	private Attachment attachment=null;					// the current Attachment

	// for keeping blobs
	private final ArrayList<Object> blobs = new ArrayList<>();

	// keeps the title's extension and attachment note in step with the project type
	private ChangeListener<Project.PType> extListener = (observable, oldValue, newValue) -> {
		projectExt.set(newValue.getExt());
		saveAsXMLItem.setDisable(newValue == Project.PType.SimpleXML);
		// The note names the jar only when jarFile is non-empty: jarFile "m.jar" with time T gives
		// " (contains Attachment from m.jar T)", an empty jarFile gives " (contains Attachment)",
		// and any other type gives "". The listener reads the project field, so it is registered
		// in installProject and removed in uninstallProject.
		projectAug.set(project.pType.get() == Project.PType.Augmented ? " (contains Attachment"+
				((project.jarFile != null && !project.jarFile.isEmpty())?String.format(" from %s %s)", project.jarFile, project.jarTime):")")
				: "");
	};

	/**
	 * Runs before start, so Version is already set when build puts it into the title.
	 */
	@Override
	public void init() {
		// do this early, to make sure it happens
		Common.init();
		Version = Common.getVersion();
	}

	/**
	 * Called by the FXMLLoader during build, after the controls are injected. The managers are
	 * created before the startup project is loaded because installProject uses them, and
	 * initializing is only cleared after that load.
	 */
	@FXML
	public void initialize() {

		// Two dividers split the window into three regions at 5% and 85% of its width.
		splitPane.setDividerPositions(0.05, 0.85);

		timeField.setEditable(false);
		timeField.setMaximumFractionDigits(5);
		dtField.setMaximumFractionDigits(5);
		
		// Watch display and tooltips follow their checkboxes on every change.
		watchBox.selectedProperty().addListener( (observable, oldValue, newValue) -> {
			if (newValue) {
				runManager.showWatch();
			} else {
				runManager.clearWatch();
			}
		});
		toolTipBox.selectedProperty().addListener( (observable, oldValue, newValue) -> {
			if (newValue) {
				runManager.showToolTip();
			} else {
				runManager.clearToolTip();
			}
		});


		// While RunManager.HaltFlag is set, the button's selection changes without its text
		// switching between Run and Stop.
		runBut.selectedProperty().addListener( (observable, oldValue, newValue) -> {
			if (!RunManager.HaltFlag)
				runBut.setText(newValue ? "Stop" : "Run");
		});

		// The refreshable skin is what installProject and handleDeleteCapsule cast to in order to
		// force the list to redraw.
		capsuleList.setSkin(new Tools.RefreshableSkin<>(capsuleList));

		tiManager = new TextInsertManager();

		// BuildManager is created first because RunManager takes it as its last argument.
		buildManager = new BuildManager(this, buildArea, runBox, runBut, stepBut, resetBut, buildBut, clearBut, buildLab, fullRebuildBox);
		runManager = new RunManager(this,  timeField, runField, runBut, stepBut, resetBut, methodBox, seedField,dtField, speedSlider, restartRNGBox, buildManager);

		propManager = new PropManager(this, propPane, propTypeLabel, propNameField, propDescArea, propMain, rampBox, rampCheckBox, duoRampBox, initRampBox, nextRampBox);

		viewManager = new ViewManager(this, editPane);
		consoleManager = new Console(this,  consolePane);
		recentsManager = new RecentsManager(this,  recents);
		ueManager = new UEManager(this);
		ueManager.setMenuItems(undoMenuItem, redoMenuItem);

		// The RAMP button becomes usable only after a successful build.
		rampBut.disableProperty().bind(buildManager.successProp().not());

		// IPC
		portBox.visibleProperty().bind(ipcItem.selectedProperty());
		showIPCItem.disableProperty().bind(ipcItem.selectedProperty().not());

		// components
		try {
			// Any failure while collecting palettes is printed and startup continues; if it
			// happens before the PaletteManager is built, paletteManager stays null.
			Collection<PaletteSet> paletteSets = pluginManager.getPaletteSets(PluginBase);
			paletteManager = new PaletteManager(this, treeView, viewManager);
			for (PaletteSet pset : paletteSets) {
				paletteManager.addPalette(pset);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		methodBox.valueProperty().addListener( (observable, oldValue, newValue) -> {
			// Discrete integration uses a fixed step: dt is forced to 1.0 and locked, and any
			// other method unlocks the field.
			if (newValue == Integrator.Method.Discrete) {
				dtField.setValue(1.0);
				dtField.setDisable(true);
			} else {
				dtField.setDisable(false);
			}
		});

		fileDirty.addListener((observable, oldValue, newValue) -> {
			// make sure we're sync'ed to JavaFX thread
			new Tools.Synch(() -> dirtyTitle.set(newValue ? "*" : "")).schedule();
		});

		// The rename itself travels through the bidirectional binding set in setCapsule; this only
		// redraws the list so the new name shows.
		capsuleField.setOnKeyPressed(event -> {
			// rename the capsule
			capsuleList.refresh();
		});

		// set up callback used to check drops in the capsule list
		capsuleList.setCellFactory(view -> new DragCell<>(capsuleList, this::capCheck));


		// Clicking a capsule makes it the current one and draws it; a click with nothing selected
		// does nothing.
		capsuleList.setOnMouseClicked( event -> {
			Capsule item = capsuleList.getSelectionModel().getSelectedItem();
			if (item == null) return;

			event.consume();
			viewCapsule(item);
		});
		// Releases are consumed so they do not reach parent handlers.
		capsuleList.setOnMouseReleased( event -> {
			     event.consume();
		});


		// open the project file given at startup, if any
		// With no startup file a blank project is made. If the file fails to load, fileDirty is
		// cleared first so newProject does not ask to save the damaged project.
		if (getProjectFile() == null) {
			newProject();
		} else if (!reloadProject()) {
			fileDirty.set(false);
			newProject();
		}

		// initialize the RecentProjects menu
		recentsManager.initMenu();

		// From here on resetAll takes effect.
		initializing = false;


		// create the HTMLEdit object that we'll use
		docNode = new HTMLEdit("Documentation");
		docNode.addEventFilter(KeyEvent.KEY_TYPED, event -> setAppDirty(true));

		// disable the opsManager if no Opt instances
		ramEditorMenuItem.disableProperty().bind(buildManager.getCurrentCapsuleProperty().isNull().or(buildManager.opsTot.isEqualTo(0)));

		// apply the IPC id when it is entered
		ipcIdField.setOnAction(event -> {
			// Enter in the id field creates the IPC panel on first use and otherwise renames it.
			if (ipcPanel==null)
				ipcPanel = new IPCPanel(ipcIdField.getText());
			else ipcPanel.setId(ipcIdField.getText());
		});
		// handle the IPC token
		ipcToken = System.getProperty("ipcToken", null);

	}

	/**
	 * Makes the capsule current, draws it, re-pings its arrows in Auto arrow mode, and selects it
	 * in the list; if the project does not contain it (index -1), the list selection is left as it
	 * was.
	 */
	public void viewCapsule(Capsule capsule) {
		setCapsule(capsule);
		this.capsule.addToCanvas(this);
		// touch all arrows if in Auto Mode
		if (arrowProto.get() == ArrowProto.Auto)
			IdentityManager.pingMyArrows(capsule);
		int idx = project.capsuleList().indexOf(capsule);
		if (idx!=-1)
			capsuleList.getSelectionModel().clearAndSelect(idx);

	}

	// everything required to create a new project
	private void newProject() {
		// check for dirty, as we did in handleNew
		if (!secondChanceSave("New Project"))
			return;
		methodBox.setValue(Integrator.Method.Discrete);
		viewManager.newProject();
		fileManager.newProject();
		clipboard = new XClipboard();
		Project newProject = new Project();
		// very important - every project must have its mainApp set!
		newProject.setMainApp(this);
		newProject.addCapsule(new Capsule());

		installProject(newProject);
		removeProjectFile();	// after putting the new project in place

	}

	/**
	 * This method creates a new project and loads it from the
	 * given XML string.
	 * @param projectString The XML String representing the new project.
	 */
	public void newProject(String projectString) {
		// check for dirty, as we did in handleNew
		if (!secondChanceSave("new Project"))
			return;
		methodBox.setValue(Integrator.Method.Discrete);
		viewManager.newProject();
		fileManager.newProject();
		clipboard = new XClipboard();
		Project newProject = fileManager.loadProjectFromString(projectString);
		// a project loaded from a string is a simple XML project
		newProject.pType.set(Project.PType.SimpleXML);
		// very important - every project must have its mainApp set!
		newProject.setMainApp(this);

		installProject(newProject);
		// The result of installProject is not checked here; the project is marked dirty even if
		// installation failed.
		fileDirty.set(true);
		// set the project name as if Save As was executed
		String filename = String.format("%s/%s.%s", System.getProperty("user.dir"),newProject.getName(), newProject.pType.get().ext);
			fileManager.setCurrentProject(filename);
		removeProjectFile();	// after putting the new project in place
	}

	/**
	 * Install the newly created project into the backend.
	 * The reverse is done by uninstallProject().
	 * @param newProject The project to install.
	 * @return false if exception in process, otherwise true.
	 */
	private boolean installProject(Project newProject) {
		try {
			// The previous project is torn down first so that its bindings and listeners are
			// released before new ones are made.
			if (project != null) {
				// cleanup the current project, if necessary
				uninstallProject();
			}
			runManager.installProject(newProject);
			perpetualItem.setSelected(newProject.isPerpetual());	// make sure menu item is set correctly
			ipcItem.setSelected(newProject.isIpc());
			// An existing panel is reused and only renamed when the id field is non-empty; a new
			// panel takes whatever text the field holds.
			if (newProject.isIpc()) {
				if (ipcPanel == null ) {
					ipcPanel = new IPCPanel(ipcIdField.getText());
				} else {
					String ipcId = ipcIdField.getText();
					if (!ipcId.isEmpty())
						ipcPanel.setId(ipcId);
				}
				ipc = ipcPanel.createIPC();
			}
			// From here on, ipcEnabled mirrors the menu item (through handleIPC), and the
			// project's ipc flag follows it by binding.
			ipcEnabled.set(newProject.isIpc());
			newProject.ipcProperty().bind(ipcEnabled);
			// A saved id replaces the field text only when it is non-empty; afterwards the
			// project's id follows the field.
			String ipcId = newProject.getIpcId();
			if (ipcId != null && !ipcId.isEmpty())
				ipcIdField.setText(ipcId);
			newProject.ipcIdProperty().bind(ipcIdField.textProperty());
			// usr1 defaults to the project name when it was never set.
			if (newProject.getUsr1() == null)
				newProject.setUsr1(newProject.getName());

			// A fresh OpsManager is made for each project; uninstallProject cleans up the old one.
			opsManager = new OpsManager(newProject, leftPane, ramEditorMenuItem, this);
			// extensions - but not undoable!
			extensionManager.loadExtension(newProject);

			// the version the project was saved with
			projectVersion = newProject.getSavedVersion();
			
			viewManager.newProject();		// clears the canvas

			// From this point getProject returns the new project.
			project = newProject;
			// add/check Attachment before bindings
			attachmentManager.loadAttachment(newProject);

			arrowProto.set(newProject.getArrowProto());

			// use the project file name as the project name, if there is one
			String filename;
			// A project opened from a file takes that file's name in place of its stored name.
			if ((filename = fileManager.getProjectFilename())!=null ) {
				newProject.setName(filename);
			}

			// The capsule must be current before setup and addToCanvas, which draw it.
			setCapsule(newProject.getMainCapsule());
			newProject.setup(this);
			capsule.addToCanvas(this);
			capsuleList.setItems(newProject.capsuleList());
			((Tools.RefreshableSkin<Capsule>)capsuleList.getSkin()).refresh();
			buildManager.newProject();
			capsuleList.refresh();
			// A bound JavaFX property throws if set, so the old binding is removed before the name
			// is copied and rebound.
			projectTitle.unbind();
			projectTitle.set(newProject.getName());
			projectTitle.bind(newProject.nameProperty());
			projectExt.set(newProject.pType.get().getExt());
			projectAug.set(newProject.pType.get() == Project.PType.Augmented ? " (contains Attachment"+
					((newProject.jarFile != null && !newProject.jarFile.isEmpty())?String.format(" from %s %s)", newProject.jarFile, newProject.jarTime):")")
					: "");

			viewAttachItem.setDisable(newProject.pType.get() != Project.PType.Augmented);
			// Later type changes update the title through extListener; the listener is removed in
			// uninstallProject.
			newProject.pType.addListener(extListener);
			// A project already typed SimpleXML gets no Save As XML item.
			saveAsXMLItem.setDisable(newProject.pType.get() == Project.PType.SimpleXML);


			// random number seed values
			seedField.setText(newProject.getSeed());
			// These bidirectional bindings to seed and RNG restart are undone in uninstallProject.
			seedField.textProperty().bindBidirectional(newProject.seedProperty());
			restartRNGBox.setSelected(newProject.isRestartRNG());
			restartRNGBox.selectedProperty().bindBidirectional(newProject.restartRNGProperty());

			newProject.arrowProtoProperty().bind(arrowProto);
			// Selects the toggle whose position equals the arrow mode's ordinal.
			arrowToggle.selectToggle(arrowToggle.getToggles().get(arrowProto.get().ordinal()));

			capsule.reColor(newProject.getInputColors());
			// Skipped during startup because initializing is still true.
			resetAll();
			SymbolManager.reInitAll();


			// Both dirty flags are cleared so a freshly installed project counts as saved.
			setAppDirty(false);		// we're up to date after a new project
			fileDirty.set(false);

		} catch (Throwable t) {
			t.printStackTrace();
			new Tools.Synch(() -> {
				Alert alert = new Alert(Alert.AlertType.ERROR);

				alert.setTitle("Error in Load");
				alert.setHeaderText("Cannot Load Project");
				alert.setContentText("This Project is damaged; please remove or load an alternate version.");
				alert.showAndWait();
			}).schedule();
			return false;
		}

		return true;
	}

	/**
	 * Uninstall everything installed in installProject().
	 * run when a new project is created or when a project is loaded.
	 */
	private void uninstallProject() {
		// reset the Opts
		CompileMutex.clear();

		attachment = null;
		viewAttachItem.setDisable(true);

		extensionManager.unloadExtension();
		attachmentManager.unloadAttachment();

		// cleanup the canvas
		capsule.cleancomp();
		buildManager.cleanup();
		ueManager.clear();
		capsuleList.setItems(null);
		// kill delayeds
		Delayer.clear();

		docNode.flush();
		docStage = null;

		// These undo the one-way bindings and the type listener added in installProject.
		project.arrowProtoProperty().unbind();
		project.pType.removeListener(extListener);
		project.ipcProperty().unbind();
		project.ipcIdProperty().unbind();
		project.portProperty().unbind();

		// The panel is killed and the IPC object dropped, but the panel reference is kept for
		// installProject to reuse.
		if (ipcPanel != null) {
			ipcPanel.kill();
			ipc = null;
		}

		runManager.uninstallProject(project);   // give RunManager a say in the uninstall
		// symbols
		SymbolManager.purge();
		IdentityManager.purge();

		// Without these unbinds, the seed field and RNG checkbox would keep editing the old
		// project.
		seedField.textProperty().unbindBidirectional(project.seedProperty());
		restartRNGBox.selectedProperty().unbindBidirectional(project.restartRNGProperty());
		// cleanup the opsManager/Ops
		opsManager.cleanup();

		project.uninstall();

		// An open RAMP window is hidden and dropped.
		if (rampMain !=null) {
			rampMain.hideWindow();
			rampMain = null;
		}

		// unbind the capsule name
		capsuleField.textProperty().unbindBidirectional(capsule.nameProperty());
		getCanvasManager().clear();
		// config manager
		if (configStage != null) {
			configStage.close();
			configStage = null;
		}
	}

	/**
	 * Drop check for the capsule list; every drop is allowed.
	 * @param orig The Capsules being dropped.
	 * @return always true
	 */
	private Boolean capCheck(List<Capsule> orig) {

		return true;
	}

	/**
	 * Before switching, the old capsule's name is unbound from capsuleField and the canvas
	 * cleared, so edits in the field cannot rename the previous capsule. newCapsule must be
	 * non-null, since its name property is bound right away.
	 */
	private void setCapsule(Capsule newCapsule) {
		if (this.capsule!=null) {
			// release the old capsule
			capsuleField.textProperty().unbindBidirectional(this.capsule.nameProperty());
			getCanvasManager().clear();
		}
		this.capsule = newCapsule;

		capsuleField.textProperty().bindBidirectional(this.capsule.nameProperty());
	}

	/**
	 * Reload the current project from its file.
	 * @return true if the reload was successful, false otherwise
	 */
	public boolean reloadProject() {
		if (rampMain!=null) {
			rampMain.closeWindow();
			rampMain = null;
		}
		if (configStage != null) {
			configStage.close();
			configStage = null;
		}

		String currentProject;
		if ((currentProject = fileManager.getCurrentProject())==null)
			currentProject = getProjectFile();
		// A new project never saved has no file to reload.
		if (currentProject == null)
			return false;

		File file = new File(currentProject);
		Project newProject;
		if ((newProject = fileManager.loadProjectFromFile(file))!=null) {
			System.getProperties().put("user.dir", file.getParent());
			return installProject(newProject);
		}
		return false;
	}

	/**
	 * Installs an opened project; falls back to a new project if that fails.
	 * @param newProject	The Project to be installed.
	 */
	@Override
	public void handleOpen(Project newProject) {
		if (newProject==null)	// file not found
			return;
		if (!installProject(newProject)) {
			fileDirty.set(false);
			newProject();
		}

	}
	/**
	 * Returns true when there is nothing to save. Otherwise Save saves the ops settings and the
	 * project and returns true, Continue returns true without saving, and Cancel or any other
	 * answer returns false so the caller stops.
	 */
	private boolean secondChanceSave(String title) {
		if (!fileDirty.get())
			return true;

		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle(title);
		alert.setHeaderText("Save Project?");

		// build buttons
		ButtonType save = new ButtonType("Save");
		ButtonType cont = new ButtonType("Continue");
		ButtonType cancel = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);

		// remove standard buttons, add optional ones
		alert.getButtonTypes().setAll(save, cont, cancel);
		Optional<ButtonType> answer = alert.showAndWait();

		// cancel just does nothing
		if (answer.isPresent() && answer.get() != ButtonType.CANCEL) {

			if (answer.get() == save) {
				// save, then cont
				docNode.flush();
				if (opsManager !=null)
					opsManager.handleSave(false);
				fileManager.handleSaveProject();
				return true;
			}
			if (answer.get() == cont) {
				return true;
			}
		}
		return false;

	}

	// find index in capsuleList
	@Override
	public int peckingOrder(Capsule capsule) {
		return project.capsuleList().indexOf(capsule);
	}

	public void setDidCutDeletePaste(boolean didCutDeletePaste) {
		this.didCutDeletePaste = didCutDeletePaste;
	}

	//////   EVENT HANDLERS   ////////
	@FXML
	private void handleNew() {
		newProject();
	}

	@FXML
	private void handleOpen() {
		// Only the file chooser result reaches handleOpen(Project), and only after the save prompt
		// allows it.
		if (!secondChanceSave("Open Project"))
			return;
		handleOpen(fileManager.handleOpenProject());
	}

	@FXML
	private void handleQuit(Event event) {
		// For a window close request, consuming the event keeps the window open when the user
		// cancels. Otherwise the RAMP window and IPC panel are closed before the JVM exits.
		if (!secondChanceSave("Exit")) {
			event.consume();
			return;
		}
		// close the RAMP window, if open
		if (rampMain != null)
			rampMain.closeWindow();
		if(ipcPanel != null)
			ipcPanel.close();
		System.exit(0);
	}

	@FXML
	private void handleExport() {
		attachmentManager.handleExport();
	}

	@FXML
	private void handleRetrieve() {
		attachmentManager.handleRetrieve();
	}

	@FXML
	private void handleAttachment() {
		attachmentManager.handleAttachment();
	}

	@FXML
	private void handleExtension() {
		extensionManager.handleExtension();
	}

	@FXML
	private void handleAbout() {
		new AboutController().show();
	}

	@FXML
	private void handleReload() {
		// reload the last saved project
		reloadProject();
	}

	@Override
	@FXML
	public void handleSave() {
		// Flushing the documentation editor first puts its text into the project before the file
		// is written.
		docNode.flush();		// do this early
		if (opsManager !=null)
			opsManager.handleSave(false);
		fileManager.handleSaveProject();
		//    save the attachment, if necessary
		if (attachment != null)
			attachment.handleSave();
	}

	/**
	 * The project becomes a simple XML one, written as <name>.xml beside its file, or in the
	 * working folder when it has none.
	 */
	@FXML
	private void handleSaveAsXML() {
		project.pType.set(Project.PType.SimpleXML);
		File dir = fileManager.getCurrentProject() != null ? new File(fileManager.getCurrentProject()).getAbsoluteFile().getParentFile() : new File(System.getProperty("user.dir"));
		fileManager.setCurrentProject(new File(dir, project.getName() + "." + project.pType.get().getExt()).getPath());
		handleSave();
	}

	@FXML
	private void handleSaveAs() {
		docNode.flush();		// do this early
		if (opsManager !=null)
			opsManager.handleSave(false);
		fileManager.handleSaveAsProject();
		// save the attachment, if necessary
		if (attachment != null)
			attachment.handleSaveAs();

	}
	/**
	 * Only an OK answer continues. reId runs before saving so the saved file carries a new project
	 * identity, which is what leaves the older RAM settings with the old project.
	 */
	@FXML
	private void handleSaveAsNew() {
		// warn the user about the dangers
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("Save As New Project");
		alert.setHeaderText("Saving as New Project Makes Previously\nSaved RAM Settings Unavailable");
		alert.setContentText("Saved RAM Settings will still be available to the old project.");

		Optional<ButtonType> answer = alert.showAndWait();
		if (answer.isPresent() && answer.get() != ButtonType.CANCEL) {

			if (answer.get() == ButtonType.OK) {
				// go ahead and save
				docNode.flush();		// do this early
				project.reId();			// first generate new ID
				if (opsManager !=null)
					opsManager.handleSave(false);
				fileManager.handleSaveAsProject();
				// save the attachment, if necessary
				if (attachment != null)
					attachment.handleSaveAsNew();
			}
		}
	}

	@FXML
	private void handleCut() {
		viewManager.cut();
	}
	@FXML
	private void handleCopy() {
		viewManager.copy();
	}
	@FXML 
	private void handlePaste() {
		viewManager.paste();
	}
	@FXML
	private void handleDelete() {
		viewManager.deleteSelected();
	}

	@FXML
	private void handleSelectAll() {
		viewManager.handleSelectAll();
	}

	@FXML
	private void handleBuild() {
		// The ops are cleaned up before a full build starting from the main capsule.
		if (opsManager != null) {
			opsManager.cleanup();
		}
	    buildManager.buildAll(project.getMainCapsule());
	}

	@FXML
	private void handleClear() {
		buildManager.clear();
	}

	@FXML
	private void handleConsoleReset() {
		consoleManager.reset();
	}

	@FXML
	private void handleConsoleClear() {
		consoleManager.clear();
	}

	@FXML
	private void handleStep() {
		runManager.handleStep();
	}

	@FXML
	private void handleRun() {
		runManager.handleRun();
	}

	@FXML
	private void handleArrowProto(Event event) {
		// The selected toggle's index chooses the mode: index 0 gives Auto and index 1 gives
		// Manual. Switching to Auto re-pings the arrows in every capsule.
		arrowProto.set(ArrowProto.values()[arrowToggle.getToggles().indexOf(arrowToggle.getSelectedToggle())]);
		if (arrowProto.get() == ArrowProto.Auto) {
			IdentityManager.pingAllArrows(project.capsuleList());
		}
	}
	@FXML
	private void handleIPC() {
		// The project's ipc flag is bound to ipcEnabled, so this also updates the project.
		ipcEnabled.set(ipcItem.isSelected());
	}
	@FXML
	private void handleShowIPC() {
		ipcPanel.show();
	}
	@FXML
	private void handlePerpetual() {
		runManager.setPerpetual(perpetualItem.isSelected());
	}
	@FXML
	private void handleViewAttachment() {
		attachmentManager.viewAttachment();
	}

	@FXML
	private void handleConfigureRamp() {
		// open the Configure Scene

		if (configStage != null) {
			configStage.toFront();
			return;
		}

		FXMLLoader loader = new FXMLLoader();
		try {
			loader.setLocation(ClassLoader.getSystemClassLoader().getResource("ralranix/configure/Configure.fxml"));
			loader.load();
			configure = loader.getController();
			configure.init(this, project);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// initialize the Scene
		Scene scene = new Scene(configure.getRoot());
		configStage = new Stage();

		configStage.setOnShowing((event) -> configure.onShowing());
		configStage.setOnCloseRequest((event) -> {
			configure.onClose();
			configStage = null;
		});

		configStage.setResizable(false);
		configStage.setWidth(configure.getRoot().getPrefWidth());
		configStage.setHeight(configure.getRoot().getPrefHeight()+20);	// kluge for title bar
		configStage.setScene(scene);
		configStage.show();
		configStage.toFront();

	}
	///////////
	// CAPSULE EVENTS

	@FXML
	private void handleAddCapsule() {
		// The capsule list shows project.capsuleList(), so the new capsule appears there.
		Capsule newCap = new Capsule();
		project.addCapsule(newCap);
		setAppDirty(true);
	}

	/**
	 * The main capsule cannot be deleted. Any other selected capsule is deleted after an OK
	 * confirmation, removed from the list, and the main capsule becomes the one shown.
	 */
	@FXML
	private void handleDeleteCapsule() {
		// get the selected Capsule
		Capsule cap = capsuleList.getSelectionModel().getSelectedItem();
		if (cap == null) {
			return;

		}
		// can't delete the main Capsule
		if (cap == project.getMainCapsule()) {
			// alert about deleting top-level capsule
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("Delete Capsule");
			alert.setHeaderText("You Cannot Delete the Top-Level Capsule");
			alert.setContentText("Select a different top-level capsule and then try again.");
			alert.showAndWait();
			return;
		}

		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("Delete Capsule");
		alert.setHeaderText("Really Delete Capsule?");
		alert.setContentText("Cannot be undone");
		Optional<ButtonType> answer = alert.showAndWait();
		if (answer.isPresent() && answer.get() != ButtonType.CANCEL) {

			if (answer.get() == ButtonType.OK) {
				project.delete(cap, this);
				// finish deleting components
				capsuleList.getItems().remove(cap);
				setCapsule(project.getMainCapsule());

					capsule.addToCanvas(this);
					((Tools.RefreshableSkin<Capsule>)capsuleList.getSkin()).refresh();
					capsuleList.refresh();}
			// else ignore
		}
	}

	@FXML
	private void handleCapsuleName() {
		// note that the capsuleName field is bound bidirectionally to
		//   current capsule's name property
		capsuleList.setSkin(new Tools.RefreshableSkin<>(capsuleList));
		capsuleList.refresh();
	}

	/////////////////////////////////
	// DOCUMENTATION EVENTS

	@FXML
	private void handleDoc () {
		// The window is built once per project, because uninstallProject resets docStage. The
		// scene is created only once and reused for later projects.
		if (docStage==null) {			// docScene is kept after the first run through
			docNode.init(project.docProperty());
			if (docScene==null) {
				docScene = new Scene(docNode);
			}
			docStage = new Stage();
			docStage.setScene(docScene);
		}
		docStage.show();
	}

	@FXML
	private void handleHelp(Event event) {
		// A browser failure is printed and otherwise ignored.
		try {
			Desktop.getDesktop().browse(URI.create(userGuideURL));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@FXML
	private void handleEditInputColors() throws Exception {
		new InputPalette(this, project.getInputColors());
	}

	public void reColor(List<String> colors) {
		capsule.reColor(colors);
		// Recoloring marks the application dirty, which also dirties the file.
		setAppDirty(true);		// this dirties the project file
	}
	/////////////////////////////////
	// EDIT EQUATIONS EVENTS

	@FXML
	private void handleEditEquations() {

		// open the EqViewer Scene
		if ( eDialogStage == null) {
			try {
				FXMLLoader loader = new FXMLLoader();
				loader.setLocation(MainApp.class.getResource("project/design/util/EqViewer.fxml"));
				BorderPane pane = loader.load();
				eDialogStage = new Stage();
				eDialogStage.setTitle("Edit Equations");
				eDialogStage.initModality(Modality.WINDOW_MODAL);
				eDialogStage.initOwner(getPrimaryStage());

				 econtroller = loader.getController();

				 Scene threadScene = new Scene(pane);
				 eDialogStage.setScene(threadScene);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		econtroller.initData(this, eDialogStage);

		if (!eDialogStage.isShowing())
			eDialogStage.showAndWait();
	}

	/////////////////////////
	// RUN EVENTS

	@FXML
	private void handleInitRAMP() {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("Initialize RAMP");
		alert.setHeaderText("Really Initialize RAMP?");
		alert.setContentText("Initializing the RAMP will delete all RAMs, scripts, etc.\nThis action cannot be undone.\nDo you want to proceed?");
		Optional<ButtonType> answer = alert.showAndWait();
		if (answer.isPresent() && answer.get() != ButtonType.CANCEL) {

			// Only an OK answer reinitializes the RAMP, and an information alert confirms it.
			if (answer.get() == ButtonType.OK) {
				project.reInitRamp();
				// put up an alert
				Alert answered = new Alert(Alert.AlertType.INFORMATION);
				answered.setTitle("Initialize RAMP");
				answered.setHeaderText("RAMP has been initialized");
				answered.showAndWait();
			}
		}
	}
	// Ramp Editor stuff
	@FXML
	private void handleOpenRAMEditor() {
		// Checking the item opens the editor for the build manager's current capsule and does
		// nothing when none has been built; unchecking it cleans up the ops so the next open
		// rescans.
		if (ramEditorMenuItem.isSelected()) {
			try {
				if (buildManager.currentCapsule()==null) {
					return;
				}
			    if (opsManager!=null) {
					opsManager.initOps(buildManager.currentCapsule());
					opsManager.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else  {
			if (opsManager != null) {
				// cleanup for reopen/new scan
				opsManager.cleanup();
			}
		}
	}

	@FXML
	private void handleNLProject() {
		new NLProject(this);
	}

	public CanvasManager getCanvasManager() { return viewManager.getCanvasManager(); }
	public ViewManager getViewManager() { return viewManager; }

	public PropManager getPropManager()	{ return propManager; }
	@Override
	public RunManager getRunManager() { return runManager; }

	@Override
	public TextInsertManager getTiManager() { return tiManager; }

	@Override
	public Project getProject() { return project;
	}
	public Capsule getCapsule() { return capsule; }
	@Override
	public Window getPrimaryStage() {
		return primaryStage;
	}

	public PaletteManager getPaletteManager() {
		return paletteManager;
	}
	public PluginManager getPluginManager() { return pluginManager; }
	@Override
	public RecentsManager getRecentsManager() { return recentsManager; }
	@Override
	public FileManager getFileManager() { return fileManager; }
	@Override
	public BuildManager getBuildManager() { return buildManager; }

	@Override
	public Attachment getAttachment() {
		return attachment;
	}
	@Override
	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
		viewAttachItem.setDisable(false);
	}

	@Override
	public IPCPanel getIpcPanel() {
		return ipcPanel;
	}

	@Override
	public void setIpcPanel(IPCPanel ipcPanel) {
		this.ipcPanel = ipcPanel;
	}

	@Override
	public String getIpcId() { return ipcIdField.getText(); }

	@Override
	public void setIpcId(String ipcId) {
		// The id goes to the field, to any open RAMP window, and, through Tools.Synch, to the IPC
		// panel on the JavaFX thread.
		ipcIdField.setText(ipcId);
		if (rampMain != null)
			rampMain.setIpcId(ipcId);
		new Tools.Synch(() -> {
			ipcPanel.setId(ipcId);
		}).schedule();
	}

	@Override
	public String getIpcToken() {
		return ipcToken;
	}

	@Override
	public void clearCompAreas() {
		// Both areas are cleared together on the JavaFX thread.
		new Tools.Synch(() -> {
			buildManager.clear();
			propManager.clearCompAreas();
		}).schedule();
	}

	// encapsulated versions of the undo/redo management methods
	public UEManager getUEManager() { return ueManager; }

	public void postEdit(EditEvent editEvent) { ueManager.postEdit(editEvent); }
	public void postEdit(EditEvent editEvent, boolean propagateToCapsule) {
		ueManager.postEdit(editEvent, propagateToCapsule); }
	public void postEdit(Collection<EditEvent> editList) { ueManager.postEdit(editList); }
	public void postEdit(Collection<EditEvent> editList, boolean propagateToCapsule) {
		ueManager.postEdit(editList, propagateToCapsule); }
	@Override
	public ExtensionManager getExtensionManager() { return extensionManager; }

	@Override
	public AttachmentManager getAttachmentManager() { return attachmentManager; }
	@Override
	public ConnectorManager getConnectorManager() { return getCanvasManager().connectorManager; }
	public Console getConsoleManager() { return consoleManager; }

	public ComboBox<Integrator.Method> getMethodBox() {
		return methodBox;
	}
	public NumberField getDtField() {
		return dtField;
	}
	@Override
	public boolean isWatchOn() { return watchBox.isSelected(); }
	public boolean isToolTipOn() { return toolTipBox.isSelected(); }

	/**
	 * @return the attachment properties
	 */
	@Override
	public AttProps getAttProps() {
		return attProps;
	}

	/**
	 * @param A the AttProps to set
	 */
	@Override
	public void setAttProps(AttProps A) {
		attProps = A;
	}

	@Override
	public void setProjectExt(String ext) {
		projectExt.set(ext);
	}

	/// utilities used elsewhere
	public boolean notUnique(String name, Capsule capsule, boolean allowOne) {
		int total=0;
		for (Component comp : capsule.getComponents()) {
			if (comp.getName().equals(name))
				total+=1;
		}
		return total > (allowOne ? 1 : 0);
	}
	public static void saveAll() {/** NOOP **/}

	public static boolean isStudio() { return StudioMain.isStudio; }
	public CanvasManager getCanvas() {
		return viewManager.getCanvasManager();
	}
	public Component nameToComp(Capsule capsule, String name) {
		return capsule.getComponent(name);
	}

	public PropX.PStatus pStatus() {
		return pStatus;
	}

	@Override
	public ArrowProto getArrowProto() { return arrowProto.get(); }

	@Override
	public void reLayout() {
		getCanvas().reLayout();
	}
	@Override
	public RampController getRampMain() { return rampMain; }
	@Override
	public void clearRampMain() { rampMain = null; }

	@Override
	public void doFullRebuild() {
		buildManager.nextRebuildIsFull();
	}

	public void synchSliders () { capsule.synchSliders(); }

	/**
	 * The list keeps the blobs reachable for as long as this object lives.
	 */
	public void addBlob(Object blob) {
		blobs.add(blob);
	}

	@Override
	public void setAttachLoader(URLClassLoader client) {
		attachLoader = client;
	}
	@Override
	public URLClassLoader getAttachLoader() { return attachLoader; }

	@Override
	public String getVersion() {
		return Version;
	}

	@Override
	public void showStage() {
		primaryStage.show();
	}

	public TextField getSeedField() { return seedField; }
	@Override
	public NumberField getRunField() { return runField; }

	public ArrayList<RampSettings.Binding<?>> getParamBindings() {
		// Returns null while no capsule is current.
		if (capsule != null) {
			return buildManager.currentCapsule().getParamBindings();
		}
		return null;
	}
	public XClipboard getClipboard() {
		return clipboard;
	}

	@Override
	public IPC getMainIPC() { return ipc; }

	@Override
	public void start(Stage primaryStage) throws Exception {

		// build wires the window and show displays it; both run on the JavaFX thread.
		build(primaryStage);
		show();
	}

	/**
	 * Build and connect the GUI to this object.
	 * @param primaryStage The JavaFX stage on which to put the GUI.
	 * @throws Exception
	 */
	public void build(Stage primaryStage) throws Exception {
		if (!Common.checkForToken("NMBDesigner"))
			System.exit(1);
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("resources/Main.fxml"));
		loader.setController(this);
		mainPane = loader.load();
		titleBinding = new SimpleStringProperty("NMB Designer Version " + Version + " - ");
		titleBinding = titleBinding.concat(projectTitle).concat(".").concat(projectExt).concat(dirtyTitle).concat(projectAug);

		this.primaryStage = primaryStage;
		// The text is set once and then bound, so it keeps following the concatenated properties.
		primaryStage.setTitle(titleBinding.toString());
		primaryStage.titleProperty().bind(titleBinding);
		Scene scene = new Scene(mainPane);
		scene.getStylesheets().add(getClass().getResource("resources/application_white.css").toExternalForm());
		scene.getStylesheets().add(getClass().getResource("resources/border.css").toExternalForm());
		primaryStage.setScene(scene);
		primaryStage.setWidth(WD);
		primaryStage.setHeight(HT);
		primaryStage.setOnCloseRequest( event -> handleQuit(event));
	}

	/**
	 * Shows the current Stage.
	 */
	public void show() {
		primaryStage.show();

	}

	//Enumerations
	public enum					ArrowProto {Auto, Manual}

	// for CSV callback
	@Override
	public List<RampInfo.CSVSpec> getCSVSpecs() {
		return getProject().getRampInfo().csvSpecs;
	}
	@Override
	public String getCSVDir() {
		return getProject().getRampInfo().getCsvDir();
	}

	@Override
	public int getSamplingInterval() {
		return getProject().getRampInfo().getSamplingInterval();
	}

	/**
	 * Only the first spec whose component name equals name is changed; when none matches, nothing
	 * happens.
	 */
	@Override
	public void csvEnable(String name, boolean on) {

		for ( RampInfo.CSVSpec spec : project.getRampInfo().csvSpecs) {
			if (spec.getComp().equals(name)) {
				spec.setSelected(on);
				return;
			}
		}

	}

	/**
	 * Does nothing during startup; afterwards it clears the build and property areas and resets
	 * every build.
	 */
	public void resetAll() {
		if (initializing)
			return;

		clearCompAreas();

		buildManager.resetAll();
	}

	public void setMainCapsule(Capsule capsule) { project.setMainCapsule(capsule); }

	@FXML
	private void launchRamp() {
		// RAMP needs a built capsule. An open RAMP window is closed before a new controller is
		// made.
		if (buildManager.currentCapsule() == null) {
			Alert alert = new Alert(Alert.AlertType.ERROR);

			alert.setTitle("Error in Launch");
			alert.setHeaderText("Cannot Launch RAMP");
			alert.setContentText("You must first build thid project before launching RAMP.");
			alert.showAndWait();
			return;
		}

		if (rampMain !=null)
			rampMain.closeWindow();
		BBCode.init();
		rampMain = new RampController(8585);
		// do the build here
		BuildManager.rampBuildFlag = true;
		RCapsule cap = buildManager.buildOne(capsule);
		BuildManager.rampBuildFlag = false;
		if (cap == null)	// build exception
			return;
		// clean up Opts
		if (opsManager != null) {
			opsManager.cleanup();
		}

		rampMain.init(this, project.getName(), project.getProjectID(), capsule, cap);

	}

	@FXML
	private void handleCSVSettings() {

		// An open window is only brought forward. Hiding it resets csvStage, so the next call
		// reloads the FXML and builds a new window.
		if (csvStage != null && csvStage.isShowing()) {
			csvStage.toFront();
			return;
		}

		FXMLLoader loader = new FXMLLoader();
		try {
			loader.setLocation(ClassLoader.getSystemClassLoader().getResource("ralranix/csv/CSVSelect.fxml"));
			loader.load();
			csvSelect = loader.getController();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// initialize the Scene
		Scene scene = new Scene(csvSelect.getRoot());
		csvStage = new Stage();

		csvStage.setResizable(false);
		csvStage.setOnHiding((event) -> {
			csvStage = null;
		});

		csvStage.setWidth(csvSelect.getRoot().getPrefWidth());
		csvStage.setHeight(csvSelect.getRoot().getPrefHeight()+20);	// kluge for title bar
		csvStage.setScene(scene);
		// The window edits the project's CSV specs, sampling interval and CSV folder through the
		// properties passed here.
		csvSelect.init(project.getRampInfo().csvSpecs, project.getRampInfo().samplingIntervalProperty(), project.getRampInfo().csvDirProperty(), csvStage);
		csvStage.show();
		csvStage.toFront();


	}
	// utility for CheckBox
	@Override
	public boolean isAutoSave() { return autoSaveItem.isSelected(); }
	public boolean isIPC() { return ipcItem.isSelected(); }
	@Override
	public void setAutoSave(boolean autoSave) { autoSaveItem.setSelected(autoSave); }
	@FXML
	private void handleSaveCSV() { runManager.saveCSV(); }

	@Override
	public void clearDirty() {
		// Clears both the project's own dirty state and the file flag, which removes the "*" from
		// the title.
		project.clearDirty();
		fileDirty.set(false);
	}
	public boolean isAppDirty() { return appDirty; }	// is control dirty

	@Override
	public void setAppDirty(boolean appDirty) {
		this.appDirty = appDirty;
		// fileDirty only becomes true here: setAppDirty(false) leaves an already dirty file dirty,
		// and only clearDirty or an install clears it.
		fileDirty.set(appDirty || fileDirty.get());
		// update the Build/Construct box
		// avoid having to synch this every time
		if (appDirty && pStatus == PropX.PStatus.Raw)
			return;
		// synch on setting build label
		new Tools.Synch(() -> {
			if (appDirty) {
				buildLab.setStyle("-fx-text-fill: red;");
				buildLab.setText("Rebuild Required");
				pStatus = PropX.PStatus.Stale;
			} else {
				buildLab.setStyle("-fx-text-fill: black;");
				buildLab.setText("Simulation Build");
				pStatus = PropX.PStatus.Fresh;
			}
		}).schedule();
	}

	public static void main(String[] args) {
		// The same token check as in build runs before JavaFX is launched; on failure the process
		// exits with status 1.
		if (Common.checkForToken("NMBDesigner")) {
			launch(args);
		} else
			System.exit(1);
	}

}
