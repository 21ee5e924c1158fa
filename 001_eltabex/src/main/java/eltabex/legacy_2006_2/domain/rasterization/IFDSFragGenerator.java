package eltabex.legacy_2006_2.domain.rasterization;

import eltabex.legacy_2006_2.domain.FDSObject;
import eltabex.legacy_2006_2.domain.IFDSProperties;
import eltabex.legacy_2006_2.melvotra.rasterization.IFragGenerator;

/**
 * Makes the FDS objects that fill raster cells, with the properties of the object rasterized.
 */
public interface IFDSFragGenerator extends IFragGenerator<FDSObject> {
    /**
     * The properties given to every FDS object this generator makes.
     */
    public IFDSProperties getProps();
}
