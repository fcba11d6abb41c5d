/*
 * Wraps another cell description and forwards every call to it unchanged, so a subclass can
 * override only the methods whose answers it wants to alter. The wrapped object is fixed at
 * construction and is the only state. Each getter and each builder call returns exactly what the
 * wrapped cell returns, including null.
 */
package attach.util;

import java.util.ArrayList;
import java.util.List;

import xmodel.project.design.comp.Component;
import xmodel.project.design.comp.DCellLike;
import xmodel.project.design.view.Token;
import xmodel.project.rt.driver.CellDriver;
import xmodel.project.rt.property.PStatusProperty;
import xmodel.project.rt.zoom.ZoomViewer;

import xplugin.comp.extended.design.DCell;

/**
 * Utility for adapter pattern implementation of {@link DCellLike}
 */
public class DCellAdapter implements DCellLike {

    /**
     * Adapted component
     */
    protected final DCellLike cell;

    /**
     * Constructor
     *
     * @param cell Cell component
     */
    public DCellAdapter ( DCellLike cell ) {
        // The reference is stored as given. A null cell is not rejected here; the first forwarded
        // call on it would throw a NullPointerException instead.
        this.cell = cell;
    }

    /**
     * Grid width comes straight from the wrapped cell; a subclass that changes it should keep
     * getRows and the built drivers consistent.
     */
    @Override
    public Double getCols () {
        return cell.getCols();
    }

    @Override
    public Double getRows () {

        return cell.getRows();
    }

    @Override
    public Double getCellSize () {

        return cell.getCellSize();
    }

    @Override
    public Double getCellScale () {

        return cell.getCellScale();
    }

    @Override
    public ArrayList<String> getCellColors () {

        return cell.getCellColors();
    }

    @Override
    public CellDriver getMainCellDriver () {

        return cell.getMainCellDriver();
    }

    /**
     * Both builder overloads forward, so a driver is built by the wrapped cell, not by this
     * adapter, and overridden getters are not seen by that driver.
     */
    @Override
    public CellDriver buildCellDriver () {

        return cell.buildCellDriver();
    }

    @Override
    public CellDriver buildCellDriver ( ZoomViewer viewer ) {

        return cell.buildCellDriver( viewer );
    }
    @Override
    public List<String> getCellActors () {
        return cell.getCellActors();
    }

    @Override
    public String getName () {
        return cell.getName();
    }

    @Override
    public Component.ActorMode getCellActorMode () {
        return cell.getCellActorMode();
    }

    @Override
    public String getCellDistribution () {
        return cell.getCellDistribution();
    }

    @Override
    public String getCellInitValue () {
        return cell.getCellInitValue();
    }

    @Override
    public String getCellNextValue () {
        return cell.getCellNextValue();
    }

    @Override
    public DCell.BoundaryMode getBoundaryMode () {
        return cell.getBoundaryMode();
    }

    @Override
    public PStatusProperty getCellDistribPStatus () {
        return cell.getCellDistribPStatus();
    }

    @Override
    public PStatusProperty getCellInitPStatus () {
        return cell.getCellInitPStatus();
    }

    @Override
    public PStatusProperty getCellNextPStatus () {
        return cell.getCellNextPStatus();
    }
    @Override
    public Integer getCellZoomMag () {
        return cell.getCellZoomMag();
    }
    @Override
    public Boolean isCellZoomView () {
        return cell.isCellZoomView();
    }
    /**
     * Last forwarded member; the adapter adds no state or behaviour of its own.
     */
    @Override
    public Token getToken () {
        return cell.getToken();
    }
}
