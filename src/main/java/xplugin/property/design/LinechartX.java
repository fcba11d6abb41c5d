/*
 * Edits the properties of one Linechart through FXML-loaded controls. initialize wires the
 * controls once, and init then attaches them to a chart: it copies each chart value into its
 * control and binds the chart property to that control, so later edits flow to the chart. A choice
 * box offers capsule components that are not yet plotted. Picking one adds a data row and removes
 * the name from the list, and deleting rows returns their names. Edits mark the chart dirty
 * through dirtify, and disconnect releases the chart bindings made in init.
 */
package xplugin.property.design;

import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Slider;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;
import javafx.util.StringConverter;

import xmodel.project.Capsule;
import xmodel.project.design.comp.Component;
import xmodel.project.design.property.PropX;
import xmodel.project.rt.util.TableDDRowFactory;
import xmodel.util.ColorTableCell;
import xmodel.util.NumberField;
import xmodel.util.Tools;

import xplugin.comp.display.design.Linechart;

public class LinechartX implements PropX<Void> {

    @FXML private VBox control;
    @FXML private TableView<Linechart.LinechartData> table;
    @FXML private ToggleButton addBut;
    @FXML private ChoiceBox<String> compBox;
    @FXML private RadioButton contBut;
    @FXML private Slider contIntervalSlider;
    @FXML private NumberField contIntervalField;
    @FXML private NumberField toleranceField;
    @FXML private NumberField seqNoField;
    @FXML private NumberField widthField;
    @FXML private NumberField heightField;
    @FXML private HBox contIntervalBox;
    @FXML private CheckBox comparisonBox;
    @FXML private TextField codeField;
    @FXML private NumberField yaxisLow;
    @FXML private NumberField yaxisHigh;
    @FXML private ToggleGroup yaxisGroup;
    @FXML private HBox yaxisBox;

    /**
     * Names offered by compBox. This list is the choice box's item list, so adding or removing a
     * name shows there directly.
     */
    private ObservableList<String> comps = FXCollections.observableArrayList();
    private Linechart linechart;
    /**
     * Guards the compBox listener, so removing a chosen name from comps is not taken as a new
     * pick.
     */
    private boolean acceptPick = true;
    /**
     * acceptSliderMove and acceptFieldEdit stop the interval slider and the interval field from
     * echoing each other's updates back in a loop.
     */
    private boolean acceptSliderMove = true;
    private boolean acceptFieldEdit = true;

    @SuppressWarnings("LeakingThisInConstructor")
    public LinechartX() {
        // Passes this instance so the controls declared in the FXML can be injected into the
        // fields above.
        Tools.loadFXML(LinechartX.class, "LinechartX", "../resources", this);
    }

    @FXML
    @SuppressWarnings("unchecked")
    private void initialize() {
        // Multiple selection lets handleDel remove several rows in one action.
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        table.setRowFactory(new TableDDRowFactory<>(table));

        // The component list can be used only while the add toggle is pressed.
        compBox.disableProperty().bind(addBut.selectedProperty().not());
        compBox.setItems(comps);
        compBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // Clearing first lets the same name be picked again later. The clear itself fires this
            // listener with null, which the next check ignores.
            compBox.getSelectionModel().clearSelection();
            if (newValue == null) return;
            if (!acceptPick) return;
            // linechart is only set in init, so picks before init cannot be handled.
            linechart.addDataItem(newValue);
            dirtify();
            // acceptPick is lowered while the name is removed, so any selection change caused by
            // the removal returns early.
            acceptPick = false;
            comps.remove(newValue);
            acceptPick = true;
            table.refresh();
        });

        contIntervalField.setInteger(true);
        // The interval controls are enabled only while continuous display is selected.
        contIntervalBox.disableProperty().bind(contBut.selectedProperty().not());
        contBut.selectedProperty().addListener((observable, oldValue, newValue) -> dirtify());

        // Slider moves mark the chart dirty and copy the whole part into the field. For example, a
        // slider at 3.7 gives a field value of 3. The field listener then sets the slider to 3.0,
        // and that second slider event is ignored because acceptSliderMove is still false.
        contIntervalSlider.valueProperty().addListener((ObservableValue<? extends Number> observable,
                Number oldValue, Number newValue) -> {
                    if (!acceptSliderMove) return;
                    dirtify();
                    acceptSliderMove = false;
                    contIntervalField.setValue(newValue.intValue());
                    acceptSliderMove = true;
        });
        // Field edits only move the slider. The resulting slider event is what marks the chart
        // dirty, and it writes an equal value back to the field, which causes no further change.
        contIntervalField.valueProperty().addListener((ObservableValue<? extends Number> observable,
                Number oldValue, Number newValue) -> {
                    if (!acceptFieldEdit) return;
                    acceptFieldEdit = false;
                    contIntervalSlider.setValue(newValue.intValue());
                    acceptFieldEdit = true;
        });

        seqNoField.setInteger(true);

        toleranceField.setOnAction(event -> dirtify());

        // The columns are raw-typed, and the unchecked suppression on this method covers that.
        // PropertyValueFactory reads each cell from the row property with the given name.
        TableColumn componentColumn = new TableColumn("Component");
        componentColumn.setStyle("-fx-font-family: system;");
        componentColumn.setCellValueFactory(new PropertyValueFactory<>("component"));

        TableColumn dimColumn = new TableColumn("Dim");
        dimColumn.setEditable(true);
        dimColumn.setStyle("-fx-font-family: system;");
        dimColumn.setCellValueFactory(new PropertyValueFactory<>("dimension"));
        dimColumn.setPrefWidth(35);
        dimColumn.setMaxWidth(35);
        dimColumn.setMinWidth(35);
        dimColumn.setResizable(false);
        // Dimension is edited as text. Any entry that is not a valid integer is committed as 1, so
        // "abc" becomes 1.
        dimColumn.setCellFactory(TextFieldTableCell.forTableColumn(new StringConverter<Integer>() {
            @Override
            public String toString(Integer object) {
                // A null dimension shows as an empty cell.
                if (object==null) return null;
                return object.toString();
            }

            @Override
            public Integer fromString(String string) {
                try {
                    return Integer.parseInt(string);
                } catch(NumberFormatException e) {
                    return 1;
                }
            }
        }));
        dimColumn.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<Linechart.LinechartData, Integer>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<Linechart.LinechartData, Integer> event) {
                // The committed value is written to the row object at the edited row index of the
                // table's items.
                event.getTableView().getItems().get(event.getTablePosition().getRow()).setDimension(event.getNewValue());
            }
        });

        TableColumn legendColumn = new TableColumn("Legend");
        legendColumn.setStyle("-fx-font-family: system;");
        legendColumn.setCellValueFactory(new PropertyValueFactory<>("legend"));
        legendColumn.setCellFactory(TextFieldTableCell.forTableColumn());
        legendColumn.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<Linechart.LinechartData, String>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<Linechart.LinechartData, String> event) {
                event.getTableView().getItems().get(event.getTablePosition().getRow()).setLegend(event.getNewValue());
            }
        });

        TableColumn colorColumn = new TableColumn("Color");
        colorColumn.setCellValueFactory(new PropertyValueFactory<>("color"));
        colorColumn.setCellFactory(new Callback<TableColumn<Linechart.LinechartData, Color>, TableCell<Linechart.LinechartData, Color>>() {
            @Override
            public TableCell<Linechart.LinechartData, Color> call(
                    TableColumn<Linechart.LinechartData, Color> arg0) {
                // Each color cell is a ColorTableCell built for this column.
                return new ColorTableCell<>(colorColumn);
            }
        });
        colorColumn.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<Linechart.LinechartData, Color>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<Linechart.LinechartData, Color> event) {
                event.getTableView().getItems().get(event.getTablePosition().getRow()).setColor(event.getNewValue());
            }
        });

        table.setEditable(true);
        table.getColumns().addAll(componentColumn, dimColumn, legendColumn, colorColumn);
    }

    @SuppressWarnings("unchecked")
    public void init(Linechart linechart, Capsule cap) {
        this.linechart = linechart;

        // Rebuilds the offer list from scratch. A component is included only if its mode is not
        // Struct and the chart does not already contain its name.
        comps.clear();
        for (Component comp : cap.getComponents()) {
            if ((comp.getMode()!=Component.Mode.Struct) &&
                (!linechart.contains(comp.getName()))) {
                comps.add(comp.getName());
            }
        }
        // Each pair copies the chart value into the control and then binds the chart property to
        // it. From then on the chart follows the control and cannot be set directly until
        // disconnect unbinds it.
        codeField.setText(linechart.getCode());
        linechart.codeProperty().bind(codeField.textProperty());
        // The table shows the chart's own dataList, so rows added or removed through the chart
        // appear without resetting the items.
        table.setItems(linechart.dataList);
        table.setEditable(true);

        contBut.setSelected(linechart.isContDisplay());
        linechart.contDisplayProperty().bind(contBut.selectedProperty());
        comparisonBox.setSelected(linechart.isCompDisplay());
        linechart.compDisplayProperty().bind(comparisonBox.selectedProperty());

        contIntervalField.setValue(linechart.getContInterval());
        linechart.contIntervalProperty().bind(contIntervalField.valueProperty());

        seqNoField.setValue(linechart.getSeqNo());
        linechart.seqNoProperty().bind(seqNoField.valueProperty());

        toleranceField.setValue(linechart.getTolerance());
        linechart.toleranceProperty().bind(toleranceField.valueProperty());

        widthField.setValue(linechart.getWidth());
        linechart.widthProperty().bind(widthField.valueProperty());

        heightField.setValue(linechart.getHeight());
        linechart.heightProperty().bind(heightField.valueProperty());

        yaxisLow.setValue(linechart.getLowYAxis());
        linechart.lowYAxisProperty().bind(yaxisLow.valueProperty());

        yaxisHigh.setValue(linechart.getHighYAxis());
        linechart.highYAxisProperty().bind(yaxisHigh.valueProperty());

        // The manual range fields are visible only when the selected toggle's id is "Manual". The
        // same ids are used as YAxisMode names in handleYAxis.
        yaxisGroup.selectedToggleProperty().addListener((observable, oldToggle, newToggle) ->
            yaxisBox.setVisible(((RadioButton)newToggle).getId().equals("Manual")));

        // The ordinal of the chart's mode picks the toggle by position, so the toggle order in the
        // group must match the YAxisMode declaration order.
        yaxisGroup.selectToggle(yaxisGroup.getToggles().get(linechart.getYAxisMode().ordinal()));
    }

    @FXML
    public void handleAdd(Event e) {
    }

    @FXML
    public void handleDel(Event e) {
        // Each selected row is removed from the chart, and its component name is offered again in
        // compBox; the rows are copied first, as removing them changes the selection.
        for (Linechart.LinechartData item : List.copyOf(table.getSelectionModel().getSelectedItems())) {
            linechart.removeDataItem(item);
            comps.add(item.getComponent());
            dirtify();
        }
    }

    @FXML
    private void handleYAxis(Event e) {
        RadioButton but = (RadioButton)e.getSource();
        // The button id must equal a YAxisMode constant name, otherwise valueOf throws
        // IllegalArgumentException.
        linechart.setYAxisMode(Linechart.YAxisMode.valueOf(but.getId()));
    }


    @Override
    public Void getVal() {
        // This editor has no single value, so it returns null.
        return null;
    }

    @Override
    public Node getControl() {
        return control;
    }

    public void refresh() {
        table.refresh();
    }

    @Override
    public void disconnect() {
        // Releases every binding made in init, so the chart's properties can again be set
        // directly.
        linechart.codeProperty().unbind();
        linechart.contDisplayProperty().unbind();
        linechart.contIntervalProperty().unbind();
        linechart.toleranceProperty().unbind();
        linechart.widthProperty().unbind();
        linechart.heightProperty().unbind();
        linechart.seqNoProperty().unbind();
        linechart.compDisplayProperty().unbind();
        linechart.lowYAxisProperty().unbind();
        linechart.highYAxisProperty().unbind();
    }

    private void dirtify() {
        // Does nothing until init has set linechart.
        if (linechart!=null) {
            linechart.setDirty();
        }
    }
}
