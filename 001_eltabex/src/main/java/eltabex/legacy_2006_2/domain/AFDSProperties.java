package eltabex.legacy_2006_2.domain;

/**
 * Implementation for <code>IFDSProperties.equals()</code> that compares each 
 * of the properties of this <code>IFDSProperties</code>.<br>
 * If you override the <code>equals()</code> method, be sure to override
 * <code>hashCode()</code> in a compatible way.
 */
public abstract class AFDSProperties implements IFDSProperties {

/**
 * Any two AFDSProperties instances compare equal when all of their properties are equal.
 */
public boolean equals(Object obj) {
	if (obj == this) { return true; }
	if (!(obj instanceof AFDSProperties)) { return false; }

	AFDSProperties that = (AFDSProperties)obj;
	// Material and color are compared with equals and allow null on both sides; event lists must
	// be equal too.
	return (isSelected() == that.isSelected() &&
			isVisible() == that.isVisible() &&
			isSawtoothed() == that.isSawtoothed() &&
			isThickened() == that.isThickened() &&
			permitsHoles() == that.permitsHoles() &&
			(getMaterial() != null ? getMaterial().equals(that.getMaterial()) :
				that.getMaterial() == null) &&
			(getColor() != null ? getColor().equals(that.getColor()) :
				that.getColor() == null) &&
			getEventsSeparatedByType().equals(that.getEventsSeparatedByType()));
}
}
