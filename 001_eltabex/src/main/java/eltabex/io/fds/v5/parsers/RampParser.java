/*
 * Collects RAMP records one point at a time: each record adds a T/F pair to the ramp named by its
 * ID, passed to the parsing info with an optional DEVC_ID.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

public class RampParser extends AFDS5Parser
{
	public RampParser(FDS5ParsingInfo parsingInfo)
	{
		super(parsingInfo);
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
	public boolean process(FDSParseRecord rec) throws FDSRecordFormatException
	{
		//record is ID, T, F, DEVC_ID
		
		final String rampName = rec.getString("ID");
		// ID, T and F are each required, and any missing one throws before anything is added;
		// DEVC_ID may be null and is passed on as is.
		if(rampName == null) throw new FDSRecordFormatException(rec,
							Intl.__("Ramp does not have ID."));
		
		final Double t = rec.getDouble("T");
		if(t == null) throw new FDSRecordFormatException(rec,
							Intl.__("Ramp does not have a T."));
		
		final Double f = rec.getDouble("F");
		if(f == null) throw new FDSRecordFormatException(rec,
								Intl.__("Ramp does not have an F."));
		
		String devcName = rec.getString("DEVC_ID");

		getParsingInfo().addRampValue(rec, rampName, t, f, devcName);
		
		return true;
	}
}
