/*
 * Abstract base for point detectors. Each one owns a single alarm logic output pin and an integer
 * bitmask of trip flags. The flags decide through TripFlags.latch whether the alarm latches, and
 * they take part in equality. setTripFlags fires changedEvt. Cloning and deserialization keep the
 * pin and the flags consistent with the copy or with the file's version.
 */
package eltabex.domain.devices.detectors;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

import eltabex.Intl;
import eltabex.domain.devices.APointSrcDevc;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.ILatchable;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.io.EltaBexObjectInputStream;

public abstract class APointDetector extends APointSrcDevc implements IDetector, Serializable, ILatchable {
  static final long serialVersionUID = 1L;
  
  private LogicOutPin d_alarmPin;
  private int d_tripFlags;
  
  public APointDetector(final String name, final int tripFlags, final FreePointLoc loc) {
    super(name,loc);
    d_alarmPin = new LogicOutPin(this,Intl.__("ALARM"));                                                       
    d_tripFlags  = 1;
  }
  
  /**
   * The pin argument is not consulted, since the alarm is the only output; the answer depends only
   * on the current trip flags.
   */
  public boolean latches(final ILogicOutPin pin) {return TripFlags.latch(d_tripFlags);}
  
  private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
    stream.defaultReadObject();
    
    // files saved before version 29 had no trip flags
    if (stream instanceof EltaBexObjectInputStream) {
      if (((EltaBexObjectInputStream)stream).getVersion()<29) d_tripFlags=0;
    }
  }
  
  @SneakyThrows
  public Object clone() {
    final APointDetector det = (APointDetector)super.clone();
    // The pin is built with its owning device as first argument (see the constructor), so cloning
    // it with det ties the copy's alarm pin to the copy.
    det.d_alarmPin = (LogicOutPin)d_alarmPin.clone(det);
    
    return det;
  }
  
  public void setTripFlags(final int flags) {
    d_tripFlags=flags;
    changedEvt();
  }
  
  public int getTripFlags() {return d_tripFlags;}
  
  public boolean equals(final Object o) {
    return (o instanceof APointDetector) &&
      super.equals(o) &&
      ((APointDetector)o).d_tripFlags == d_tripFlags;
  }
  
  /**
   * Returns a fixed-size one-element list.
   */
  public List<? extends IOutPin> getOutputPins() {return Arrays.asList(d_alarmPin);}
}
