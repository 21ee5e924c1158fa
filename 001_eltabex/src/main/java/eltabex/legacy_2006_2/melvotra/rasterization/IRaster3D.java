package eltabex.legacy_2006_2.melvotra.rasterization;

/**
 * A 3D grid that shapes are rasterized into.
 * 
 * @param <T> A type representing a rasterized shape
 */
public interface IRaster3D<T> {
}
