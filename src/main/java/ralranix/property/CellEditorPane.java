/*
 * Backs the cell settings panel of a simulation: FXML-injected number fields and a boundary toggle
 * group feed a CellDriver, and the pane also acts as the cell and agent property source for the
 * drivers it is given. The constructor registers the pane with those drivers. Initialize copies
 * the driver's size and grid dimensions into the fields, keeps the width and height properties
 * following the column and row fields, and builds the palette window on an ActionRunner. Snapshots
 * capture the driver's configuration and can later replace its initial state and reset the run.
 */
package ralranix.property;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import xmodel.project.design.comp.DCellLike;
import xmodel.project.design.comp.DMAgentLike;
import xmodel.project.design.property.ColorPalette;
import xmodel.project.design.view.Token;
import xmodel.project.rt.driver.AgentDriver;
import xmodel.project.rt.driver.CellDriver;
import xmodel.runtime.RunManager;
import xmodel.util.NumberField;
import xmodel.util.VCoord;

import xplugin.comp.extended.design.DCell;

import ralranix.bbox.util.ActionRunner;

public final class CellEditorPane extends AnchorPane implements DCellLike, DMAgentLike, SettingsStore {

    //  UI bindings to simulation operation
    @FXML NumberField sizeField;
    @FXML NumberField rowsField;
    @FXML NumberField colsField;


    @FXML ToggleGroup boundaryGroup;

    private ColorPalette palette;

    private Stage        paletteStage;

    private final CellDriver cellDriver;

    private ObjectProperty<DCell.BoundaryMode> boundaryMode = new SimpleObjectProperty<>(DCell.BoundaryMode.Wrap);

    private List<VCoord> snapshot;

    private RunManager runManager;

    private DoubleProperty widthValue = new SimpleDoubleProperty(0);
    private DoubleProperty heightValue = new SimpleDoubleProperty(0);

    public CellEditorPane(final CellDriver cDriver, final AgentDriver aDriver, RunManager runManager) {
        cellDriver = cDriver;
        this.runManager = runManager;

        // Either driver may be null and is then skipped; aDriver receives the pane as both its
        // agent and its cell properties.
        if (cDriver != null)
            cDriver.setCellProps(this);
        if (aDriver != null) {
            aDriver.setAgentProps(this);
            aDriver.setCellProps(this);
        }
    }

    @FXML
    private void initialize() {

        //  Cell grid and size bindings
        sizeField.setValue(cellDriver.getSize());

        rowsField.setValue(cellDriver.baseRowDim());

        colsField.setValue(cellDriver.baseColDim());

        // widthValue follows columns and heightValue follows rows: they are seeded from the driver
        // here and updated by the listeners below, so myWidthProperty and myHeightProperty track
        // the grid dimensions.
        widthValue.setValue(cellDriver.baseColDim());
        heightValue.setValue(cellDriver.baseRowDim());

        //  Same in bounding box
        rowsField.valueProperty().addListener((ob, ov, nv) -> heightValue.setValue(nv.doubleValue()));

        colsField.valueProperty().addListener((ob, ov, nv) -> widthValue.setValue(nv.doubleValue()));

        // The driver gets the property object itself, so later changes made by handleBoundary
        // reach it without further calls.
        cellDriver.setBoundaryModeProperty(boundaryMode);

        // Toggle 0 is chosen for Edge and toggle 1 for any other mode, so the group's toggle order
        // must match; with the initial Wrap mode, the second toggle is selected.
        boundaryGroup.selectToggle(boundaryGroup.getToggles().get(boundaryMode.get() == DCell.BoundaryMode.Edge ? 0 : 1));

        // palette and paletteStage are assigned only when this task runs, so getCellColors and
        // handlePalette depend on it having run first.
        new ActionRunner(() -> {
            palette = ColorPalette.getColorPalette(cellDriver.getPalette());
            cellDriver.setPalette(palette);

            paletteStage = new Stage();

            paletteStage.setTitle("Cell Palette");
            paletteStage.setAlwaysOnTop(true);

            paletteStage.setResizable(false);

            final var scene = new Scene(palette.getRoot());

            paletteStage.setScene(scene);
        })
            .execute();
    }

    @Override public final Double getCellSize() {
        return sizeField.getValue().doubleValue();
    }

    @Override public final Double getRows() {
        return rowsField.getValue().doubleValue();
    }

    @Override public final Double getCols() {
        return colsField.getValue().doubleValue();
    }

    /**
     * The scale is fixed at 1.0 whatever the fields hold.
     */
    @Override public final Double getCellScale() {
        return 1.0;
    }

    @Override public final ArrayList<String> getCellColors() {
        return palette.getColors();
    }

    /**
     * Uses the DCellLike default implementation explicitly.
     */
    @Override public final String getName() {
        return DCellLike.super.getName();
    }

    @Override public final Token getToken() {
        return DCellLike.super.getToken();
    }

    /**
     * These are the column and row counts, not scaled by cell size; with 40 rows and 30 columns,
     * the width is 30.0 and the height 40.0.
     */
    @Override public final Double getMyWidth() {
        return getCols();
    }

    @Override public final Double getMyHeight() {
        return getRows();
    }

    @FXML
    private void handleClear(final Event e) {
        cellDriver.clear();
    }

    @FXML
    private void handleBoundary(final Event e) {
        final var id = ((RadioButton)e.getSource()).getId();

        // The button id must spell a BoundaryMode constant exactly, such as Wrap or Edge, or
        // Enum.valueOf throws IllegalArgumentException.
        boundaryMode.set(Enum.valueOf(DCell.BoundaryMode.class, id));
    }

    @FXML
    private void handlePalette(final Event e) {
        paletteStage.show();
    }

    @FXML //  Take a snapshot of the current configuration, or restore it and reset the run
    private void handleSnapshot(final Event e) {
        final var source = (Button)e.getSource();

        if(source.getId().equals("takeSnapshot")) {//  Snapshot current configuration
            snapshot = cellDriver.takeSnapShot();
        }
        else {//  Restore snapshot, and reset run
            // Restoring before any snapshot has been taken does nothing, leaving the initials and
            // the run untouched.
            if(snapshot != null) {
                restoreInitials();
            }
        }
    }

    private void initPalette() {
        new ActionRunner(() -> {
            palette = ColorPalette.getColorPalette(cellDriver.getPalette());
            cellDriver.setPalette(palette);

            paletteStage = new Stage();

            paletteStage.setTitle("Cell Palette");
            paletteStage.setAlwaysOnTop(true);

            paletteStage.setResizable(false);

            final var scene = new Scene(palette.getRoot());

            paletteStage.setScene(scene);
        })
        .execute();
    }

    private void restoreInitials() {
        // The driver's own list is cleared and refilled in place rather than replaced, so every
        // holder of that list sees the snapshot; the run manager is reset only afterwards.
        final var initials = cellDriver.getInitials();
        initials.clear();
        initials.addAll(snapshot);

        runManager.reset();
    }

    @Override
    public final DoubleProperty myWidthProperty() {
        return widthValue;
    }

    @Override
    public final DoubleProperty myHeightProperty() {
        return heightValue;
    }
}
