package eltabex.legacy_2006_2.domain;

/**
 * The gas phase quantities FDS can output.
 */
public interface GasPhaseQuantities {
}
