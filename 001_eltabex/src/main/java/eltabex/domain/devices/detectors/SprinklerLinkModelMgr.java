/*
 * Holds sprinkler link models in an ADepPyroUniqueMap and can seed it with a default model.
 */
package eltabex.domain.devices.detectors;

import java.io.Serializable;

import eltabex.Intl;
import eltabex.domain.managers.ADepPyroUniqueMap;

public class SprinklerLinkModelMgr extends ADepPyroUniqueMap<SprinklerLinkModel> implements
	Serializable {

	static final long serialVersionUID = 1L;

	public SprinklerLinkModelMgr() {
		super(false);
	}
	@Override
	public Class<SprinklerLinkModel> getType() {
		return SprinklerLinkModel.class;
	}
	public void addDefaults() {
		// The add task runs at once, so the model is in the map when this returns.
		taskAdd(new SprinklerLinkModel(Intl.__("Default"))).run();
	}
}
