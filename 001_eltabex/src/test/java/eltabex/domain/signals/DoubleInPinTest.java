package eltabex.domain.signals;

import static org.junit.Assert.assertEquals;

import org.jscience.physics.units.SI;
import org.junit.Test;

import eltabex.domain.controls.DblGreaterThanOp;
import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.geom.FreePointLoc;
import eltabex.unitsystem.EnglishUS;

import melvotra.units.UnitDouble;

public class DoubleInPinTest {

    /** A control fed by a thermocouple takes its trip value in the unit system it is switched to. */
    @Test
    public void controlInputFollowsUnitSystem() {
        Thermocouple tc = new Thermocouple("TC", new FreePointLoc());
        DblGreaterThanOp op = new DblGreaterThanOp(new UnitDouble(30.0, SI.CELSIUS));
        IDoubleInPin in = (IDoubleInPin) op.getInputPin();

        // The thermocouple's first output pin feeds the operator's input.
        in.connect(tc.getOutputPins().get(0));
        assertEquals(tc, in.getConnectedSources().iterator().next());

        // Switching units changes only the unit: the number stays 30 and is not converted.
        in.changeInputUnits(EnglishUS.getInstance());
        assertEquals(EnglishUS.unit(1), op.getN().getUnit());
        assertEquals(30.0, op.getN().getValueNoUnit(), 0.0);
    }
}
