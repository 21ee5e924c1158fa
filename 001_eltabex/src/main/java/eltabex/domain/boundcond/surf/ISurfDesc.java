package eltabex.domain.boundcond.surf;

import java.io.Serializable;

/**
 * An interface for different surface types known by EltaBex.
 */
public interface ISurfDesc extends Serializable
{
	/** does it have mixture fraction values on it? */
	public boolean invokesMixFrac();
}
