/*
 * Reads MULT records into Multiplier objects and registers each one with the parsing info, where
 * it waits to be applied to geometry later. A record without an ID produces a warning and is not
 * converted, since the multiplier is registered under that ID.
 */
package eltabex.io.fds.v5.parsers;

import java.util.Set;

import eltabex.Intl;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * Parses MULT records into a "pending" MULT form: a Multiplier object. Resolve will occur later.
 */
public class MultParser extends AFDS5Parser {

    public MultParser(FDS5ParsingInfo parsingInfo) {
        super(parsingInfo);
    }

    @Override public void getRecordTypes(Set<String> rtn) {
        rtn.add("MULT");
    }
    @Override public void getUnsupportedFields(String recTyp, Set<String> fieldset) {}

    @Override protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
        // The ID is read without a default, so a null here means the field was absent.
        final String ID = rec.getString("ID");

        if (ID == null) {
            addWarning(rec, Intl.__("MULT record does not have an ID."),
                Intl.__("Adding to the additional records section."));

            // ID is required!
            return false;
        }

        // DXB is read with defaults and holds six values: x min/max, y min/max and z min/max step
        // sizes, taken in that order below.
        final FDSArray dxb = rec.getArray("DXB", true);
        // The six-element requirement is checked only by an assertion, which is active only when
        // assertions are enabled.
        assert dxb.getTotalLength() >= 6;
        final UnitDouble dx = rec.getUnitDouble("DX0", true);
        final UnitDouble dy = rec.getUnitDouble("DY0", true);
        final UnitDouble dz = rec.getUnitDouble("DZ0", true);

        // DX, DY and DZ are passed alongside the DXB pairs; Multiplier lets a nonzero DX/DY/DZ
        // replace the matching pair. The N bounds decide between sequential and I/J/K copying.
        final Multiplier mult = new Multiplier(ID,
            new UnitPoint3D(dx, dy, dz),
            new UnitDouble[] {(UnitDouble) dxb.get(0), (UnitDouble) dxb.get(1)},
            new UnitDouble[] {(UnitDouble) dxb.get(2), (UnitDouble) dxb.get(3)},
            new UnitDouble[] {(UnitDouble) dxb.get(4), (UnitDouble) dxb.get(5)},
            rec.getUnitDouble("DX", true), rec.getUnitDouble("DY", true),
            rec.getUnitDouble("DZ", true),
            new int[] {rec.getInteger("I_LOWER", true), rec.getInteger("I_UPPER", true)},
            new int[] {rec.getInteger("J_LOWER", true), rec.getInteger("J_UPPER", true)},
            new int[] {rec.getInteger("K_LOWER", true), rec.getInteger("K_UPPER", true)},
            new int[] {rec.getInteger("N_LOWER", true), rec.getInteger("N_UPPER", true)});

        // The multiplier is stored rather than applied here, because the objects that reference it
        // may be parsed later.
        getParsingInfo().addMultipler(mult);

        return true;
    }
}
