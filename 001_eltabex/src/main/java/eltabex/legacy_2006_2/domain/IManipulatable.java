package eltabex.legacy_2006_2.domain;

/**
 * An object whose properties can be imprinted on another (see AImprintTask).
 */
public interface IManipulatable extends Cloneable {
	/**
	 * Public, since Object.clone is protected and callers hold only this interface.
	 */
	public Object clone();
}
