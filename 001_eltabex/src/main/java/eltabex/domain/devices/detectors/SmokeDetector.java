/*
 * Smoke detector driven by a shared SmokeLinkModel and drawn as a green vertex. It reports that
 * model as its one direct dependency. Replacement candidates are filtered to SmokeLinkModels. A
 * non-null replacement goes through setModel, so changedEvt fires. A null replacement yields a
 * task that removes the detector from its domain's devices.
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

public class SmokeDetector extends APointDetector implements IDirectDependent, Serializable {
	static final long serialVersionUID = 1L;
  
  private SmokeLinkModel d_model;

	public SmokeDetector(final String name, final SmokeLinkModel model) {
    // Without an explicit location, a default FreePointLoc is used.
    this(name,model,new FreePointLoc());
  }
	public SmokeDetector(final String name, final SmokeLinkModel model, final FreePointLoc loc) {
		super(name, 31, loc);
    d_model=model;
	}
  
  /**
   * Returns true unconditionally for this detector type.
   */
  public boolean isMixFracOnly() {return true;}
  
  public boolean equals(final Object o) {
    // Equal only when the base state and trip flags match and the models are equal by value;
    // d_model must be non-null here.
    return (o instanceof SmokeDetector) &&
      super.equals(o) &&
      d_model.equals(((SmokeDetector)o).d_model);
  }
  
  public SmokeLinkModel getModel() {return d_model;}

  public void setModel(final SmokeLinkModel model) {
    assert (d_model!=null);
    d_model=model;
    changedEvt();
  }
  
  public boolean takeDepSnapshot(final DepSnapshot snapshot) {
    assert (d_model!=null):"A SmokeDetector must have a model";
    // The model is the only dependency recorded.
    return snapshot.add(this,d_model);
  }
  
  public <T extends IPyroObject> void removeInvalidReplacements(
    final T dependency, final Set<T> replacements)
  {
    Util.removeAllNotOfType(replacements,SmokeLinkModel.class,false);
  }
  
  public Task taskReplaceDep(final IPyroObject dependency, final IPyroObject replacement) {
    // Only the current model can be replaced; for anything else null means nothing to do.
    if (dependency!=d_model) return null;
    // without a replacement the detector itself is removed
    if (replacement==null) {
      // Outside a domain there is no device list to remove from, so an empty task stands in.
      return getDomain()==null?
        EmptyTask.INSTANCE:
        getDomain().getDevices().taskRemove(this,null);
    }

    // The setter goes through setModel so listeners are notified when the task runs.
    return new AReplaceRefTask<SmokeLinkModel>(dependency,replacement) {public void set(final SmokeLinkModel model) {SmokeDetector.this.setModel(model);}};
  }
  
  protected IPrimProps getPrimProps() {return s_primProps;}
  
  private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.GREEN,10.0);
}
