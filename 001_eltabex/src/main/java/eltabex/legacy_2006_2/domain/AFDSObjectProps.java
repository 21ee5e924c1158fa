/*
 * Answers name, selection, visibility, colour, material and event queries by delegating to one
 * FDSObject, reading its current state on each call.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.util.Collection;

/**
 * Base implementation for <code>IFDSProperties</code> forwarding the abstract data
 * fields to a single <code>FDSObject</code>.
 */
public abstract class AFDSObjectProps extends AFDSProperties {

/**
 * Set once at construction; every getter reads through it, so no value is cached.
 */
private final FDSObject d_obj;

public AFDSObjectProps(FDSObject obj) {
	d_obj = obj;
}

public String getName() {
	return d_obj.getName();
}

public boolean isSelected() {
	return d_obj.isSelected();
}

public boolean isVisible() {
	return d_obj.isVisible();
}

public Color getColor() {
	return d_obj.getColor();
}

public Material getMaterial() {
	return d_obj.getMaterial();
}

public Collection<ActivationEventList> getEventsSeparatedByType() {
	return d_obj.getEventsSeparatedByType();
}

}
