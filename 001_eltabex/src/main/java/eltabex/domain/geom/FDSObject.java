/*
 * Defines what each node of the object tree provides: a parent-group link, colours, evacuation
 * properties, selection, and a fragment generator, which a group returns as null.
 */
package eltabex.domain.geom;

import java.awt.Color;

import eltabex.domain.IGeomSrc;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.rasterization.IFDSObjProps;
import eltabex.domain.signals.ISignalSink;

public interface FDSObject extends IPyroObject, ISignalSink, IGeomSrc, INamed {
	
	public static final long serialVersionUID = -1779787595010394633L;
	
	/**
	 * Implementations are expected to keep this in step with the owning FDSComposite, which sets
	 * it on add, remove, clone and deserialization.
	 */
	public FDSComposite getParent();
	public void setParent(FDSComposite g);
	
	public Color[] getColors();
	public void setColors(Color... colors);
	public IFDSObjProps getFragGenerator();
	
	public void setEvac(EvacProps b);
	public EvacProps getEvac();
	
	public void setSelected(boolean b);
	public boolean isSelected();
	
}
