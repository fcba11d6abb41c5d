/*
 * Design-time line chart component, read from and written to XML through JAXB annotations. It
 * keeps its display settings as JavaFX properties and holds a list of LinechartData series, each
 * naming a component with its dimension, legend, color and enabled flag. init connects the token's
 * BorderPane, with a compare box on top and a chart StackPane in the center, to a LinechartDriver
 * built from those properties. build makes a second driver and an RtLinechart over the series
 * list, and keeps the RtLinechart so the Clear button and the BBCode value supplier can reach it.
 * clone, duplicate and reTool copy or remap the series.
 */
package xplugin.comp.display.design;

import common.BaseApp;

import java.util.ArrayList;
import java.util.HashMap;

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
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import xmodel.project.Capsule;
import xmodel.project.build.BuildManager;
import xmodel.project.design.comp.CSVable;
import xmodel.project.design.comp.Component;
import xmodel.project.design.comp.Rampable;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.driver.LinechartDriver;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.code.RCapsule;
import xmodel.util.Adapters;
import xmodel.util.MLineChart;
import xmodel.util.Tools;
import xmodel.util.symres.SymbolManager;

import xplugin.comp.display.rt.vp.RtLinechart;
import xplugin.property.design.LinechartX;

import ralranix.app.bbox.BBCode;
import ralranix.app.bbox.BBCodeHolder;
import ralranix.bbox.BBoxInfo;
import ralranix.bbox.ValueSupplier;

@XmlRootElement(name="Linechart")
public class Linechart extends Component implements CSVable, Rampable, BBCodeHolder {

	public enum YAxisMode {
		Auto,
		Manual
	}

	// ---------------------------------------------------------------------------
	// Statics
	// ---------------------------------------------------------------------------

	public static final String NAME = "Linechart";
	public static final String ICON = "Linechart";
	public static final String PICON = "LinechartIcon";
	public static final Node Icon = loadIcon(Linechart.class, ICON);
	public static final Node PIcon = loadIcon(Linechart.class, PICON);

	public static final Double TokenHeight = -1.0;
	/**
	 * The width and height properties below start from WD and HT, 300 each.
	 */
	public static final Double WD = 300.0;
	public static final Double HT = 300.0;



	// ---------------------------------------------------------------------------
	// Inner Class
	// ---------------------------------------------------------------------------

	public static class LinechartData implements Cloneable {
		private String component;
		private Integer dimension;
		private String legend;
		private Color color;
		private Boolean enabled;
		@XmlTransient
		private Linechart linechart;
		@XmlTransient
		private Capsule parent;

		@XmlTransient
		private SymbolManager.StringSymbolManager smanager;

		/**
		 * Used when reading from XML; dimension and enabled stay null until their attributes are
		 * applied.
		 */
		public LinechartData() {
			color = null;
		}

		/**
		 * A new series starts at dimension 1, enabled, with a newly created symbol manager.
		 */
		public LinechartData(String component, Linechart linechart, Capsule parent) {
			super();
			color = null;
			this.component = component;
			this.dimension = 1;
			this.enabled = true;
			setup(linechart, parent, true);
		}


		/**
		 * Object.clone gives a shallow copy; setup then gives the copy its own symbol manager and
		 * listener, created with newSymMgr false. Since the class is Cloneable, the catch branch
		 * cannot be reached.
		 */
		@Override
		public LinechartData clone() {
			try {
				LinechartData item = (LinechartData)super.clone();
				item.setup(linechart, parent, false);
				return item;
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}

		public void setup(Linechart linechart, Capsule parent, boolean newSymMgr) {
			this.linechart = linechart;
			this.parent = parent;

			// The default color is picked by the series' position in the list, e.g. index 5 takes
			// chartColors[5 % length], so colors repeat once the palette is used up. A series not
			// yet in the list gets i equal to the list size, the index it will take when it is
			// appended.
			if (color == null) {
				ObservableList<LinechartData> list = linechart.dataList;
				int i;
				for (i=0; i<list.size() && list.get(i) != this; i++);
				String color = LinechartDriver.chartColors[i%LinechartDriver.chartColors.length];
				this.color = Color.web(color);
			}

			smanager = SymbolManager.StringSymbolManager.create(parent,linechart,component,newSymMgr);
			// When the symbol text changes, the series' component name follows it and the property
			// pane is refreshed.
			smanager.text.addListener((obs,oldVal, newVal)-> {
				component=newVal;
				linechart.linechartX.refresh();
			});
		}

		public void disconnect() {
			if (smanager!=null) smanager.disconnect();
		}

		@XmlAttribute(name="component")
		public String getComponent() {
			return component;
		}
		public void setComponent(String component) {
			this.component = component;
		}

		@XmlAttribute(name="dimension")
		public Integer getDimension() {
			return dimension;
		}
		public void setDimension(Integer dimension) {
			this.dimension = dimension;
		}

		@XmlAttribute(name="legend")
		public String getLegend() {
			return legend;
		}
		public void setLegend(String legend) {
			this.legend = legend;
		}

		@XmlAttribute(name="color")
		@XmlJavaTypeAdapter(Adapters.ColorAdapter.class)
		public Color getColor() {
			return color;
		}
		public void setColor(Color color) {
			this.color = color;
		}

		@XmlAttribute(name="enabled")
		public Boolean isEnabled() {
			return enabled;
		}
		public void setEnabled(Boolean enabled) {
			this.enabled = enabled;
		}



		@Override
		public String toString() {
			// Prints the symbol manager rather than the component field.
			return String.format("<%s %d %s %s>", smanager, dimension, legend, enabled);
		}
	}



	// ---------------------------------------------------------------------------
	// Properties
	// ---------------------------------------------------------------------------

	private StringProperty code = new SimpleStringProperty();
	private BooleanProperty contDisplay = new SimpleBooleanProperty(false);
	private BooleanProperty contEnabled = new SimpleBooleanProperty(false);
	private BooleanProperty compDisplay = new SimpleBooleanProperty(false);
	private IntegerProperty contInterval = new SimpleIntegerProperty(1);
	private IntegerProperty seqNo = new SimpleIntegerProperty(0);
	private DoubleProperty width = new SimpleDoubleProperty(WD);
	private DoubleProperty height = new SimpleDoubleProperty(HT);
	private DoubleProperty tolerance = new SimpleDoubleProperty(0.01);
	private DoubleProperty lowYAxis = new SimpleDoubleProperty(0.0);
	private DoubleProperty highYAxis = new SimpleDoubleProperty(1000.0);
	private ObjectProperty<YAxisMode> yAxisMode = new SimpleObjectProperty<>(YAxisMode.Auto);


	/**
	 * Kept out of the field mapping because the Ramp attribute is written through isRamp/setRamp.
	 */
	@XmlTransient public BooleanProperty ramp = new SimpleBooleanProperty(false);

	/**
	 * Written as repeated LinechartData elements; the order also decides each series' default
	 * color.
	 */
	@XmlElement(name="LinechartData")
	public final ObservableList<LinechartData> dataList = FXCollections.observableArrayList();

	@XmlTransient
	private LinechartX linechartX;


	// ---------------------------------------------------------------------------
	// Fields
	// ---------------------------------------------------------------------------

	private LinechartDriver driver;
    private Button clearBut;
	private HBox compareBox;
	/**
	 * Set by build; null until the first build.
	 */
	private RtLinechart rtLinechart;


	// ---------------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------------

	public Linechart() {  }


	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------


	@Override
	@XmlTransient
	public CompType getCompType() {return CompType.Compound;}


	@Override
	public void init(BaseApp app, Capsule parent, String name, double xPos, double yPos) {
		super.init(app, parent, name, xPos, yPos);
		init();
	}


	@Override
	public void setup(BaseApp app, Capsule parent) {
		super.setup(app, parent);
		init();
	}


	/**
	 * Expects the token node to be a BorderPane with a StackPane in the center and an HBox on top
	 * whose second child is the Clear button; any other layout fails the casts.
	 */
	private void init() {
		linechartX = new LinechartX();

		BorderPane driverPane = (BorderPane)token.getNode();
		StackPane chartPane = (StackPane)driverPane.getCenter();
		compareBox = (HBox)driverPane.getTop();
		clearBut = (Button)compareBox.getChildren().get(1);
		compareBox.setVisible(compDisplay.get());
		// The compare box shows and hides with compDisplay.
		compareBox.visibleProperty().bind(compDisplay);

		clearBut.setOnAction(e->handleClear(e));

		driver = buildLinechartDriver(chartPane, driverPane);
		chartPane.getChildren().add(driver.getChart());

		// Restores each series' links to this chart after loading, reusing symbol managers
		// (newSymMgr false).
		for (LinechartData ld : dataList)
			ld.setup(this, parent,false);
	}


	/**
	 * Clear does nothing until build has created an RtLinechart.
	 */
	private void handleClear(ActionEvent event) {
		if (rtLinechart != null) rtLinechart.handleClear(event);
	}


	//----------------------------------------------------------------------------
	// Properties
	//----------------------------------------------------------------------------


	@Override
	@XmlAttribute(name="code")
	public String getCode() {return code.get();}
	public void setCode(String code) {this.code.set(code);}
	public StringProperty codeProperty() {return code;}

	@XmlAttribute(name="ContDisplay")
	public Boolean isContDisplay() {return contDisplay.get();}
	public void setContDisplay(Boolean contDisplay ) {
		this.contDisplay.set(contDisplay);
	}
	public BooleanProperty contDisplayProperty() {return contDisplay;}

	@XmlAttribute(name="ContEnabled")
	public Boolean isContEnabled() {return contEnabled.get();}
	public void setContEnabled(Boolean contEnabled ) {
		this.contEnabled.set(contEnabled);
	}
	public BooleanProperty contEnabledProperty() {return contEnabled;}

	@XmlAttribute(name="CompDisplay")
	public Boolean isCompDisplay() {return compDisplay.get();}
	public void setCompDisplay(Boolean compDisplay ) {
		this.compDisplay.set(compDisplay);
	}
	public BooleanProperty compDisplayProperty() {return compDisplay;}

	@XmlAttribute(name="ContInterval")
	public Integer getContInterval() {return contInterval.get();}
	public void setContInterval(Integer contInterval) {this.contInterval.set(contInterval);}
	public IntegerProperty contIntervalProperty() {return contInterval;}

	@Override
	@XmlAttribute(name="SeqNo")
	public Integer getSeqNo() {return seqNo.get();}
	public void setSeqNo(Integer seqNo) {this.seqNo.set(seqNo);}
	public IntegerProperty seqNoProperty() {return seqNo;}

	@XmlAttribute(name="Tolerance")
	public Double getTolerance() {return tolerance.get();}
	public void setTolerance(Double tolerance) {this.tolerance.set(tolerance);}
	public DoubleProperty toleranceProperty() {return tolerance;}

	@XmlAttribute(name="Width")
	public Double getWidth() {return width.get();}
	public void setWidth(Double width) {this.width.set(width);}
	public DoubleProperty widthProperty() {return width;}

	@XmlAttribute(name="Height")
	public Double getHeight() {return height.get();}
	public void setHeight(Double height) {this.height.set(height);}
	public DoubleProperty heightProperty() {return height;}

	@XmlAttribute(name="LowYAxis")
	public Double getLowYAxis() {return lowYAxis.get();}
	public void setLowYAxis(Double lowYAxis ) {
		this.lowYAxis.set(lowYAxis);
	}
	public DoubleProperty lowYAxisProperty() {return lowYAxis;}

	@XmlAttribute(name="HighYAxis")
	public Double getHighYAxis() {return highYAxis.get();}
	public void setHighYAxis(Double highYAxis ) {
		this.highYAxis.set(highYAxis);
	}
	public DoubleProperty highYAxisProperty() {return highYAxis;}

	@XmlAttribute(name="YAxisMode")
	public YAxisMode getYAxisMode() {return yAxisMode.get();}
	public void setYAxisMode(YAxisMode yAxisMode ) {
		this.yAxisMode.set(yAxisMode);
	}
	public ObjectProperty<YAxisMode> yAxisModeProperty() {return yAxisMode;}


	//----------------------------------------------------------------------------
	// Methods
	//----------------------------------------------------------------------------

	public LinechartDriver buildLinechartDriver() {
		LinechartDriver driver;
		// With cloneFlag set, a new standalone pane is built: a compare box on top only when
		// compDisplay is true, the chart in the center and a "name (code)" label at the bottom.
		// Otherwise the token's own pane is reused.
		if (BuildManager.cloneFlag) {

			BorderPane driverPane = new BorderPane();
			driverPane.setPadding(new Insets(10.0,0.0,5.0,0.0));

			if (isCompDisplay()) {
				HBox compareBox = new HBox();
				compareBox.setSpacing(10.0);
				compareBox.setAlignment(Pos.CENTER);
				CheckBox compareCheck = new CheckBox("Comparison");
				Button clearBut = new Button("Clear");
				compareBox.getChildren().addAll(compareCheck, clearBut);

				compareCheck.setStyle("-fx-font-size: 11px");
				clearBut.setStyle("-fx-font-size: 11px");

				clearBut.setOnAction(event->handleClear(event));

				driverPane.setTop(compareBox);
				BorderPane.setAlignment(clearBut, Pos.CENTER);
			}

			StackPane chartPane = new StackPane();
			driverPane.setCenter(chartPane);

			// The description is preferred and the name is the fallback when it is null or empty;
			// with a description "Temp" and no code the label reads "Temp ()".
			String pathName = getDescription();
			if (pathName == null || pathName.length() == 0)
				pathName = getName();

			String cd = code.get();
			if (cd == null) cd = "";

			Label codeLabel = new Label(String.format("%s (%s)", pathName, cd));
			codeLabel.setStyle("-fx-font-size: 11px");

			driverPane.setBottom(codeLabel);
			BorderPane.setAlignment(codeLabel, Pos.CENTER);

			driver = buildLinechartDriver(chartPane, driverPane);
		}
		else
		{
			BorderPane driverPane = (BorderPane)token.getNode();
			StackPane chartPane = (StackPane)driverPane.getCenter();

			driver = buildLinechartDriver(chartPane, driverPane);

			// Setting the run manager and swapping the chart into the pane are wrapped in
			// Tools.Synch and scheduled rather than run inline.
			new Tools.Synch(()->{
				driver.setRunManager(mainApp.getRunManager());
				chartPane.getChildren().clear();
				chartPane.getChildren().add(driver.getChart());
			}).schedule();
			
		}
		return driver;
	}



	public LinechartDriver buildLinechartDriver(StackPane chartPane, BorderPane driverPane) {
		// The pane is 2 pixels larger than the chart each way, e.g. 302 x 302 around a 300 x 300
		// chart.
		chartPane.setPrefSize(getWidth()+2, getHeight()+2);

		// The driver receives the property objects themselves, not their current values, except
		// seqNo, which is read once here.
		LinechartDriver driver = new LinechartDriver(
				mainApp,
				driverPane,
				chartPane,
				getSeqNo(),
				contDisplayProperty(),
				contIntervalProperty(),
				toleranceProperty(),
				compDisplayProperty(),
				yAxisModeProperty(),
				lowYAxisProperty(),
				highYAxisProperty()
		);

		MLineChart<Number, Number> chart = driver.getChart();
		chart.setPrefWidth(getWidth());
		chart.setPrefHeight(getHeight());

		return driver;
	}



	//----------------------------------------------------------------------------
	// Rampable
	//----------------------------------------------------------------------------


	@Override
	@XmlAttribute(name="Ramp")
	public Boolean isRamp() {return ramp.get();}
	@Override
	public void setRamp(Boolean ramp) {
		this.ramp.set(ramp);
	}
	@Override
	public BooleanProperty rampProperty() {return ramp;}

	@Override
	public String getRtType() {
		return "xplugin.comp.display.rt.vp.RtLinechart";
	}

	//----------------------------------------------------------------------------



	@Override
	public void showPropertyPane() {
		linechartX.init(this, getParent());
		propManager.display(this, getClass().getSimpleName(), token, linechartX);
	}


	@Override
	public RtComponent build(RCapsule p, SquibBank.SquibBankAcct eq, SquibBank.SquibBankAcct oldEq) {
		// The editor driver is cleared, then the run gets its own driver from the no-argument
		// builder, whose cloneFlag decides the pane layout.
		driver.clear();
		rtLinechart = new RtLinechart(dataList, buildLinechartDriver(), isCompDisplay(), contEnabledProperty());

		BBCode bbc=getBBCode();
		if (bbc!=null) {
			// The supplier reads the rtLinechart field when called, so it returns whichever
			// instance the latest build stored.
			bbc.valueSupplier = new ValueSupplier<RtLinechart>() {

				@Override
				public RtLinechart get() {
					return rtLinechart;
				}
			};

		}
		return join(rtLinechart);
	}



	/**
	 * Exact, case-sensitive match on the series' component name; component must not be null.
	 */
	public boolean contains(String component) {
		for (LinechartData ld : dataList) {
			if (component.equals(ld.component))
				return true;
		}
		return false;
	}


	public void setPrefWidth(double width) {
		driver.getChart().setPrefWidth(width);
	}


	public void setPrefHeight(double height) {
		driver.getChart().setPrefHeight(height);
	}


	public void setPrefSize(double width, double height) {
		driver.getChart().setPrefSize(width, height);
	}


	public void addDataItem(String componentName) {
		// Null or empty names are ignored. The series is built before it is added, so its default
		// color index equals the current list size.
		if (componentName == null || componentName.length() == 0) return;
		Component component = parent.getComponent(componentName);
		component.getReturnType();
		LinechartData ld = new LinechartData(componentName, this, parent);
		dataList.add(ld);

	}


	/**
	 * Removes the series, then detaches its symbol manager.
	 */
	public void removeDataItem(LinechartData data) {
		dataList.remove(data);
		data.disconnect();
	}


	@Override
	public BBCode getBBCode() {
		// A new BBCode is created from the current code on each call.
		return BBCode.create(
				code.get(),
				BBoxInfo.Kind.Default.type,
				mainApp.getRampMain()
		);
	}



	@Override
	public double sweetY() {
		return 80;
	}


	@Override
	public double sweetYIn() {
		return 80;
	}


	@Override
	public String getMoniker() {
		// E.g. name "Chart1" with code "c1" gives "Chart1 (c1)".
		return String.format("%s (%s)", getName(), code.get());
	}


	@Override
	public Linechart clone() {
		// The ramp flag is copied before duplicate runs init and copies the other settings.
		Linechart linechart = new Linechart();
		linechart.ramp.set(ramp.get());
		
		linechart.duplicate(this);
		
		return linechart;
	}


	@Override
	public void reTool(HashMap<String, String> map) {
		// Series whose component is in the map are replaced by fresh ones with default dimension,
		// enabled flag and color, while the others are kept in order. E.g. map {a→b} turns [a, c]
		// into [new b, c], and the legend of a is dropped, its symbol manager detached.
		ArrayList<LinechartData> newList = new ArrayList<LinechartData>();
		for (LinechartData item : dataList) {
			String replace = map.get(item.getComponent());
			if (replace != null) {
				item.disconnect();
				item = new LinechartData(replace, this, parent);
			}
			newList.add(item);
		}
		dataList.clear();
		dataList.addAll(newList);
	}
	
	
	@Override
	protected void duplicate(Component component) {
		Linechart linechart = (Linechart)component;
		

		// Places the copy at the center point of the source token.
		init(linechart.mainApp, linechart.parent, linechart.getName(), 
				linechart.token.getLayoutX()+linechart.token.getPrefWidth()/2,
				linechart.token.getLayoutY() + linechart.token.getPrefHeight()/2
				);
		
		// Adds copies of the source's series, linked to this chart.
		for (LinechartData item : linechart.dataList) {
			LinechartData copy = new LinechartData(item.getComponent(), this, parent);
			copy.setDimension(item.getDimension());
			copy.setLegend(item.getLegend());
			copy.setColor(item.getColor());
			copy.setEnabled(item.isEnabled());
			dataList.add(copy);
		}
		code.set(linechart.code.get());
		width.set(linechart.width.get());
		height.set(linechart.height.get());
		lowYAxis.set(linechart.lowYAxis.get());
		highYAxis.set(linechart.highYAxis.get());
		contDisplay.set(linechart.contDisplay.get());
		contEnabled.set(linechart.contEnabled.get());
		compDisplay.set(linechart.compDisplay.get());
		contInterval.set(linechart.contInterval.get());
		seqNo.set(linechart.seqNo.get());
		tolerance.set(linechart.tolerance.get());
		yAxisMode.set(linechart.yAxisMode.get());
	}


}
