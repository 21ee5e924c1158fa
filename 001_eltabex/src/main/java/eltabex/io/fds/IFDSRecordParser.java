package eltabex.io.fds;

import java.util.Collection;
import java.util.Set;

/**
 * Interface implemented by classes that process special record types when
 * reading an FDS input file into a PyroMod.
 * 
 */
public interface IFDSRecordParser {
	/**
	 * Adds to the given set the record types this parser handles.
	 */
	void getRecordTypes(Set<String> types);
	/**
	 * Adds to the given set the fields of recordType that this parser does not support.
	 */
	void getUnsupportedFields(String recordType, Set<String> fields);
	void process(Collection<FDSParseRecord> renderRecords,
				 Collection<FDSParseRecord> parseRecords) throws FDSRecordFormatException;
}
