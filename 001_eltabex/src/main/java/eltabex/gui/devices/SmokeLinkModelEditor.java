/*
 * Builds the Swing form that edits one SmokeLinkModel: a description, an obscuration threshold, a
 * smoke species, and one of two detector specifications shown on a CardLayout that a combo box
 * switches. Every field's document and the combo box report edits through the shared Comm, which
 * observers join through addObserver. init loads a model, or disables the panel when given null,
 * and then clears the modified flag. commit writes every field back into the given model and
 * replaces its spec with one built from the selected card. It then clears the undo history and the
 * modified flag, and it asserts that the form was modified first.
 */
package eltabex.gui.devices;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observer;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModel.Cleary;
import eltabex.domain.devices.detectors.SmokeLinkModel.Heskestad;
import eltabex.domain.devices.detectors.SmokeLinkModel.ISpec;
import eltabex.gui.comboboxes.ExSpecComboBox;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Comm;
import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.units.UnitDouble;

/**
 * Smoke link model editor panel.
 * 
 */
public class SmokeLinkModelEditor implements IEditor<SmokeLinkModel> {

  /**
   * Units are looked up on each call, but the constructor calls this only once, so the fields and
   * unit labels keep the units that were active when the editor was built.
   */
  private static UnitSystem getUnits() {
    return EltaBex.getApp().getUnitSystem();
  }

  /**
   * Root panel of the form; its modified flag is the only state isModified reports and commit
   * resets.
   */
  private final guiPanel d_edPanel;
  /**
   * Shared change notifier: it listens to every text field's document and is touched by the combo
   * box listener, so registered observers hear about any edit.
   */
  private final Comm d_comm;

  private final guiTextField d_fyi;
  private final guiLabel d_otULab;
  private final guiConstUnitDoubleField d_ot;
  private final ExSpecComboBox d_smokeSpecies;
  
  private final guiComboBox<String> d_cb;
  private final guiLabel d_hlenULab;
  private final guiConstUnitDoubleField d_hlen;
  private final guiDoubleField d_cAlphaC;
  private final guiDoubleField d_cBetaC;
  private final guiDoubleField d_cAlphaE;
  private final guiDoubleField d_cBetaE;
  /**
   * These exact String instances serve as combo items, card names and the values commit compares
   * by identity, so the three uses must stay the same objects.
   */
  private static final String HESKESTAD = Intl.__("Heskestad Model");
  private static final String CLEARY = Intl.__("Cleary Model");
  
  public SmokeLinkModelEditor() {
    d_edPanel = new guiPanel(new GridBagLayout());
    d_comm = new Comm();
    guiLabel lab;
    int row = 0;

    lab = new guiLabel(Intl.__("Description:"));
    d_fyi = new guiTextField();
    d_fyi.getDocument().addDocumentListener(d_comm);
    
    Unit<?> obscurationUnit = getUnits().getObscurationUnit();
    Unit<?> lengthUnit = getUnits().getLengthUnit();

    d_ot = new guiConstUnitDoubleField(obscurationUnit);
    d_ot.getDocument().addDocumentListener(d_comm);
    
    row++;
    GridBagUtil.add(d_edPanel, lab, 0, row, 1, 1,
        0, 0, 6, 12, 0,
        0, 0, GridBagConstraints.WEST);
    GridBagUtil.add(d_edPanel, d_fyi, 1, row, 5, 1,
        0, 0, 6, 6, GridBagConstraints.HORIZONTAL,
        1.0, 0, GridBagConstraints.WEST);

    row++;
    lab = new guiLabel(Intl.__("Obscuration Threshold") + ":");
    d_otULab = new guiLabel(obscurationUnit.toString());

    GridBagUtil.add(d_edPanel, lab, 0, row, 1, 1,
        0, 0, 6, 12, 0,
        0, 0, GridBagConstraints.WEST);
    GridBagUtil.add(d_edPanel, d_ot, 1, row, 1, 1,
        0, 0, 6, 6, 0,
        0, 0, GridBagConstraints.WEST);
    GridBagUtil.add(d_edPanel, d_otULab, 2, row, 1,
        1, 0, 0, 6, 0, 0,
        1.0, 0.0, GridBagConstraints.WEST);
    
    row++;
    lab = new guiLabel(Intl.__("Smoke Species:"));   
    d_smokeSpecies = new ExSpecComboBox(EltaBex.getApp().getMediator().getExSpecList(), null, Intl.__("Default"));
    
    GridBagUtil.add(d_edPanel, lab, 0, row, 1, 1,
        0, 0, 6, 6, 0,
        0, 0, GridBagConstraints.WEST);
    GridBagUtil.add(d_edPanel, d_smokeSpecies, 1, row, 2, 1,
        0, 0, 6, 0, 0,
        1.0, 0, GridBagConstraints.WEST);
    
    row++;
    lab = new guiLabel(Intl.__("Detector Specification") + ":");
    
    
    String[] ss = new String[]{HESKESTAD, CLEARY};
    @SuppressWarnings("unchecked")
    guiComboBox<String> cb = d_cb = new guiComboBox(ss);
    // The cards are registered under the same strings the combo box holds, so show(cardPanel,
    // item.toString()) finds the card that matches the selection.
    final CardLayout cards = new CardLayout(0,0);
    final guiPanel cardPanel = new guiPanel(cards);
    final guiPanel heskestadPanel = new guiPanel(new GridBagLayout());
    final guiPanel clearyPanel = new guiPanel(new GridBagLayout());
    cardPanel.add(heskestadPanel, HESKESTAD);
    cardPanel.add(clearyPanel, CLEARY);
    cards.addLayoutComponent(heskestadPanel, HESKESTAD);
    cards.addLayoutComponent(clearyPanel, CLEARY);
    
    GridBagUtil.add(d_edPanel, lab, 0, row, 1, 1,
        0, 0, 12, 12, 0,
        0, 0, GridBagConstraints.WEST);
    GridBagUtil.add(d_edPanel, cb, 1, row, 2, 1,
        0, 0, 12, 6, 0,
        0, 0, GridBagConstraints.WEST);
    
    row++;
    GridBagUtil.add(d_edPanel, cardPanel, 0, row, 3, 1, 
        0, 30, 0, 0,
        GridBagConstraints.BOTH, 1, 1, GridBagConstraints.NORTHWEST);
    
    // The listener acts only when the selection object really changes, for example from HESKESTAD
    // to CLEARY. It then flips the card, marks the form modified and notifies observers;
    // reselecting the same item does nothing.
    cb.addActionListener(new ActionListener() {
      // Starts as HESKESTAD because that is the combo box's first item and therefore its initial
      // selection.
      private Object last = HESKESTAD;

      @Override
      public void actionPerformed(ActionEvent e) {
        Object current = d_cb.getSelectedItem();
        if (current != last) {
          cards.show(cardPanel, (d_cb.getSelectedItem()).toString());
          d_edPanel.setModified(true);
          d_comm.touch(this);
          last = current;
        }
      }});
    
    d_hlen = new guiConstUnitDoubleField(lengthUnit);
    d_hlen.getDocument().addDocumentListener(d_comm);
    // The Heskestad card has its own grid, so row numbering restarts at 0.
    row = 0;
    lab = new guiLabel(Intl.__("Characteristic Length") + ":");
    d_hlenULab = new guiLabel(lengthUnit.toString());

    GridBagUtil.add(heskestadPanel, lab, 0, row, 1, 1,
        0, 0, 0, 12, 0,
        0, 0, GridBagConstraints.WEST);
    GridBagUtil.add(heskestadPanel, d_hlen, 1, row, 1, 1,
        0, 0, 0, 6, 0,
        0, 0, GridBagConstraints.EAST);
    GridBagUtil.add(heskestadPanel, d_hlenULab, 2, row, 1, 1,
        0, 0, 0, 0, 0,
        1.0, 0.0, GridBagConstraints.WEST);
    GridBagUtil.addGlue(heskestadPanel);
    
    d_cAlphaC = new guiDoubleField();
    d_cBetaC = new guiDoubleField();
    d_cAlphaE = new guiDoubleField();
    d_cBetaE = new guiDoubleField();
    d_cAlphaC.getDocument().addDocumentListener(d_comm);
    d_cBetaC.getDocument().addDocumentListener(d_comm);
    d_cAlphaE.getDocument().addDocumentListener(d_comm);
    d_cBetaE.getDocument().addDocumentListener(d_comm);
    
    guiLabel alphaC = new guiLabel("Alpha C:");
    guiLabel betaC = new guiLabel("Beta C:");
    guiLabel alphaE = new guiLabel("Alpha E:");
    guiLabel betaE = new guiLabel("Beta E:");
    // The Cleary card is a 2x2 grid of label-field pairs: the C coefficients sit in columns 0–1
    // and the E coefficients in columns 2–3, both on rows 0 and 1.
    row = 0;
    int col = 0;
    GridBagUtil.add(clearyPanel, alphaC, col, row, 1, 1,
        0, 0, 6, 12, 0,
        0, 0, GridBagConstraints.WEST);
    col++;
    GridBagUtil.add(clearyPanel, d_cAlphaC, col, row, 1, 1,
        0, 0, 6, 30, GridBagConstraints.HORIZONTAL,
        0, 0, GridBagConstraints.WEST);
    row++;
    col = 0;
    GridBagUtil.add(clearyPanel, betaC, col, row, 1, 1,
        0, 0, 0, 12, 0,
        0, 0, GridBagConstraints.WEST);
    col++;
    GridBagUtil.add(clearyPanel, d_cBetaC, col, row, 1, 1,
        0, 0, 0, 30, GridBagConstraints.HORIZONTAL,
        0, 0, GridBagConstraints.WEST);
     
    // Row goes back to 0 and col moves from 1 to 2 to start the second label-field pair column.
    row = 0;
    col++;
    GridBagUtil.add(clearyPanel, alphaE, col, row, 1, 1,
        0, 0, 6, 12, 0,
        0, 0, GridBagConstraints.WEST);
    col++;
    GridBagUtil.add(clearyPanel, d_cAlphaE, col, row, 1, 1,
        0, 0, 6, 0, GridBagConstraints.HORIZONTAL,
        0, 0, GridBagConstraints.WEST);
    row++;
    col = 2;
    GridBagUtil.add(clearyPanel, betaE, col, row, 1, 1,
        0, 0, 0, 12, 0,
        0, 0, GridBagConstraints.WEST);
    col++;
    GridBagUtil.add(clearyPanel, d_cBetaE, col, row, 1, 1,
        0, 0, 0, 0, GridBagConstraints.HORIZONTAL,
        0, 0, GridBagConstraints.WEST);
    
    GridBagUtil.addGlue(clearyPanel);
    
    // Starts the editor with no model, which disables the panel until a real model is loaded.
    init(null);
    
  }
  
  @Override
  public void addObserver(Observer obs) {
    d_comm.addObserver(obs);
  }

  @Override
  public void removeObserver(Observer obs) {
    d_comm.deleteObserver(obs);
  }

  @Override
  public void init(SmokeLinkModel smm) {
    // With null, the panel is disabled but the fields keep whatever they showed before.
    d_edPanel.setEnabled(smm != null);
    if (smm != null) {
      d_fyi.setText(smm.getFYI());
      initSpec(new Cleary());
      initSpec(new Heskestad());
      d_ot.setValue(smm.getActivationObscuration());
      initSpec(smm.getSpec());
      d_smokeSpecies.setSelectedItem(smm.getSmokeSpecies());
      
    }
    // Each setSelectedItem in initSpec can fire the combo listener, which sets the modified flag,
    // so the flag is cleared only after all loading is done.
    d_edPanel.setModified(false);
  }
  
  /**
   * Selects the matching combo item and fills that card's fields; null or any other spec type
   * changes nothing.
   */
  private void initSpec(ISpec spec) {
    if (spec instanceof Heskestad) {
      Heskestad sp = (Heskestad) spec;
      d_cb.setSelectedItem(HESKESTAD);
      d_hlen.setValue(sp.d_length);
    } else if (spec instanceof Cleary) {
      Cleary sp = (Cleary) spec;
      d_cb.setSelectedItem(CLEARY);
      d_cAlphaC.setValue(sp.d_cAlpha);
      d_cBetaC.setValue(sp.d_cBeta);
      d_cAlphaE.setValue(sp.d_eAlpha);
      d_cBetaE.setValue(sp.d_eBeta);
    }
  }

  @Override
  public boolean isModified() {
    return d_edPanel.isModified();
  }

  @Override
  public SmokeLinkModel commit(SmokeLinkModel smm) {
    // Callers must pass a model and may commit only after an edit; these are checked only when
    // assertions are enabled.
    assert smm != null;
    assert isModified();

    smm.setFYI(d_fyi.getText());
    
    smm.setActivationObscuration(d_ot.getValue());
    smm.setSmokeSpecies((ExSpec) d_smokeSpecies.getSelectedItem());
    
    // The selection is compared by identity with the constants. If neither matches, the model
    // keeps its existing spec.
    if (d_cb.getSelectedItem() == HESKESTAD) {
      smm.setSpec(new Heskestad(d_hlen.getValue()));
    } else if (d_cb.getSelectedItem() == CLEARY) {
      smm.setSpec(new Cleary(d_cAlphaC.getValue(),
          d_cBetaC.getValue(),
          d_cAlphaE.getValue(),
          d_cBetaE.getValue()));
    }
    

    // Clear task history for undo/redo.
    EltaBex.getApp().getMediator().getTaskManager().clearHistory();

    // Clearing the flag makes isModified return false until the next edit.
    d_edPanel.setModified(false);

    return smm;
  }

  @Override
  public guiPanel getEditorPanel() {
    return d_edPanel;
  }

  @Override
  public SmokeLinkModel preview(SmokeLinkModel material) {
    return null;
  }

}
