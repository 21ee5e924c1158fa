/*
 * Turns control objects into CTRL records, using a shared PinConnectionRenderer that creates each
 * record from the control's first output pin and later resolves INPUT_ID from input-pin
 * connections. The public render drops no-op controls and SumOp. It passes a ManualCtrl's text
 * straight through, and for named controls it dispatches on the concrete type to a method that
 * sets FUNCTION_TYPE, LATCH, INITIAL_STATE and type-specific keys. Double comparisons and
 * CustomCtrl become CUSTOM functions backed by a generated step ramp. These ramps are collected in
 * a map and handed to RampRenderer once the control record is filled. Both render methods return
 * false.
 */
package eltabex.io.fds.v5.renderers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jscience.physics.units.Unit;

import eltabex.domain.IPyroObject;
import eltabex.domain.controls.ADblCompareOp;
import eltabex.domain.controls.AIntCompareOp;
import eltabex.domain.controls.AndOp;
import eltabex.domain.controls.CustomCtrl;
import eltabex.domain.controls.DblGreaterThanOp;
import eltabex.domain.controls.DblLessThanOp;
import eltabex.domain.controls.DeadbandCtrl;
import eltabex.domain.controls.IControl;
import eltabex.domain.controls.IntEqualOp;
import eltabex.domain.controls.IntGreaterThanOp;
import eltabex.domain.controls.IntLessThanOp;
import eltabex.domain.controls.IntNotEqualOp;
import eltabex.domain.controls.LatchCtrl;
import eltabex.domain.controls.ManualCtrl;
import eltabex.domain.controls.NotOp;
import eltabex.domain.controls.OrOp;
import eltabex.domain.controls.SumOp;
import eltabex.domain.controls.TimeDelayCtrl;
import eltabex.domain.ramp.IRampInput;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;
import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class ControlRenderer extends AFDS5UniqueRenderer {

   /**
    * Shared with the caller: it builds control records, records which input pins each record must
    * resolve, and is also handed to RampRenderer.
    */
   private final PinConnectionRenderer d_pinConnections;

   public ControlRenderer(FDSNameMap nameMap, PinConnectionRenderer pinConnections) {
      super(nameMap);
      d_pinConnections = pinConnections;
   }
   //-----------------------------------------------------------------------------

   @Override
   public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
      types.add(IControl.class);
   }
   //-----------------------------------------------------------------------------

   public boolean render(IFDSRecordRenderer renderer, IPyroObject pyroObj) {
      IControl ctrl = (IControl)pyroObj;

      // SumOp gets no record of its own; instead, the integer comparison it feeds marks the
      // SumOp's inputs (see renderIntCompareOp).
      if (ctrl.isNoop() || ctrl instanceof SumOp) return false;

      if (ctrl instanceof ManualCtrl) {
         renderManualCtrl(renderer, (ManualCtrl)ctrl);
      } else 
      if (ctrl.getName() != null) {
         // Ramps created for CUSTOM functions are gathered here, keyed by their generated ramp ID,
         // and rendered only after the control record has its RAMP_ID. The map stays empty when no
         // ramp is produced, and controls with a null name reach neither step.
         Map<String, Ramp> rampsToRender = new HashMap<String, Ramp>();
         {
            FDSRenderRecord ctrlRec = newControlRec(ctrl);
            // newControlRec yields null when generateRecord reports the record as incomplete; no
            // keys are then set, but RampRenderer is still called with the empty map.
            if (ctrlRec != null) {
               render(ctrlRec, ctrl, rampsToRender);
            }
         }
         RampRenderer.render(renderer, rampsToRender, d_pinConnections);
      }

      return false;
   }
   //-----------------------------------------------------------------------------
   private boolean render(FDSRenderRecord ctrlRec, IControl ctrl,
                          Map<String, Ramp> ramps) {

      // The instanceof chain is tested top to bottom, so the first matching type wins. This empty
      // SumOp branch keeps SumOp away from the assert in the final else.
      if (ctrl instanceof SumOp) {
         ;
      } else
      if (ctrl instanceof IntGreaterThanOp) {
         renderIntGreaterThanOp(ctrlRec, (IntGreaterThanOp)ctrl);
      } else
      if (ctrl instanceof IntLessThanOp) {
         renderIntLessThanOp(ctrlRec, (IntLessThanOp)ctrl);
      } else
      if (ctrl instanceof IntEqualOp) {
         renderIntEqualOp(ctrlRec, (IntEqualOp)ctrl);
      } else
      if (ctrl instanceof IntNotEqualOp) {
         renderIntNotEqualOp(ctrlRec, (IntNotEqualOp)ctrl);
      } else
      if (ctrl instanceof DblGreaterThanOp) {
         // Greater-than passes initialState false and less-than passes true; newCustomRamp
         // receives the negation as its startState.
         renderDblCompareOp(ctrlRec, ramps, (DblGreaterThanOp)ctrl, false);
      } else
      if (ctrl instanceof DblLessThanOp) {
         renderDblCompareOp(ctrlRec, ramps, (DblLessThanOp)ctrl, true);
      } else
      if (ctrl instanceof AndOp) {
         renderAndOp(ctrlRec, (AndOp)ctrl);
      } else 
      if (ctrl instanceof OrOp) {
         renderOrOp(ctrlRec, (OrOp)ctrl);
      } else
      if (ctrl instanceof NotOp) {
         renderNotOp(ctrlRec, (NotOp)ctrl, ramps);
      } else
      if (ctrl instanceof LatchCtrl) {
         renderLatchCtrl(ctrlRec, (LatchCtrl)ctrl, ramps);
      } else
      if (ctrl instanceof CustomCtrl) {
         renderCustomCtrl(ctrlRec, ramps, (CustomCtrl)ctrl);
      } else
      if (ctrl instanceof TimeDelayCtrl) {
         renderTimeDelayCtrl(ctrlRec, (TimeDelayCtrl)ctrl);
      } else
      if (ctrl instanceof DeadbandCtrl) {
         renderDeadbandCtrl(ctrlRec, (DeadbandCtrl)ctrl);
      }
      else { assert(false); }

      return false;
   }
   //-----------------------------------------------------------------------------

   public void renderManualCtrl(IFDSRecordRenderer renderer, ManualCtrl ctrl) {
      // Unlike the other types, the record carries the control's own FDS text as custom text and
      // is passed to the renderer here rather than filled key by key.
      FDSRenderRecord ctrlRec = newControlRec(ctrl);
      if (ctrlRec != null) {
         ctrlRec.setCustomText(ctrl.getFDSText());
      }

      renderer.render(ctrlRec, ctrl);
   }
   //-----------------------------------------------------------------------------

   public void renderDeadbandCtrl(FDSRenderRecord ctrlRec, DeadbandCtrl ctrl) {
      // The input must be a single double output pin (asserted). Both bounds are converted into
      // that pin's SI unit, giving a two-element SETPOINT of lower then upper bound.
      ctrlRec.setValue("FUNCTION_TYPE", "DEADBAND");

      IDoubleOutPin input = getDoubleInput(ctrl);
      assert(input != null);
      int unitType = input.getUnitType();
      Unit unit = SIUS.unit(unitType);

      FDSArray setpoint = new FDSArray(Double.valueOf(ctrl.getLowerBound().getValue(unit)),
                                       Double.valueOf(ctrl.getUpperBound().getValue(unit)));
      ctrlRec.setValue("SETPOINT", setpoint, false);
      // A trip direction of 0 maps to LOWER; any other value maps to UPPER.
      ctrlRec.setValue("ON_BOUND", ctrl.getTripDirection() == 0? "LOWER" : "UPPER");

      ctrlRec.setValue("INITIAL_STATE", false, false);
      ctrlRec.setValue("LATCH", false, false);

      markInputs(ctrlRec, ctrl);
   }
   //-----------------------------------------------------------------------------

   public void renderTimeDelayCtrl(FDSRenderRecord ctrlRec, TimeDelayCtrl ctrl) {
      ctrlRec.setValue("FUNCTION_TYPE", "TIME_DELAY");
      ctrlRec.setValue("DELAY", ctrl.getTimeDelay());

      ctrlRec.setValue("LATCH", false, false);
      ctrlRec.setValue("INITIAL_STATE", false, false);

      markInputs(ctrlRec, ctrl);
   }
   //-----------------------------------------------------------------------------

   public void renderCustomCtrl(FDSRenderRecord ctrlRec, Map<String, Ramp> ramps, CustomCtrl ctrl) {
      // Negating the initial state here is undone inside newCustomRamp, so the first ramp entry
      // carries the value for the control's initial state.
      Ramp ramp = newCustomRamp(ctrl, !ctrl.getInitialState(), ctrl.getTripValues());
      renderCustomRecord(ctrlRec, ctrl, ramp, ramps);
   }
   //-----------------------------------------------------------------------------

   public void renderDblCompareOp(FDSRenderRecord ctrlRec, Map<String, Ramp> ramps, ADblCompareOp ctrl, 
                                  boolean initialState) {
      // One trip value N. With greater-than (initial false) the ramp runs -1 below N-width to +1
      // above N+width; less-than (initial true) gives the reverse.
      List<UnitDouble> tripValues = Arrays.asList(new UnitDouble[]{ctrl.getN()});
      Ramp ramp = newCustomRamp(ctrl, !initialState, tripValues);
      renderCustomRecord(ctrlRec, ctrl, ramp, ramps);
   }
   //-----------------------------------------------------------------------------

   private FDSRenderRecord renderCustomRecord(FDSRenderRecord ctrlRec, IControl ctrl, Ramp ramp, 
                                              Map<String, Ramp> ramps) {
      ctrlRec.setValue("FUNCTION_TYPE", "CUSTOM");

      if (ramp != null) {
         // The ramp ID is derived from the record's ID through the name map, and the same ID goes
         // into the ramp map and the RAMP_ID key. With a null ramp (no trip values, or no single
         // double input) RAMP_ID is left unset.
         String rampID = RampRenderer.createID(getNameMap(), (String)ctrlRec.get("ID"), "RAMP");
         ramps.put(rampID, ramp);
         ctrlRec.setValue("RAMP_ID", rampID);
      }

      ctrlRec.setValue("LATCH", false, false);
      ctrlRec.setValue("INITIAL_STATE", false, false);
      markInputs(ctrlRec, ctrl);
      return ctrlRec;
   }
   //-----------------------------------------------------------------------------

   private IDoubleOutPin getDoubleInput(IControl ctrl) {
      // Returns the connected pin only when the input has exactly one connection and it is an
      // IDoubleOutPin; otherwise null. A null makes newCustomRamp return null and fails the
      // deadband assert.
      Set<?> inPins = ctrl.getInputPin().getConnections();
      if (inPins.size() == 1 && inPins.iterator().next() instanceof IDoubleOutPin) {
         return (IDoubleOutPin)inPins.iterator().next();
      } 

      return null;
   }
   //-----------------------------------------------------------------------------

   private Ramp newCustomRamp(IControl ctrl, boolean startState, Collection<UnitDouble> tripValues) {
      // Returns null for an empty trip list or when the input is not a single double pin.
      if (tripValues.isEmpty()) return null;
      IDoubleOutPin input = getDoubleInput(ctrl);
      if (input == null) return null;

      final int unitType = input.getUnitType();
      Unit unit = SIUS.unit(unitType);

      // Anonymous ramp input with an empty name that carries only the input's unit type.
      IRampInput rampInput = new IRampInput() {
         public String getName() { return ""; }
         public int getUnitType() { return unitType; }
      };

      final double RAMP_SENS_HUMAN_NATURE_MODIFIER = 0.25;
      final double RAMP_SENS_SINGLE_VAL_MODIFIER = 4.0;
      final double MIN_RAMP_WIDTH = 0.25;
      // Width starts at 0.25 in the input's SI unit and is the half-width of each step around a
      // trip value.
      double width = MIN_RAMP_WIDTH;

      // Half-width of each ramp step around a trip value
      if (tripValues.size() == 1) {
         // For one value, width stays 0.25 unless the trip value's float resolution exceeds 0.25;
         // then it is four times that resolution, e.g. a resolution of 0.5 gives a width of 2.0.
         float tripVal = (float)tripValues.iterator().next().getValue(unit);
         float res = theUtil.floatResolution(tripVal);
         if (res > (float)MIN_RAMP_WIDTH) {
            width = res * RAMP_SENS_SINGLE_VAL_MODIFIER;
         }
      } else {
         // Trip values must be strictly ascending (asserted). The smallest gap is capped at 1.0
         // and width is a quarter of it. For trips 10, 12, 12.5 the gaps are 2 and 0.5, so width
         // is 0.125, below the single-value minimum.
         double minDelta = 1.0;
         Iterator<UnitDouble> i = tripValues.iterator();
         double prevVal = i.next().getValue(unit);
         while (i.hasNext()) {
            double val = i.next().getValue(unit);
            double thisDelta = val - prevVal;
            assert(thisDelta > 0.0);
            if (thisDelta < minDelta) {
               minDelta = thisDelta;
            }
            prevVal = val;
         }

         width = minDelta * RAMP_SENS_HUMAN_NATURE_MODIFIER;
      }

      // Inverts startState so the first entry holds the initial state's value.
      boolean state = !startState;

      // Each trip value adds two entries, the current state at centre-width and the flipped state
      // at centre+width, so the state alternates across trips. Trips 10 and 12 with width 0.25 and
      // state false give (9.75,-1), (10.25,+1), (11.75,+1), (12.25,-1).
      List<Ramp.Entry> entries = new ArrayList<Ramp.Entry>(tripValues.size() * 2);
      Iterator<UnitDouble> i = tripValues.iterator();
      while (i.hasNext()) {
         double centralValue = i.next().getValue(unit);

         UnitDouble value = customStateToRampVal(state);
         entries.add(new Ramp.Entry(new UnitDouble(centralValue - width, unit), value));

         state = !state;
         value = customStateToRampVal(state);
         entries.add(new Ramp.Entry(new UnitDouble(centralValue + width, unit), value));
      }

      return new Ramp(entries, rampInput, 28);
   }
   //-----------------------------------------------------------------------------

   private UnitDouble customStateToRampVal(boolean state) {
      // Maps true to +1 and false to -1, both dimensionless.
      return state? new UnitDouble(1.0, Unit.ONE) : new UnitDouble(-1.0, Unit.ONE);
   }
   //-----------------------------------------------------------------------------

   public void renderIntGreaterThanOp(FDSRenderRecord ctrlRec, IntGreaterThanOp ctrl) {
      // Greater-than N is written as AT_LEAST N+1 with initial state false. For N=3 this gives
      // AT_LEAST 4.
      renderIntCompareOp(ctrlRec, ctrl, "AT_LEAST", ctrl.getN() + 1, false);
   }
   //-----------------------------------------------------------------------------

   public void renderIntLessThanOp(FDSRenderRecord ctrlRec, IntLessThanOp ctrl) {
      // Less-than reuses AT_LEAST with the unchanged N and inverted initial state. For N=3 this
      // gives AT_LEAST 3 with INITIAL_STATE true.
      renderIntCompareOp(ctrlRec, ctrl, "AT_LEAST", ctrl.getN(), true);
   }
   //-----------------------------------------------------------------------------

   public void renderIntEqualOp(FDSRenderRecord ctrlRec, IntEqualOp ctrl) {
      renderIntCompareOp(ctrlRec, ctrl, "ONLY", ctrl.getN(), false);
   }
   //-----------------------------------------------------------------------------
   
   public void renderIntNotEqualOp(FDSRenderRecord ctrlRec, IntNotEqualOp ctrl) {
      // Not-equal is ONLY N with inverted initial state; equal is the same call with false.
      renderIntCompareOp(ctrlRec, ctrl, "ONLY", ctrl.getN(), true);
   }
   //-----------------------------------------------------------------------------

   private void renderIntCompareOp(FDSRenderRecord ctrlRec, AIntCompareOp ctrl, 
                                   String fds_functionName, int n, boolean initialState) {
      ctrlRec.setValue("FUNCTION_TYPE", fds_functionName);
      ctrlRec.setValue("N", n, true);
      ctrlRec.setValue("LATCH", false, false);
      ctrlRec.setValue("INITIAL_STATE", initialState, false);

      // Inputs are taken from the feeding SumOp, which is asserted to be the source. With zero or
      // several sources, no INPUT_ID is marked for this record.
      Set<ISignalSource> sources = ctrl.getInputPin().getConnectedSources();
      if (sources.size() == 1) {
         ISignalSource src = sources.iterator().next();
         assert(src instanceof SumOp);
         markInputs(ctrlRec, (SumOp)src);
      }
   }
   //-----------------------------------------------------------------------------

   public void renderAndOp(FDSRenderRecord ctrlRec, AndOp ctrl) {
      renderLogicRecord(ctrlRec, ctrl, "ALL");
   }
   //-----------------------------------------------------------------------------

   public void renderOrOp(FDSRenderRecord ctrlRec, OrOp ctrl) {
      renderLogicRecord(ctrlRec, ctrl, "ANY");
   }
   //-----------------------------------------------------------------------------

   public void renderNotOp(FDSRenderRecord ctrlRec, NotOp ctrl, Map<String, Ramp> ramps) {
      renderLogicRecord(ctrlRec, ctrl, "ALL");
      // Set after renderLogicRecord, which writes INITIAL_STATE false; reversing the order would
      // leave it false.
      ctrlRec.setValue("INITIAL_STATE", true);
   }
   //-----------------------------------------------------------------------------

   public void renderLatchCtrl(FDSRenderRecord ctrlRec, LatchCtrl ctrl, Map<String, Ramp> ramps) {
      renderLogicRecord(ctrlRec, ctrl, "ALL");
      // Likewise overrides the LATCH false written by renderLogicRecord, so it must come after
      // that call.
      ctrlRec.setValue("LATCH", true);
   }
   //-----------------------------------------------------------------------------

   private FDSRenderRecord renderLogicRecord(FDSRenderRecord ctrlRec, IControl ctrl, String fds_functionID) {
      ctrlRec.setValue("FUNCTION_TYPE", fds_functionID);
      ctrlRec.setValue("INITIAL_STATE", false, false);
      ctrlRec.setValue("LATCH", false, false);
      markInputs(ctrlRec, ctrl);
      return ctrlRec;
   }
   //-----------------------------------------------------------------------------

   private void markInputs(FDSRenderRecord ctrlRec, ISignalSink ctrl) {
      // Registers the control's input pin so the pin-connection renderer fills INPUT_ID on this
      // record from that pin's connections.
      d_pinConnections.markForInputRetrieval(ctrl.getInputPin(), ctrlRec, "INPUT_ID", "INPUT_ID");
   }
   //-----------------------------------------------------------------------------

   private FDSRenderRecord newControlRec(ISignalSource ctrl) {
      // The control must have at least one output pin. generateRecord returns the record with a
      // completeness flag, and an incomplete record is reported as null.
      IOutPin outPin = ctrl.getOutputPins().get(0);
      Pair<FDSRenderRecord, Boolean> rec_complete = d_pinConnections.generateRecord("CTRL", "ID", outPin);
      return rec_complete.v2 ? rec_complete.v1 : null;
   }
   //-----------------------------------------------------------------------------
}
