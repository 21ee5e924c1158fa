/*
 * A base for devices that control the simulation rather than measure it. Each device owns one
 * logic input pin created with itself as owner, and it has no geometry. transform, imprintGeom and
 * setGeom do nothing, the save task is the empty task, and the display and geometry getters return
 * empty singletons.
 */
package eltabex.domain.devices.simctrl;

import javax.vecmath.Matrix4d;

import lombok.SneakyThrows;

import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.ISinkDevice;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.OneLogicInPin;

import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

abstract public class ASimCtrlDevice extends ADevice implements ISinkDevice, ISimCtrlDevice {
  static final long serialVersionUID = 1L;

  private IInPin d_inPin;

  public ASimCtrlDevice(String name) {
    super(name);

    d_inPin = new OneLogicInPin(this);
  }

  /**
   * Lets a CloneNotSupportedException from super.clone propagate without a throws clause.
   */
  @SneakyThrows
  public Object clone() {
    ASimCtrlDevice dest = (ASimCtrlDevice) super.clone();

    // The pin was created with this device as its owner. Cloning it against dest gives the copy
    // its own pin tied to the copy.
    dest.d_inPin = (IInPin) d_inPin.clone(dest);

    return dest;
  }

  public boolean equals(Object o) {
    return o instanceof ASimCtrlDevice
        && super.equals(o)
        && d_inPin.equals(((ASimCtrlDevice) o).d_inPin);
  }

  protected void transform(Matrix4d mat) {}

  protected void imprintGeom(Object keepGeom) {}

  protected Task taskSaveGeometry() {
    return EmptyTask.INSTANCE;
  }

  public IInPin getInputPin() {
    return d_inPin;
  }

  public DisplayGeom getDisplayGeom(IDisplayProps dispProps) {
    return DisplayGeom.EMPTY;
  }

  public IGeom getGeom() {
    return EmptyGeom.INSTANCE;
  }

  public void setGeom(IGeom geom) {}
}
