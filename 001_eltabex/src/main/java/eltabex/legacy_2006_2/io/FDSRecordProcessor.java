package eltabex.legacy_2006_2.io;

/**
 * Reads the FDS records of one type into a model. Each record of the file is offered to each
 * processor; a processor returns true for the records it took.
 */
public interface FDSRecordProcessor
{
    /**
     * The FDS type this processor reads; it sets the order of processors (see
     * FDSRecordProcessorFactory).
     */
    public String getFDSTypeParsed();

    /**
     * @return true if the record was read by this processor, false if it is not of its type
     */
    public boolean process(FDSInputRecord record) throws FDSRecordFormatException;

    /** Called once all records were offered. */
    public void done() throws FDSRecordFormatException;
}
