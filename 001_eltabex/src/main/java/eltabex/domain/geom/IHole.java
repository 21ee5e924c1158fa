package eltabex.domain.geom;

/**
 * An object that cuts its geometry out of the obstructions it overlaps.
 */
public interface IHole extends FDSObject
{
}
