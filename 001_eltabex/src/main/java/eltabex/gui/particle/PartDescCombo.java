/*
 * Combo box of particle description types, whose Intl label strings are also the values that
 * callers compare. initAll offers all four types for a new particle. initDesc limits the choices
 * to fit an existing description and selects the matching one.
 */
package eltabex.gui.particle;

import eltabex.Intl;
import eltabex.domain.particle.FuelPartDesc;
import eltabex.domain.particle.IParticleDesc;
import eltabex.domain.particle.WaterPartDesc;

import melvotra.gui.guiComboBox;

public class PartDescCombo extends guiComboBox<String>
{
  public static final String GENERIC         = Intl.__("Generic");
  public static final String FUEL            = Intl.__("Fuel");
  public static final String MASSLESS_TRACER = Intl.__("Massless Tracer");
  public static final String WATER           = Intl.__("Water");

  public PartDescCombo() {
    initAll();
    // Pins the minimum size to the preferred size so layouts do not shrink the box below its
    // widest label.
    setMinimumSize(getPreferredSize());
  }

  public void initAll() {
    this.removeAllItems();
    this.addItem(GENERIC);
    this.addItem(FUEL);
    this.addItem(MASSLESS_TRACER);
    this.addItem(WATER);
  }

  public void initDesc(IParticleDesc pdesc) {
    this.removeAllItems();
    // A massless description can only show as a tracer, so the box holds just that item and is
    // disabled. Otherwise the tracer item is left out, so a particle with mass cannot be switched
    // to a tracer here.
    if(pdesc.isMassless()) {
      this.addItem(MASSLESS_TRACER);
      this.setSelectedIndex(0);
      this.setEnabled(false);
    } else {
      this.addItem(GENERIC);
      this.addItem(FUEL);
      this.addItem(WATER);
      if(pdesc instanceof FuelPartDesc) {
        this.setSelectedItem(FUEL);
      } else if(pdesc instanceof WaterPartDesc) {
        this.setSelectedItem(WATER);
      } else {
        this.setSelectedItem(GENERIC);
      }
      this.setEnabled(true);
    }
  }
}
