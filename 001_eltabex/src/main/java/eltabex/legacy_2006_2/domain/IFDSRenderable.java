package eltabex.legacy_2006_2.domain;

import java.util.Collection;

import eltabex.legacy_2006_2.io.FDSInputRecord;

/**
 * An object written to FDS input as records of one type.
 */
public interface IFDSRenderable {
    /**
     * The type name of the records this object writes to FDS input.
     */
    public String getFDSType();

    /** Adds the records that describe this object. */
    public void getInputRecords(Collection<FDSInputRecord> records);
}
