/*
 * Shows two checkboxes for a trip device's flags and turns them into an int bit set and back. load
 * sets the boxes through TripFlags, and save rebuilds the int with 1 for latch and 2 for initially
 * on. The constructor loads 1, so a new panel has only the latch box checked.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import eltabex.Intl;
import eltabex.domain.devices.TripFlags;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiPanel;

/**
 * Checklist component for setting trip device flags
 * and determining their initial state.
 * 
 */
public class TripFlagsPanel extends guiPanel {

  private final guiCheckBox d_initStateCB;
  private final guiCheckBox d_latchCB;

  public TripFlagsPanel(){
    super(new GridBagLayout());
    d_initStateCB = new guiCheckBox(Intl.__("Initially activated"));
    d_latchCB     = new guiCheckBox(Intl.__("Trigger only once"));
    
    // default: latch flag only
    load(1);

    // Pre-increment places the latch box on grid row 2 and the initial-state box on row 3.
    int row = 1;
    GridBagUtil.add(this, d_latchCB,
        0, ++row,  2,  1, 0, 0, 6, 0, 0, 0.0, 0.00, GridBagConstraints.WEST);
    GridBagUtil.add(this, d_initStateCB,
        0, ++row, 2, 1, 0, 0, 0, 0, 0, 0.0, 0.00, GridBagConstraints.WEST);
  }

  public void load(int flags){
    d_initStateCB.setSelected(TripFlags.initiallyOn(flags));
    d_latchCB    .setSelected(TripFlags.latch(flags));
  }

  public int save(){
    int flags = 0;
    // bit 2: initially on, bit 1: latch
    if(d_initStateCB.isSelected()){ flags |= 2; }
    if(d_latchCB    .isSelected()){ flags |= 1; }
    return flags;
  }
  
} //end{TripFlagsPanel}
