package eltabex.domain.boundcond.mat;

import java.io.Serializable;
import java.util.Collection;

/**
 * The pyrolysis model of a material: the reactions it goes through.
 */
public interface IPyrolysis extends Serializable
{
	/**
	 * Wildcard-typed, so callers can read Reactions but cannot add any.
	 */
	public Collection< ? extends Reaction > getReactions();
}
