package eltabex.domain.devices.simctrl;

/**
 * Inputting into this device will cause the simulation kernel to exit after performing any
 * graphical output.
 */
public class KillDevice extends ASimCtrlDevice {
  /**
   * Equality also needs the same class, so a KillDevice never equals another control device type.
   */
  static final long serialVersionUID = 1L;

  public KillDevice(String name) {
    super(name);
  }

  public boolean equals(Object o) {
    return o instanceof KillDevice && super.equals(o);
  }
}
