/*
 * Defines the contract that geometry editors meet: a named panel that loads, validates and saves a
 * collection of geometry sources, plus face names and face ordering.
 */
package eltabex.gui.geom;

import java.util.Collection;

import eltabex.domain.IGeomSrc;

import melvotra.geometry.objs.IGeom;
import melvotra.gui.guiPanel;

public interface IGeomEditor<T extends IGeom> {

    String getGeomName();

    guiPanel getPanel();

    void load(Collection<? extends IGeomSrc> source);
    void save(Collection<? extends IGeomSrc> source);
    boolean validateData(Collection<? extends IGeomSrc> source, boolean silent, boolean focus);

    int getNumFaces();
    String[] getFaceNames();
    int[] getFaceOrder(IGeom geom);
}
