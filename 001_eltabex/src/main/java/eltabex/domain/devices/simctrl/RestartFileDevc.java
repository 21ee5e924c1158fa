/*
 * A simulation-control device that adds no state. Its equality only adds a class check to the
 * inherited comparison.
 */
package eltabex.domain.devices.simctrl;

public class RestartFileDevc extends ASimCtrlDevice {
  static final long serialVersionUID = 1L;

  public RestartFileDevc(String name) {
    super(name);
  }

  public boolean equals(Object o) {
    return o instanceof RestartFileDevc && super.equals(o);
  }
}
