package eltabex.geom;

import melvotra.scene3d.geom.IDisplayProps;

/**
 * Display properties that also tell whether holes are cut into an object.
 */
public interface IPyroDisplayProps extends IDisplayProps
{
  /**
   * @return true iff holes should be cut for this object.
   */
  public boolean getCutHoles();
}
