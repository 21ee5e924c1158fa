package eltabex.legacy.v31.domain.geom;

import eltabex.domain.IPyroObject;
import eltabex.domain.signals.ISignalSink;

/**
 * Superclass of components within a fire dynamics simulation domain.
 * Invokes control signals and invokes BCs.
 */
public interface FDSObject extends IPyroObject, ISignalSink {

  static final long serialVersionUID = -1779787595010394633L;
  
  /**
   * Produces the equivalent object for the current domain model.
   */
  public eltabex.domain.geom.FDSObject convert();
	
}
