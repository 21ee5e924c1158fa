/*
 * Converts a Reaction into a single REAC record built from fuel composition, heat release
 * settings, suppression limits, byproduct yields, soot properties and custom properties, then
 * writes it in multi-line form. Each private helper writes the keys of one part of the Reaction
 * onto the same record, and several keys are written only when a related value enables them.
 */
package eltabex.io.fds.v5.renderers;

import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.reaction.Byproducts;
import eltabex.domain.reaction.FireSuppression;
import eltabex.domain.reaction.Fuel;
import eltabex.domain.reaction.HeatReleaseRate;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.Soot;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v5.FDS5Const;

public class ReactionRenderer extends AFDS5Renderer {
  @Override
  public void getPyroTypes(Set<Class<? extends IPyroObject>> pyroTypes) {
    pyroTypes.add(Reaction.class);
  }

  @Override
  public boolean render(IFDSRecordRenderer out, IPyroObject obj) {
    Reaction reaction = (Reaction)obj;
    FDSRenderRecord rec = FDS5Const.newRenderRecord("REAC");

    rec.setValue("ID", reaction.getName());
    rec.setValue("FYI", reaction.getFYI(), false);
    renderFuel(rec, reaction.getFuel());
    renderHRR(rec, reaction.getHRR());
    renderSuppression(rec, reaction.getSuppression());
    renderByproducts(rec, reaction.getByproducts());
    renderCustomFDSProps(rec, reaction.getCustomFDSProps());

    // Multi-line output is set inside a push/pop pair, so it applies only to this record and the
    // earlier output properties are restored afterwards.
    out.props().pushProps();
    out.props().setRenderMultiLine(true);
    out.render(rec, obj);
    out.props().popProps();
    return true;
  }

  private void renderFuel(FDSRenderRecord rec, Fuel fuel) {
    rec.setValue("C", fuel.d_carbon, true);
    rec.setValue("H", fuel.d_hydrogen, true);
    rec.setValue("O", fuel.d_oxygen, true);
    rec.setValue("N", fuel.d_nitrogen, true);
    rec.setValue("OTHER", fuel.d_other, false);
    // MW_OTHER is written only when OTHER is positive; the assert states that such a fuel must
    // carry a molecular weight.
    if (fuel.d_other > 0.) {
      assert fuel.d_mwOther != null;
      rec.setValue("MW_OTHER", fuel.d_mwOther, true);
    }
    rec.setValue("Y_O2_INFTY", fuel.d_ambMassFracO2, false);
    rec.setValue("Y_F_INLET", fuel.d_massFracFuel, false);
  }

  private void renderHRR(FDSRenderRecord rec, HeatReleaseRate hrr) {
    rec.setValue("EDDY_DISSIPATION", hrr.eddyDissipation, false);
    // C_EDC is written only when eddy dissipation is on.
    if (hrr.eddyDissipation) {
      rec.setValue("C_EDC", hrr.cEdc, false);
    }
    rec.setValue("HRRPUA_SHEET", hrr.hrrpuaUpperLimit, false);
    rec.setValue("HRRPUV_AVERAGE", hrr.hrrpuvUpperLimit, false);
  }

  private void renderSuppression(
      FDSRenderRecord rec,
      FireSuppression suppression
  ) {
    // Without a FireSuppression object, X_O2_LL is set to 0 and no critical flame temperature is
    // written.
    if (suppression == null) {
      rec.setValue("X_O2_LL", 0., true);
    } else {
      rec.setValue("X_O2_LL", suppression.d_limitingOxygenIndex, false);
      rec.setValue("CRITICAL_FLAME_TEMPERATURE", suppression.d_criticalFlameTemp, false);
    }
  }

  private void renderByproducts(FDSRenderRecord rec, Byproducts byproducts) {
    rec.setValue("IDEAL", byproducts.d_energy.d_ideal, false);

    // The energy object must be FuelEnergy or OxygenEnergy: the first writes HEAT_OF_COMBUSTION,
    // anything else is cast to OxygenEnergy for EPUMO2, and any other subtype would throw
    // ClassCastException.
    if (byproducts.d_energy instanceof Byproducts.FuelEnergy) {
      rec.setValue("HEAT_OF_COMBUSTION", ((Byproducts.FuelEnergy)byproducts.d_energy).d_heatOfCombustion, true);
    } else {
      rec.setValue("EPUMO2", ((Byproducts.OxygenEnergy)byproducts.d_energy).d_epumo2, false);
    }

    rec.setValue("CO_YIELD", byproducts.d_coYield, false);
    rec.setValue("H2_YIELD", byproducts.d_h2Yield, false);

    rec.setValue("SOOT_YIELD", byproducts.d_sootYield, false);
    // Soot properties are written only for a positive soot yield, which then requires a Soot
    // object.
    if (byproducts.d_sootYield > 0.) {
      assert byproducts.d_soot != null;
      renderSoot(rec, byproducts.d_soot);
    }
  }

  private void renderSoot(FDSRenderRecord rec, Soot soot) {
    rec.setValue("SOOT_H_FRACTION", soot.d_hydrogenFrac, false);
    rec.setValue("MAXIMUM_VISIBILITY", soot.d_maxVisibility, false);
    rec.setValue("MASS_EXTINCTION_COEFFICIENT", soot.d_massExtCoeff, false);
    rec.setValue("VISIBILITY_FACTOR", soot.d_visFactor, false);
  }
}
