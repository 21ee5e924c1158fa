/*
 * Turns a box given by two corner coordinates into an AlignedBlock fragment that copies the shared
 * properties held by this generator. Another generator can merge with this one only if it is also
 * a BlockFragGenerator and its properties are equal.
 */
package eltabex.legacy_2006_2.domain.rasterization;

import java.awt.Color;
import java.util.Collection;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.ActivationEventList;
import eltabex.legacy_2006_2.domain.AlignedBlock;
import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.domain.IFDSProperties;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.melvotra.rasterization.IFragGenerator;

/**
 * Generates aligned block fragments.
 */
public class BlockFragGenerator implements IFDSFragGenerator {

  private final IFDSProperties d_props;	
  private final int d_cellPriority;

  /**
   * Constructor.
   * @param props properties copied onto each generated block
   * @param cellGroup cell priority of the generated fragments
   */
  public BlockFragGenerator(IFDSProperties props, int cellGroup) 	
  {
    d_props = props;
    d_cellPriority = cellGroup;
	
  }
	
  /**
   * {@inheritDoc}
   */
  @Override
  public FDSObject generateFrag(double x1, double y1, double z1, double x2, double y2, double z2) 	
  {
    // The six doubles are read in Geometry.GEOM_LENGTH_UNIT, with (x1, y1, z1) as the low corner
    // and (x2, y2, z2) as the high corner.
    final Unit unit = Geometry.GEOM_LENGTH_UNIT;
    UnitPoint3D pLow = new UnitPoint3D(x1, y1, z1, unit);
    UnitPoint3D pHigh = new UnitPoint3D(x2, y2, z2, unit);
		
    Color color = d_props.getColor();
    // The name is marked as a fragment, so properties named "Wall" give a block named "Wall
    // [Segment]".
    AlignedBlock alignedBlock = new AlignedBlock(pLow, pHigh, d_props.getName() + " [Segment]", color, d_props.getMaterial());
    alignedBlock.setSelected(d_props.isSelected());
    alignedBlock.setVisible(d_props.isVisible());
    alignedBlock.setPermitsHole(d_props.permitsHoles());
    alignedBlock.setIsThickened(d_props.isThickened());
    alignedBlock.setIsSawtoothed(d_props.isSawtoothed());
    // Each event list is cloned before it is added to the block's collection, so the block does
    // not hold the same list objects as the properties.
    Collection<ActivationEventList> targetEvents = alignedBlock.getEventsSeparatedByType();
    for (ActivationEventList event : d_props.getEventsSeparatedByType())
      targetEvents.add((ActivationEventList) event.clone());

    return alignedBlock;

  }
	
  /**
   * {@inheritDoc}
   */
  @Override
  public IFDSProperties getProps() 	
  {
    return d_props;
  }	
	
  /**
   * {@inheritDoc}
   */
  @Override
  public int getCellPriority() 	
  {
    return d_cellPriority;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <T2> boolean canMerge(IFragGenerator<T2> other) 	
  {
    // Cell priority is not compared; only the generator type and property equality decide a merge.
    if (!(other instanceof BlockFragGenerator))
      return false;

    BlockFragGenerator other2 = (BlockFragGenerator) other;
    return this.getProps().equals(other2.getProps());	  		
  }
}
