/*
 * Checks behaviour of several controls: each of three kinds of control is copied with clone(),
 * only the copy gets a connected input and a unit change, and the original keeps its value. It
 * also checks that two default-built deadband controls hash and compare equal, and that a time
 * delay fed by a latch reports a latching output.
 */
package eltabex.domain.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.jscience.physics.units.SI;
import org.junit.Test;

import eltabex.domain.devices.measurers.Thermocouple;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.IDoubleInPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.unitsystem.EnglishUS;

import melvotra.units.UnitDouble;

public class ControlsTest {

    /**
     * Makes the given control's input pin an IDoubleInPin source, connects it to the first output
     * pin of a new thermocouple, and then switches that input to the EnglishUS unit system. The
     * original control is never connected, so any change seen on it would have to come through
     * state shared with the clone.
     */
    private static void switchCloneToEnglish(AControl clone) {
        IDoubleInPin in = (IDoubleInPin) clone.getInputPin();
        in.connect(new Thermocouple("TC", new FreePointLoc()).getOutputPins().get(0));
        in.changeInputUnits(EnglishUS.getInstance());
    }

    /** Switching a copied control's input to another unit system changes the copy, not the original. */
    @Test
    public void cloneInputUnitChangesTheClone() {
        UnitDouble c30 = new UnitDouble(30.0, SI.CELSIUS);
        UnitDouble f30 = new UnitDouble(30.0, EnglishUS.unit(1));

        // The original, built with 30.0 in SI.CELSIUS, must still return c30, while its clone must
        // now return a value equal to f30.
        DblGreaterThanOp op = new DblGreaterThanOp(c30);
        DblGreaterThanOp opClone = (DblGreaterThanOp) op.clone();
        switchCloneToEnglish(opClone);
        assertEquals(c30, op.getN());
        assertEquals(f30, opClone.getN());

        CustomCtrl custom = new CustomCtrl(false, Arrays.asList(c30));
        CustomCtrl customClone = (CustomCtrl) custom.clone();
        switchCloneToEnglish(customClone);
        assertEquals(c30, custom.getTripValues().first());
        assertEquals(f30, customClone.getTripValues().first());

        // Both bounds are c30, so checking the original's lower bound and the clone's upper bound
        // covers both fields.
        DeadbandCtrl db = new DeadbandCtrl(DeadbandCtrl.TRIP_LOWER, c30, c30);
        DeadbandCtrl dbClone = (DeadbandCtrl) db.clone();
        switchCloneToEnglish(dbClone);
        assertEquals(c30, db.getLowerBound());
        assertEquals(f30, dbClone.getUpperBound());
    }

    /** A deadband control made with the default constructor can be hashed and compared. */
    @Test
    public void defaultDeadbandHashesAndCompares() {
        // Two separate default instances must agree on hashCode and equals.
        assertEquals(new DeadbandCtrl().hashCode(), new DeadbandCtrl().hashCode());
        assertTrue(new DeadbandCtrl().equals(new DeadbandCtrl()));
    }

    /** A time delay on a latched signal passes on a latched signal. */
    @Test
    public void timeDelayOfLatchLatches() {
        LatchCtrl latch = new LatchCtrl();
        TimeDelayCtrl delay = new TimeDelayCtrl(new UnitDouble(5, SI.SECOND));
        // The delay's input is wired to the latch's first output before the delay's own output is
        // asked whether it latches.
        delay.getInputPin().connect(latch.getOutputPins().get(0));
        assertTrue(((ILogicOutPin) delay.getOutputPins().get(0)).latches());
    }
}
