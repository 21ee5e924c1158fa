package eltabex.io.fds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import eltabex.io.fds.v5.FDS5Const;

/**
 * The rules FDS input is read and written by: array subscripts, FDS defaults, and what is kept of
 * what the specs do not know.
 */
public class FDSGrammarTest {

	private static List<FDSParseRecord> parse(String text) throws Exception {
		return FDSGrammar.parse(text, "test.fds", new FDSWarningReport(), FDS5Const.getRecordSpecs(), "TAIL");
	}

	/** Without subscripts the first index runs fastest, and a 2-D array goes on to the next column. */
	@Test
	public void arrayFillOrder() throws Exception {
		FDSRecordSpec spec = new FDSRecordSpec("GRID2");
		// A 2 x 2 integer array with no default.
		spec.addField(new FDSRecordSpec.ArrayFld<Integer>("N", new FDSRecordSpec.IntFld(null, null), 2, 2));
		// N=1,2,3 fills (0,0)=1, (1,0)=2, (0,1)=3 and leaves (1,1) null.
		FDSParseRecord rec = FDSGrammar.parse("&GRID2 N=1,2,3 /", null, new FDSWarningReport(),
			java.util.Collections.singletonMap("GRID2", spec), null).get(0);
		FDSArray<Integer> n = rec.getArray("N", false);
		assertEquals(Integer.valueOf(2), n.get(1, 0));
		assertEquals(Integer.valueOf(3), n.get(0, 1));
		assertNull(n.get(1, 1));

		// Subscripts in the text start at 1 and get() starts at 0, so MATL_ID(1,1:2) puts 'B' at
		// (0,1).
		FDSParseRecord surf = parse("&SURF ID='S', MATL_ID(1,1:2)='A','B' /").get(0);
		FDSArray<String> ids = surf.getArray("MATL_ID", false);
		assertEquals("B", ids.get(0, 1));
	}

	/** Absent fields read as their FDS defaults, and defaults given without force are not written. */
	@Test
	public void defaults() throws Exception {
		FDSParseRecord obst = parse("&OBST XB=0,1,0,1,0,1 /").get(0);
		// The default applies only when one is asked for; plain getBoolean gives null for an
		// absent field.
		assertTrue(obst.getBoolean("SAWTOOTH", true));
		assertNull(obst.getBoolean("SAWTOOTH"));

		FDSRenderRecord rec = FDS5Const.newRenderRecord("OBST");
		// Without force, SAWTOOTH=true equals its default and is dropped, while PERMIT_HOLE=false
		// is written.
		rec.setValue("SAWTOOTH", true, false);
		rec.setValue("PERMIT_HOLE", false, false);
		assertFalse(rec.contains("SAWTOOTH"));
		assertEquals("&OBST PERMIT_HOLE=.FALSE./ x" + new FDSRenderProps().getNewline(),
			withComment(rec, "x").renderRecord(new FDSRenderProps(), DefaultFieldRenderer.INSTANCE));
	}

	private static FDSRenderRecord withComment(FDSRenderRecord rec, String comment) {
		rec.setComment(comment);
		return rec;
	}

	/** Unknown fields and records, quotes and comments are written back as read. */
	@Test
	public void keepsWhatItDoesNotKnow() throws Exception {
		// FOO is an unknown field with an empty middle value, 'it''s' carries a doubled quote, and
		// &ABC is an unknown record.
		List<FDSParseRecord> recs = parse("&OBST XB=0,1,0,1,0,1, FOO(2)=3,,4, SURF_ID='it''s' / c\n&ABC X=1 /\n");
		FDSRenderProps props = new FDSRenderProps();
		String out = "";
		for (FDSParseRecord r : recs)
			out += FDSRenderRecord.fromParseRecord(r).renderRecord(props, DefaultFieldRenderer.INSTANCE);
		String nl = props.getNewline();
		// Known fields come first in spec order, with reals in exponent form. The unknown FOO
		// follows as read.
		assertEquals("&OBST XB=0.0000000E000,1.0000000E000,0.0000000E000,1.0000000E000,0.0000000E000,1.0000000E000, "
			+ "SURF_ID='it''s', FOO(2)=3,,4/ c" + nl + "&ABC X=1/ " + nl, out);
	}

	@Test(expected = FDSParseException.class)
	public void indexOutOfRange() throws Exception {
		// Subscript 4 lies beyond IJK's declared size.
		parse("&MESH IJK(4)=1 /");
	}
}
