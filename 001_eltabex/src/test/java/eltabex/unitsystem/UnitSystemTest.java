package eltabex.unitsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jscience.physics.units.Unit;
import org.junit.Test;

import melvotra.units.UnitDouble;

public class UnitSystemTest {

    /** A model value kept in SI is shown in English units. */
    @Test
    public void siValueShownInEnglishUnits() {
        UnitDouble boiling = SIUS.newud(100.0, 1);
        // 100 in SI unit type 1 reads as 212 in the English temperature unit, so the conversion
        // includes the offset as well as the scale.
        assertEquals(212.0, boiling.getValue(EnglishUS.getInstance().getTempUnit()), 1e-9);
        // 0.3048 of SI unit type 0 is exactly one English unit of type 0, the metre-to-foot ratio.
        assertEquals(1.0, SIUS.newud(0.3048, 0).getValue(EnglishUS.unit(0)), 1e-12);
    }

    /** Switching the unit system converts every unit type, so both systems agree on each dimension. */
    @Test
    public void everyUnitTypeConvertsBetweenSystems() {
        // 100 only bounds the search; types past the last defined one must give null in both
        // systems.
        for (int type = 0; type < 100; ++type) {
            Unit si = SIUS.unit(type), english = EnglishUS.unit(type);
            // A type defined in only one system fails here, before the compatibility check.
            assertEquals("unit type " + type, si == null, english == null);
            if (si != null)
                assertTrue("unit type " + type, si.isCompatible(english));
        }
    }
}
