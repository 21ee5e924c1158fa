/*
 * Heat detector whose response is parameterised by a shared HeatLinkModel; it is drawn as a red
 * vertex. It reports that model as its one direct dependency, so the dependency machinery can swap
 * it. Only HeatLinkModel candidates survive as replacements. A null replacement yields a task that
 * removes the detector from its domain's device list instead.
 */
package eltabex.domain.devices.detectors;

import java.awt.Color;
import java.io.Serializable;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.util.Util;

import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

public class HeatDetector extends APointDetector implements IDirectDependent, Serializable {
	static final long serialVersionUID = 1L;
  
  private HeatLinkModel d_link;

	public HeatDetector(final String name, final HeatLinkModel link, final FreePointLoc loc) {
		super(name, 1, loc);
    d_link=link;
	}
  
  public boolean equals(final Object o) {
    // Equal only when the base state and trip flags match and the linked models are equal by
    // value.
    return (o instanceof HeatDetector) &&
      super.equals(o) &&
      d_link.equals(((HeatDetector)o).d_link);
  }
  
  public HeatLinkModel getModel() {return d_link;}

  public void setModel(final HeatLinkModel model) {
    assert (model!=null);
    d_link=model;
    changedEvt();
  }
  
  public boolean takeDepSnapshot(final DepSnapshot snapshot) {
    assert (d_link!=null):"A Heat Detector must have a link";
    return snapshot.add(this,d_link);
  }

  public <T extends IPyroObject> void removeInvalidReplacements(
    final T dependency, final Set<T> replacements)
  {
    Util.removeAllNotOfType(replacements,HeatLinkModel.class,false);
  }

  public Task taskReplaceDep(final IPyroObject dependency, final IPyroObject replacement) {
    // Any object other than the current model gives null: this detector has nothing of that kind
    // to replace.
    if (dependency!=getModel()) return null;
    // without a replacement the detector itself is removed
    if (replacement==null) {
      // A detector not yet in a domain has no device list, so an empty task is returned.
      return getDomain()==null?
        EmptyTask.INSTANCE:
        getDomain().getDevices().taskRemove(this,null);
    }

    // The new reference is routed through setModel so changedEvt fires when the task runs.
    return new AReplaceRefTask<HeatLinkModel>(dependency,replacement) {public void set(final HeatLinkModel model) {HeatDetector.this.setModel(model);}};
  }

  protected IPrimProps getPrimProps() {return s_primProps;}

  private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.RED,10.0);
}
