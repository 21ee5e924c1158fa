/*
 * Shows a RastOptionsPnl with all option sections in a dialog over the application's active frame;
 * load and save pass straight through to that panel.
 */
package eltabex.gui.geom;

import java.awt.BorderLayout;

import eltabex.Intl;
import eltabex.domain.rasterization.RasterizationOptions;

import melvotra.gui.Application;
import melvotra.gui.guiDialog;

public class RasterizationPropsDlg extends guiDialog {
   private final RastOptionsPnl d_pnl = new RastOptionsPnl();
   
   public RasterizationPropsDlg() {
      super(Application.getApp().getActiveFrame(), Intl.__("Conversion Options"), 9);
      getDialogPane().add(d_pnl, BorderLayout.CENTER);
   }
   
   public void load(RasterizationOptions prefs) {
      d_pnl.load(prefs);
   }
   
   public RasterizationOptions save() {
      return d_pnl.save();
   }
}
