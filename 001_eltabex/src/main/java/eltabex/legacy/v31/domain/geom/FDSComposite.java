/*
 * Group of objects that converts each member in list order and adds the results to a new domain
 * composite with the same name. It has no input pin and always returns false from takeDepSnapshot.
 */
package eltabex.legacy.v31.domain.geom;

import java.util.ArrayList;
import java.util.List;

import eltabex.domain.APyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.signals.IInPin;

public class FDSComposite extends APyroObject implements FDSObject {
  
  static final long serialVersionUID = 1L;
  
  private String d_name;
  private List<FDSObject> d_members;
  
  public eltabex.domain.geom.FDSObject convert() {
    int i;
    List<eltabex.domain.geom.FDSObject> newMembers = new ArrayList(d_members.size());
    for (i=0; i<d_members.size(); i++) {
      eltabex.domain.geom.FDSObject obj = d_members.get(i).convert();
      // Each slot is set to null right after its member is converted, so convert works only once;
      // a second call would reach null members.
      d_members.set(i, null);
      newMembers.add(obj);
    }
    eltabex.domain.geom.FDSComposite fdsComp = new eltabex.domain.geom.FDSComposite(d_name);
    // taskAddAll returns a task, and it is run here so that the members are added before the
    // composite is returned.
    fdsComp.taskAddAll(newMembers).run();
    return fdsComp;
  }
  
  public IInPin getInputPin() {
    return null;
  }

  public boolean takeDepSnapshot(DepSnapshot ds) {
    return false;
  }
  
}
