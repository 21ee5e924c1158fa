/*
 * Represents a point detector tied to a shared SprinklerLinkModel that supplies its link
 * properties. takeDepSnapshot records the model as this detector's dependency. When that model is
 * replaced or deleted, taskReplaceDep returns a task that either rebinds the detector through
 * setModel or removes it from the domain's devices. Changes made through setModel raise
 * changedEvt.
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

public class SprinklerLink extends APointDetector implements IDirectDependent, Serializable {
	static final long serialVersionUID = 1L;

	private SprinklerLinkModel d_linkDesc;
	private static final IPrimProps s_primProps =
		new IPrimProps.Vertex(Color.GREEN,10);

	public SprinklerLink(String name, SprinklerLinkModel linkDesc, FreePointLoc loc) {
		super(name, 1, loc);
		d_linkDesc = linkDesc;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SprinklerLink &&
			super.equals(o) && d_linkDesc.equals(((SprinklerLink) o).d_linkDesc);
	}
	public SprinklerLinkModel getModel() {
		return d_linkDesc;
	}
	public void setModel(SprinklerLinkModel model) {
		d_linkDesc = model;
		changedEvt();
	}
	@Override
	public boolean takeDepSnapshot(DepSnapshot snapshot) {
		// Every detector must hold a model, because the snapshot records that model as its
		// dependency.
		assert d_linkDesc != null : "A sprinkler link must have a link description";
		return snapshot.add(this, d_linkDesc);
	}
	@Override
	public<T extends IPyroObject> void removeInvalidReplacements(T ref, Set<T> replacements) {
		Util.removeAllNotOfType(replacements, SprinklerLinkModel.class, false);
	}
	@Override
	public Task taskReplaceDep(IPyroObject toReplace, IPyroObject replacement) {
		// Null means toReplace is not a dependency of this detector.
		if (toReplace != getModel()) return null;
		// Deleting the model deletes the detector, and a detector outside any domain has nothing
		// to remove.
		if (replacement == null) return (getDomain() == null? EmptyTask.INSTANCE :
			getDomain().getDevices().taskRemove(this, null));
		return new AReplaceRefTask<SprinklerLinkModel>(toReplace, replacement) {
			@Override
			public void set(SprinklerLinkModel val) {
				setModel(val);
			}};
	}
	@Override
	protected IPrimProps getPrimProps() {
		return s_primProps;
	}
}
