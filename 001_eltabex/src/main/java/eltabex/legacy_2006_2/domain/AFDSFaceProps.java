/*
 * Answers property queries for one face: the material comes from the face itself, while name,
 * selection, visibility, colour and events come from the object the face is attached to.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.util.Collection;

/**
 * Base implementation for <code>IFDSProperties</code> forwarding the abstract data
 * fields to the properties of a single face.
 */
public abstract class AFDSFaceProps extends AFDSProperties {

private final IFace d_face;

public AFDSFaceProps(IFace face) {
	d_face = face;
}

public IFace getFace() {
	return d_face;
}

public String getName() {
	return d_face.getAttachedObj().getName();
}

public boolean isSelected() {
	return d_face.getAttachedObj().isSelected();
}

public boolean isVisible() {
	return d_face.getAttachedObj().isVisible();
}

public Color getColor() {
	return d_face.getAttachedObj().getColor();
}

/**
 * The only property read from the face rather than its owner, so faces of one object can report
 * different materials.
 */
public Material getMaterial() {
	return d_face.getMaterial();
}

public Collection<ActivationEventList> getEventsSeparatedByType() {
	return d_face.getAttachedObj().getEventsSeparatedByType();
}

}
