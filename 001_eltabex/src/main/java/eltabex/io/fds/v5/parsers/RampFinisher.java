/*
 * Runs in a RAMP pass that finishes ramps: every RAMP record triggers finishRamps on the parsing
 * info with the pin connection parser, and the record's own fields are never read.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

public class RampFinisher extends AFDS5Parser
{
	private final PinConnParser d_pinConns;
	
	
	public RampFinisher(FDS5ParsingInfo parsingInfo, 
			PinConnParser pinConns)
	{
		super(parsingInfo);
		d_pinConns = pinConns;
	}

	
	@Override
	public void getRecordTypes(Set<String> rTypes)
	{
		rTypes.add("RAMP");
	}

	@Override
	public void getUnsupportedFields(String rType, Set<String> fields)
	{
	}

	@Override
	protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException
	{
		//force the ramps to be done
		
		getParsingInfo().finishRamps(d_pinConns);
		
		return true;
	}
}
