package eltabex.legacy_2006_2.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

import eltabex.legacy_2006_2.melvotra.util.IntValueRange;

/**
 * How FDS 4 input text is split into records and fields, and how the processors' typed reads
 * treat bad values.
 */
public class FDSInputFileTest {

	@Test
	public void recordsAndFields() throws Exception {
		// The title line before the first & is skipped. Records after &TAIL are not read, so only
		// OBST comes back.
		List<FDSInputRecord> recs = FDSInputFile.readRecords("in.data",
			"a title line\n" +
			"&obst XB=0,1.5D0,2*0.25,\n" +
			"   0.0,1.0, SURF_ID='A/B', SAWTOOTH=.FALSE. / Table top\n" +
			"&TAIL /\n" +
			"&VENT XB=0,0,0,1,0,1 /\n");

		assertEquals(1, recs.size());
		FDSInputRecord rec = recs.get(0);
		assertEquals("OBST", rec.getType());
		assertEquals("Table top", rec.getComment());
		assertEquals(2, rec.getDebugInfo().getBeginLineNum());
		assertEquals(3, rec.getDebugInfo().getEndLineNum());
		Vector xb = (Vector) rec.getValue("XB");
		assertEquals(6, xb.size());
		assertEquals(1.5, xb.get(1));
		assertEquals(0.25, xb.get(3));
		assertEquals("A/B", rec.getValue("SURF_ID"));
		assertEquals(Boolean.FALSE, rec.getValue("SAWTOOTH"));
	}

	@Test
	public void repeatedText() throws Exception {
		List<FDSInputRecord> recs = FDSInputFile.readRecords("in.data",
			"&OBST XB=0,1,0,1,0,1, SURF_ID6=6*'INERT' /\n");

		Vector ids = (Vector) recs.get(0).getValue("SURF_ID6");
		assertEquals(6, ids.size());
		assertEquals("INERT", ids.get(5));
	}

	@Test
	public void unclosedRecordIsAnError() {
		try {
			// Neither record is closed, so the error gives the line span from the first record's
			// line.
			FDSInputFile.readRecords("in.data", "&HEAD CHID='x'\n&TIME TWFIN=1. \n");
			fail();
		} catch (FDSRecordFormatException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("on lines 1 through 3"));
		}
	}

	@Test
	public void extractInt() throws Exception {
		FDSInputRecord rec = new FDSInputRecord();
		rec.setValue("IBAR", 10.0);
		rec.setValue("JBAR", 2.5);
		// Minimum 1: 10 passes, and 0 is rejected.
		IntValueRange positive = IntValueRange.createCheckedMin(1, true);

		assertEquals(10, rec.extractInt("IBAR", 2, positive));
		// A missing key gives the default, 2.
		assertEquals(2, rec.extractInt("KBAR", 2, positive));
		// With the last argument true, 2.5 is taken as 2. Without it, a non-integer is an error.
		assertEquals(2, rec.extractInt("JBAR", 2, positive, true));
		try {
			rec.extractInt("JBAR", 2, positive);
			fail("2.5 is not an integer");
		} catch (FDSRecordFormatException e) {
		}
		rec.setValue("IBAR", 0.0);
		try {
			rec.extractInt("IBAR", 2, positive);
			fail("0 is out of range");
		} catch (FDSRecordFormatException e) {
		}
	}
}
