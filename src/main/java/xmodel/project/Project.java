/*
 * Holds the saved settings and capsules of one model project, mapped to XML through JAXB
 * annotations. Most values are kept in JavaFX properties so the UI can bind to them. The first
 * capsule in the list is treated as the main one. install or setup ties the project to an
 * application: with a MainApp, the integration method and time step are bound both ways to its
 * controls, and setup passes the app to every capsule. Seed and RNG restart settings live in the
 * nested RampInfo and are saved with it.
 */
package xmodel.project;

import common.BaseApp;

import java.io.File;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import xmodel.MainApp;
import xmodel.MainApp.ArrowProto;
import xmodel.project.rt.comp.Integrator.Method;
import xmodel.util.Tools;

import ralranix.data.RampInfo;

@XmlRootElement(name = "project")
public class Project {
	private StringProperty name = new SimpleStringProperty("Untitled");
	private StringProperty ext = new SimpleStringProperty("");
	private StringProperty att = new SimpleStringProperty("");
	private StringProperty ipcId = new SimpleStringProperty("");
	private DoubleProperty dt = new SimpleDoubleProperty(1.0);
	private ObjectProperty<Method> method = new SimpleObjectProperty<>(Method.Discrete);
	private StringProperty doc = new SimpleStringProperty("");
	private ObjectProperty<ArrowProto> arrowProto = new SimpleObjectProperty<>(ArrowProto.Auto);
	private BooleanProperty perpetual = new SimpleBooleanProperty(false);
	private BooleanProperty ipc = new SimpleBooleanProperty(false);
	private IntegerProperty port = new SimpleIntegerProperty();

	/**
	 * Holds the version read from a loaded file through setVersion, exposed by getSavedVersion.
	 * The written attribute comes from the running app instead.
	 */
	private String version;
	private String projectID = null;
	private String filePath = "";

	private String usr1 = null;
	/**
	 * The project type is not written to the XML and defaults to SimpleNMB.
	 */
	@XmlTransient
	public ObjectProperty<PType> pType = new SimpleObjectProperty<>(PType.SimpleNMB);

	@XmlElement(name = "jarFile")
	public String jarFile = "";
	@XmlTransient
	public String jarTime = "";
	@XmlTransient
	public File projectFile;

	/**
	 * Requires an installed app, because the written version attribute always comes from mainApp
	 * rather than the version field.
	 */
	@XmlAttribute(name = "version")
	private String getVersion() {
		return mainApp.getVersion();
	}

	public void setVersion(String s) {
		this.version = s;
	}

	@XmlAttribute(name = "user1")
	public String getUsr1() {
		return usr1;
	}

	public void setUsr1(String id) {
		this.usr1 = id;
	}

	/**
	 * Created lazily as name_randomID the first time it is read, so a project loaded without an id
	 * gets one at that point.
	 */
	@XmlAttribute(name = "projectID")
	public String getProjectID() {
		if (projectID == null) {
			projectID = String.format("%s_%s", name.get(), Tools.randomID());
		}
		return projectID;
	}

	private void setProjectID(String id) {
		this.projectID = id;
	}

	@XmlAttribute(name = "name")
	public String getName() {
		return name.get();
	}

	public void setName(String name) {
		this.name.set(name);
		// Swaps the name prefix but keeps everything from the last underscore on, so Untitled_x7
		// renamed to Pump becomes Pump_x7. Before the id exists nothing changes here, and the lazy
		// id later picks up the new name.
		if (projectID != null) {
			int i = projectID.lastIndexOf("_");
			setProjectID(name + projectID.substring(i));
		}
	}

	public StringProperty nameProperty() {
		return name;
	}

	@XmlAttribute(name = "ext")
	public String getExt() {
		return ext.get();
	}

	public void setExt(String ext) {
		this.ext.set(ext);
	}

	public StringProperty extProperty() {
		return ext;
	}

	@XmlAttribute(name = "att")
	public String getAtt() {
		return att.get();
	}

	public void setAtt(String att) {
		this.att.set(att);
	}

	public StringProperty attProperty() {
		return att;
	}

	@XmlAttribute(name = "ipcId")
	public String getIpcId() {
		return ipcId.get();
	}

	public void setIpcId(String ipcId) {
		this.ipcId.set(ipcId);
	}

	public StringProperty ipcIdProperty() {
		return ipcId;
	}

	@XmlAttribute(name = "dt")
	public Double getDt() {
		return dt.get();
	}

	public void setDt(Double dt) {
		this.dt.set(dt);
	}

	public DoubleProperty dtProperty() {
		return dt;
	}

	@XmlAttribute(name = "Method")
	public Method getMethod() {
		return method.get();
	}

	public void setMethod(Method m) {
		this.method.set(m);
	}

	public ObjectProperty<Method> methodProperty() {
		return method;
	}

	@XmlAttribute(name = "ArrowProto")
	public ArrowProto getArrowProto() {
		return arrowProto.get();
	}

	public void setArrowProto(ArrowProto p) {
		this.arrowProto.set(p);
	}

	public ObjectProperty<ArrowProto> arrowProtoProperty() {
		return arrowProto;
	}

	@XmlAttribute(name = "Perpetual")
	public Boolean isPerpetual() {
		return perpetual.get();
	}

	public void setPerpetual(Boolean b) {
		perpetual.set(b);
	}

	public BooleanProperty perpetualProperty() {
		return perpetual;
	}

	@XmlAttribute(name = "IPC")
	public Boolean isIpc() {
		return ipc.get();
	}

	public void setIpc(Boolean b) {
		ipc.set(b);
	}

	public BooleanProperty ipcProperty() {
		return ipc;
	}

	@XmlAttribute(name = "port")
	public Integer getPort() {
		return port.get();
	}

	public void setPort(Integer p) {
		port.set(p);
	}

	public IntegerProperty portProperty() {
		return port;
	}

	/**
	 * Marked transient because the value is saved inside the rampinfo element. These accessors
	 * only forward to rampInfo.
	 */
	@XmlTransient
	public String getSeed() {
		return rampInfo.getSeed();
	}

	public void setSeed(String s) {
		rampInfo.setSeed(s);
	}

	public StringProperty seedProperty() {
		return rampInfo.seedProperty();
	}

	@XmlTransient
	public Boolean isRestartRNG() {
		return rampInfo.isRestartRNG();
	}

	public void setRestartRNG(Boolean b) {
		rampInfo.setRestartRNG(b);
	}

	public BooleanProperty restartRNGProperty() {
		return rampInfo.restartRNGProperty();
	}

	@XmlElement(name = "doc")
	public String getDoc() {
		return doc.get();
	}

	public void setDoc(String s) {
		doc.set(s);
	}

	public StringProperty docProperty() {
		return doc;
	}

	/**
	 * Index 0 holds the main capsule, so getMainCapsule and setMainCapsule fail on an empty list.
	 */
	@XmlElement(name = "capsule")
	private ObservableList<Capsule> clist = FXCollections.observableArrayList();

	@XmlTransient
	public Capsule getMainCapsule() {
		return clist.get(0);
	}

	public void setMainCapsule(Capsule c) {
		clist.set(0, c);
	}

	public ObservableList<Capsule> capsuleList() {
		return clist;
	}

	public void setModelName(String newName) {
		setName(newName);

		// Automatically change the name of the main capsule
		// if it is still untitled
		Capsule mainCapsule = getMainCapsule();
		if (mainCapsule.getName().equals("Untitled")) {
			mainCapsule.setName(newName);
		}
	}

	/********************************* ramp info ********************************/
	@XmlElement(name = "rampinfo")
	private RampInfo rampInfo = new RampInfo();

	private BaseApp mainApp;

	/**
	 * The controls receive the project's values before binding, because bindBidirectional makes
	 * this property take the other side's value. In the other order, the project's loaded method
	 * and dt would be replaced by whatever the controls showed. An app that is not a MainApp is
	 * only stored.
	 */
	public void install(BaseApp mainApp) {
		this.mainApp = mainApp;
		if (!(mainApp instanceof MainApp)) {
			return;
		}

		((MainApp) mainApp).getMethodBox().setValue(method.get());
		method.bindBidirectional(((MainApp) mainApp).getMethodBox().valueProperty());

		((MainApp) mainApp).getDtField().setValue(dt.getValue());
		dt.bindBidirectional(((MainApp) mainApp).getDtField().valueProperty());
	}

	/**
	 * Undoes the bindings made by install. The casts require the installed app to be a MainApp.
	 */
	public void uninstall() {
		method.unbindBidirectional(((MainApp) mainApp).getMethodBox().valueProperty());
		dt.unbindBidirectional(((MainApp) mainApp).getDtField().valueProperty());
		doc.unbind();
	}

	/**
	 * Forwards to every capsule in list order, and afterMarshal mirrors it.
	 */
	public void beforeMarshal() {
		for (Capsule p : clist)
			p.beforeMarshall();
	}

	public void afterMarshal() {
		for (Capsule p : clist)
			p.afterMarshall();
	}

	/**
	 * With a MainApp, every capsule gets the app before any capsule's setup runs, so each setup
	 * can rely on the others already knowing it. Other apps go straight to each capsule's
	 * setup(mainApp).
	 */
	public void setup(BaseApp mainApp) {
		install(mainApp);
		if (!(mainApp instanceof MainApp)) {
			for (Capsule c : clist)
				c.setup(mainApp);
			return;
		}

		for (Capsule p : clist)
			p.setMainApp(mainApp);

		for (Capsule p : clist)
			p.setup();
	}

	/**
	 * A project with no capsules counts as clean.
	 */
	public boolean isDirty() {
		for (Capsule c : clist) {
			if (c.isDirty()) {
				return true;
			}
		}
		return false;
	}

	public void clearDirty() {
		for (Capsule c : clist)
			c.clearDirty();
	}

	/**
	 * The capsule is set up with whichever app is installed at the time, which is null before
	 * install, so that a change of its name marks the project changed.
	 */
	public void addCapsule(Capsule p) {
		p.setup(mainApp);
		clist.add(p);
	}

	public void removeCapsule(Capsule p) {
		clist.remove(p);
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Returns the first capsule whose name matches exactly, or null if none does.
	 */
	public Capsule getCapsule(String name) {
		for (Capsule c : clist)
			if (c.getName().equals(name))
				return c;
		return null;
	}

	/**
	 * Each other capsule first drops its chips referring to deleted, and only then is it removed from
	 * the list.
	 */
	public void delete(Capsule deleted, MainApp mainApp) {
		for (Capsule c : clist)
			if (c != deleted)
				c.removeChip(deleted, mainApp);
		clist.remove(deleted);
	}

	/**
	 * The getter is transient so JAXB maps only the field below, wrapped in an InputColors
	 * element, instead of mapping the list twice.
	 */
	@XmlTransient
	public ObservableList<String> getInputColors() {
		return inputColors;
	}

	@XmlElementWrapper(name = "InputColors")
	@XmlElement(name = "InputColor")
	private ObservableList<String> inputColors = FXCollections.observableArrayList();

	@XmlElement(name = "blob0")
	public String blob0 = null;

	@XmlElement(name = "blob1")
	public String blob1 = null;

	@XmlElement(name = "blob2")
	public String blob2 = null;

	@XmlElement(name = "blob3")
	public String blob3 = null;

	@XmlTransient
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String p) {
		this.filePath = p;
	}

	@XmlTransient
	public RampInfo getRampInfo() {
		return rampInfo;
	}

	public void setRampInfo(RampInfo p) {
		this.rampInfo = p;
	}

	@XmlTransient
	public String getSavedVersion() {
		return version;
	}

	public void setMainApp(MainApp mainApp) {
		this.install(mainApp);
	}

	/**
	 * Always makes a fresh random suffix, unlike getProjectID, which keeps an existing id.
	 */
	public void reId() {
		projectID = String.format("%s_%s", name.get(), Tools.randomID());
	}

	/**
	 * Carries over only the name, size and id from the old RampInfo and turns okToLoadSettings
	 * off. Seed and restart settings take whatever a new RampInfo holds. Properties fetched
	 * earlier through seedProperty or restartRNGProperty belong to the replaced object.
	 */
	public void reInitRamp() {
		RampInfo old = rampInfo;
		rampInfo = new RampInfo();
		rampInfo.projectName = old.projectName;
		rampInfo.width = old.width;
		rampInfo.height = old.height;
		rampInfo.projectID = old.projectID;
		rampInfo.okToLoadSettings = false;
	}

	/**
	 * Project file types with their extensions. SimpleNMB and Augmented share nms, so the
	 * extension alone does not tell them apart.
	 */
	public enum PType {
		SimpleXML("xml"),
		SimpleNMB("nms"),
		Augmented("nms");
		public String ext;

		private PType(String ext) {
			this.ext = ext;
		}

		public final String getExt() {
			return ext;
		}
	}
}
