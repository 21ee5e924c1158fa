/*
 * Edits the evacuation properties of a Pers object in a Swing form. init copies each property into
 * a plain field or into one of five maps, one per statistical distribution, and commit writes the
 * same values back under the same property names. Each distribution map uses the keys dist,
 * dist_mean, dist_low, dist_high, dist_para and dist_para2, and is shown as a read-only summary
 * built by getString. The summary changes only through an Edit button: its StatListener opens a
 * modal dialog, merges the result into the shared map, refreshes the summary and marks the editor
 * modified. The panel starts disabled, and init enables it only for a non-null object.
 */
package eltabex.gui.evac;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.evac.Pers;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

public class PersEditor extends guiPanel implements IEditor {

    /**
     * Part of the IEditor contract; returns null whatever object is passed.
     */
    public Object preview(Object o) {
        // This editor cannot preview
        return null;
    }

    /**
     * Links one Edit button to a summary field, the distribution map and the unit the dialog works
     * in. The map is the same object the editor reads in commit, so an accepted dialog changes the
     * Pers only when commit runs later.
     */
    private static class StatListener implements ActionListener {
        private guiTextField d_fld;
        private Map d_data;
        private JDialog d_owner;
        private PersEditor d_ed;
        private Unit d_unit;
        /**
         * Dialog created on first use and then reused, so each listener builds at most one.
         */
        private EvacStatDistribDlg d_dlg;

        /**
         * The editor reference is kept so an accepted edit can set its modified flag, not to read
         * its fields.
         */
        public StatListener(JDialog owner, PersEditor ed, guiTextField fld,
                            Map data, Unit unit) {
            d_owner = owner;
            d_ed = ed;
            d_fld = fld;
            d_data = data;
            d_unit = unit;
            d_dlg = null;
        }

        public void actionPerformed(ActionEvent evt) {
            // The dialog is built on the first click; every opening shows what d_data holds now,
            // including values init has loaded since the previous use.
            if (d_dlg == null) {
                d_dlg = new EvacStatDistribDlg(d_owner, d_unit);
            }
            d_dlg.setValues(d_data);
            // Only a result of 1 counts as accepted. Any other result leaves the map, the summary
            // text and the modified flag as they were.
            if (d_dlg.doModal() == 1) {
                // putAll merges, so a key the dialog does not return keeps its earlier value
                // rather than being removed.
                d_data.putAll(d_dlg.getValues());
                // The summary is rebuilt from the merged map, so it matches what commit will
                // write.
                d_fld.setText(getString(d_data));
                // Without this flag the owner would not know the Pers has uncommitted changes,
                // because the map is changed directly and not through a visible field.
                d_ed.setModified(true);
            }
        }
    }

    /**
     * Free-text description, stored as the FYI property.
     */
    private guiTextField d_fldFyi;

    private guiTextField d_fldDet;

    /**
     * Detection-time distribution, filled by init, changed by its StatListener and read by commit.
     * The other four maps follow the same pattern for their own properties.
     */
    private Map<String, Object> d_mapDet;

    private guiTextField d_fldPre;

    private Map<String, Object> d_mapPre;

    private guiTextField d_fldDia;

    private Map<String, Object> d_mapDia;

    private guiUnitDoubleField d_fldTorsoMean;

    private guiUnitDoubleField d_fldShoulderMean;

    private guiTextField d_fldVel;

    private Map<String, Object> d_mapVel;

    private guiTextField d_fldTau;

    private Map<String, Object> d_mapTau;

    private guiUnitDoubleField d_fldTauRot;

    private guiUnitDoubleField d_fldMInertia;

    private guiUnitDoubleField d_fldFConstA;

    private guiUnitDoubleField d_fldFConstB;

    /**
     * Plain double field without a unit, because L_NON_SP is read and written as a Double rather
     * than a UnitDouble.
     */
    private guiDoubleField d_fldLNonSp;

    private guiUnitDoubleField d_fldCYoung;

    private guiUnitDoubleField d_fldKappa;

    /**
     * Builds the whole form. Each unit field takes its unit from the application's UnitSystem
     * once, at construction. The parent dialog becomes the owner of every distribution dialog
     * opened from this panel.
     */
    public PersEditor(JDialog parent) {
        
        UnitSystem us = EltaBex.getApp().getUnitSystem();
        
        guiLabel lblFyi = new guiLabel(Intl.__("Description:"));
        lblFyi.setToolTipText("FYI");

        d_fldFyi = new guiTextField();

        // Each distribution gets a read-only summary field and an empty map. The map stays empty
        // until init fills it.
        d_fldDet = createStatField();
        d_mapDet = new HashMap<String, Object>();

        d_fldPre = createStatField();
        d_mapPre = new HashMap<String, Object>();
        
        d_fldDia = createStatField();
        d_mapDia = new HashMap<String, Object>();
        
        d_fldTorsoMean = new guiUnitDoubleField(us.getLengthUnit());
        d_fldShoulderMean = new guiUnitDoubleField(us.getLengthUnit());
        
        d_fldVel = createStatField();
        d_mapVel = new HashMap<String, Object>();
        
        d_fldTau = createStatField();
        d_mapTau = new HashMap<String, Object>();
        
        d_fldTauRot = new guiUnitDoubleField(us.getTimeUnit());
        d_fldMInertia = new guiUnitDoubleField(us.getMomentOfInertia());
        
        d_fldFConstA = new guiUnitDoubleField(us.getForce());
        d_fldFConstB = new guiUnitDoubleField(us.getLengthUnit());
        d_fldLNonSp = new guiDoubleField();

        d_fldCYoung = new guiUnitDoubleField(us.getForce());
        d_fldKappa = new guiUnitDoubleField(us.getForce());
        
        setLayout(new GridBagLayout());
                
        // Counts grid rows. It is increased after each logical row so that the next group starts
        // on a new row.
        int row = 0;

        GridBagUtil.add(this, lblFyi, 0, row, 1, 1, 0, 0, 6,
                12, 0, 0, 0, 17);
        GridBagUtil.add(this, d_fldFyi, 1, row, 1, 1, 0, 0, 6,
                0, 2, 0, 0,
                17);

        row++;
        
        guiLabel lblDet = new guiLabel(Intl.__("Detection Time:"));
        lblDet.setToolTipText("DET_EVAC_DIST");

        JButton btnDet = new JButton(Intl.__("Edit..."));
        // The listener gets the same map and field that init and commit use. Passing a different
        // map here would make edits invisible to commit.
        btnDet.addActionListener(new StatListener(parent, this, d_fldDet, d_mapDet, us.getTimeUnit()));
        
        GridBagUtil.add(this, lblDet, 0, row, 1, 1, 0, 0, 6,
                12, 0, 0, 0, 17);
        GridBagUtil.add(this, d_fldDet, 1, row, 1, 1, 0, 0, 6,
                12, 0, 0, 0, 17);
        GridBagUtil.add(this, btnDet, 2, row, 1, 1, 0, 0, 6,
                0, 0, 0, 0, 17);
        
        row++;
        
        guiLabel lblPre = new guiLabel(Intl.__("Reaction Time:"));
        lblPre.setToolTipText("PRE_EVAC_DIST");

        JButton btnPre = new JButton(Intl.__("Edit..."));
        btnPre.addActionListener(new StatListener(parent, this, d_fldPre, d_mapPre, us.getTimeUnit()));
        
        GridBagUtil.add(this, lblPre, 0, row, 1, 1, 0, 0, 6,
                12, 0, 0, 0, 17);
        GridBagUtil.add(this, d_fldPre, 1, row, 1, 1, 0, 0, 6,
                12, 0, 0, 0, 17);
        GridBagUtil.add(this, btnPre, 2, row, 1, 1, 0, 0, 6,
                0, 0, 0, 0, 17);
        
        row++;
        
        guiLabel lblDia = new guiLabel(Intl.__("Diameter (Bounding):"));
        lblDia.setToolTipText("DIAMETER_DIST");

        JButton btnDia = new JButton(Intl.__("Edit..."));
        // Diameter is edited in length units. Detection, reaction and relaxation times use time
        // units, and velocity uses velocity units.
        btnDia.addActionListener(new StatListener(parent, this, d_fldDia, d_mapDia, us.getLengthUnit()));
        
        guiLabel lblTorsoMean = new guiLabel(Intl.__("Torso (Mean):"));
        lblTorsoMean.setToolTipText("D_TORSO_MEAN");
        
        guiLabel lblShoulderMean = new guiLabel(Intl.__("Shoulder (Mean):"));
        lblShoulderMean.setToolTipText("D_SHOULDER_MEAN");
        
        GridBagUtil.add(this, lblDia, 0, row, 1, 1, 0, 0, 6,
                12, 0, 0, 0, 17);
        GridBagUtil.add(this, d_fldDia, 1, row, 1, 1, 0, 0, 6,
                12, 0, 0, 0, 17);
        GridBagUtil.add(this, btnDia, 2, row, 1, 1, 0, 0, 6,
                0, 0, 0, 0, 17);

        row++;

        // Torso and shoulder means share a nested panel, so four components fit on one row under
        // the diameter row and that row spans the three outer columns.
        guiPanel pnlTorsoShoulder = new guiPanel(new GridBagLayout());
        GridBagUtil.add(pnlTorsoShoulder, lblTorsoMean, 0, 0, 1, 1, 0, 0, 0,
                6, 0, 0, 0, 17);
        GridBagUtil.add(pnlTorsoShoulder, d_fldTorsoMean, 1, 0, 1, 1, 0, 0, 0,
                12, 0, 0, 0, 17);
        GridBagUtil.add(pnlTorsoShoulder, lblShoulderMean, 2, 0, 1, 1, 0, 0, 0,
                6, 0, 0, 0, 17);
        GridBagUtil.add(pnlTorsoShoulder, d_fldShoulderMean, 3, 0, 1, 1, 0, 0, 0,
                0, 0, 0, 0, 17);
        GridBagUtil.add(this, pnlTorsoShoulder, 0, row, 3, 1, 0, 18, 6,
                0, 0, 0, 0, 17);
        
        row++;
        
        guiLabel lblVel = new guiLabel(Intl.__("Velocity:"));
        lblVel.setToolTipText("VELOCITY_DIST");

        JButton btnVel = new JButton(Intl.__("Edit..."));
        btnVel.addActionListener(new StatListener(parent, this, d_fldVel, d_mapVel, us.getVelocityUnit()));
        
        GridBagUtil.add(this, lblVel, 0, row, 1, 1, 0, 0, 6,
                12, 0, 0, 0, 17);
        GridBagUtil.add(this, d_fldVel, 1, row, 1, 1, 0, 0, 6,
                12, 0, 0, 0, 17);
        GridBagUtil.add(this, btnVel, 2, row, 1, 1, 0, 0, 6,
                0, 0, 0, 0, 17);
        
        row++;
        
        guiLabel lblTau = new guiLabel(Intl.__("Relaxation Time:"));
        lblTau.setToolTipText("TAU_EVAC_DIST");

        JButton btnTau = new JButton(Intl.__("Edit..."));
        btnTau.addActionListener(new StatListener(parent, this, d_fldTau, d_mapTau, us.getTimeUnit()));
        
        // Unicode escapes give the Greek letters tau, lambda and kappa. Each tooltip carries the
        // property name the field is stored under.
        guiLabel lblTauRot = new guiLabel(Intl.__("\u03c4:"));
        lblTauRot.setToolTipText("TAU_ROT");
        
        guiLabel lblMInertia = new guiLabel(Intl.__("I:"));
        lblMInertia.setToolTipText("M_INERTIA");

        GridBagUtil.add(this, lblTau, 0, row, 1, 1, 0, 0, 6,
                12, 0, 0, 0, 17);
        GridBagUtil.add(this, d_fldTau, 1, row, 1, 1, 0, 0, 6,
                12, 0, 0, 0, 17);
        GridBagUtil.add(this, btnTau, 2, row, 1, 1, 0, 0, 6,
                0, 0, 0, 0, 17);
        
        row++;

        // Same nested-panel layout as torso and shoulder, putting the rotation time and the moment
        // of inertia on one row.
        guiPanel pnlTauMInertia = new guiPanel(new GridBagLayout());
        GridBagUtil.add(pnlTauMInertia, lblTauRot, 0, 0, 1, 1, 0, 0, 0,
                6, 0, 0, 0, 17);
        GridBagUtil.add(pnlTauMInertia, d_fldTauRot, 1, 0, 1, 1, 0, 0, 0,
                12, 0, 0, 0, 17);
        GridBagUtil.add(pnlTauMInertia, lblMInertia, 2, 0, 1, 1, 0, 0, 0,
                6, 0, 0, 0, 17);
        GridBagUtil.add(pnlTauMInertia, d_fldMInertia, 3, 0, 1, 1, 0, 0, 0,
                0, 0, 0, 0, 17);
        GridBagUtil.add(this, pnlTauMInertia, 0, row, 3, 1, 0, 18, 6,
                0, 0, 0, 0, 17);
       
        row++;

        guiLabel lblSoc = new guiLabel(Intl.__("Social Force Parameters:"));
        
        guiLabel lblA = new guiLabel(Intl.__("A:"));
        lblA.setToolTipText("FCONST_A");
        
        guiLabel lblB = new guiLabel(Intl.__("B:"));
        lblB.setToolTipText("FCONST_B");

        guiLabel lblLambda = new guiLabel(Intl.__("\u03bb:"));
        lblLambda.setToolTipText("L_NON_SP");
        
        GridBagUtil.add(this, lblSoc, 0, row, 3, 1, 0, 0, 6,
                0, 0, 0, 0, 17);

        row++;

        // The three social-force fields share one nested row under their heading label.
        guiPanel pnlSoc = new guiPanel(new GridBagLayout());
        GridBagUtil.add(pnlSoc, lblA, 0, 0, 1, 1, 0, 0, 0,
                2, 0, 0, 0, 17);
        GridBagUtil.add(pnlSoc, d_fldFConstA, 1, 0, 1, 1, 0, 0, 0,
                12, 0, 0, 0, 17);
        GridBagUtil.add(pnlSoc, lblB, 2, 0, 1, 1, 0, 0, 0,
                2, 0, 0, 0, 17);
        GridBagUtil.add(pnlSoc, d_fldFConstB, 3, 0, 1, 1, 0, 0, 0,
                12, 0, 0, 0, 17);
        GridBagUtil.add(pnlSoc, lblLambda, 4, 0, 1, 1, 0, 0, 0,
                2, 0, 0, 0, 17);
        GridBagUtil.add(pnlSoc, d_fldLNonSp, 5, 0, 1, 1, 0, 0, 0,
                0, 0, 0, 0, 17);
        GridBagUtil.add(this, pnlSoc, 0, row, 3, 1, 0, 18, 6,
                0, 0, 0, 0, 17);

        row++;

        guiLabel lblContact = new guiLabel(Intl.__("Contact Force Parameters:"));
        
        guiLabel lblK = new guiLabel(Intl.__("K:"));
        lblK.setToolTipText("C_YOUNG");
        
        guiLabel lblKappa = new guiLabel(Intl.__("\u03ba:"));
        lblKappa.setToolTipText("KAPPA");
        
        GridBagUtil.add(this, lblContact, 0, row, 3, 1, 0, 0, 6,
                0, 0, 0, 0, 17);
        
        row++;
        
        // The two contact-force fields share one nested row. This last row is added before the
        // glue that follows it.
        guiPanel pnlContact = new guiPanel(new GridBagLayout());
        GridBagUtil.add(pnlContact, lblK, 0, 0, 1, 1, 0, 0, 0,
                2, 0, 0, 0, 17);
        GridBagUtil.add(pnlContact, d_fldCYoung, 1, 0, 1, 1, 0, 0, 0,
                12, 0, 0, 0, 17);
        GridBagUtil.add(pnlContact, lblKappa, 2, 0, 1, 1, 0, 0, 0,
                2, 0, 0, 0, 17);
        GridBagUtil.add(pnlContact, d_fldKappa, 3, 0, 1, 1, 0, 0, 0,
                0, 0, 0, 0, 17);
        GridBagUtil.add(this, pnlContact, 0, row, 3, 1, 0, 18, 0,
                0, 0, 0, 0, 17);

        GridBagUtil.addGlue(this);

        // Disabled until init receives a non-null Pers, so the form cannot be edited before it
        // holds an object.
        setEnabled(false);
    }

    /**
     * Summary field for a distribution. It is not editable, so a distribution can only change
     * through its dialog. The preferred width is three times the default while the height is
     * unchanged: a default of 50 by 20 pixels becomes 150 by 20.
     */
    private guiTextField createStatField() {
        guiTextField fld = new guiTextField();
        fld.setEditable(false);
        Dimension d = fld.getPreferredSize();
        fld.setPreferredSize(new Dimension(3 * d.width, d.height));
        return fld;
    }

    /**
     * Writes every field and every map entry into the Pers. Anything other than a Pers fails the
     * cast with ClassCastException. Map keys map to property suffixes: dist to the *_DIST name,
     * dist_mean to *_MEAN, dist_low to *_LOW, and so on. If no init has run, the maps are empty
     * and null is passed for each distribution property. Returns the same object it was given and
     * clears the modified flag.
     */
    public Object commit(Object o) {
        Pers p = (Pers) o;
        p.setProp("FYI", d_fldFyi.getValue());

        p.setProp("DET_EVAC_DIST", d_mapDet.get("dist"));
        p.setProp("DET_MEAN", d_mapDet.get("dist_mean"));
        p.setProp("DET_LOW", d_mapDet.get("dist_low"));
        p.setProp("DET_HIGH", d_mapDet.get("dist_high"));
        p.setProp("DET_PARA", d_mapDet.get("dist_para"));
        p.setProp("DET_PARA2", d_mapDet.get("dist_para2"));

        p.setProp("PRE_EVAC_DIST", d_mapPre.get("dist"));
        p.setProp("PRE_MEAN", d_mapPre.get("dist_mean"));
        p.setProp("PRE_LOW", d_mapPre.get("dist_low"));
        p.setProp("PRE_HIGH", d_mapPre.get("dist_high"));
        p.setProp("PRE_PARA", d_mapPre.get("dist_para"));
        p.setProp("PRE_PARA2", d_mapPre.get("dist_para2"));
        
        p.setProp("DIAMETER_DIST", d_mapDia.get("dist"));
        p.setProp("DIA_MEAN", d_mapDia.get("dist_mean"));
        p.setProp("DIA_LOW", d_mapDia.get("dist_low"));
        p.setProp("DIA_HIGH", d_mapDia.get("dist_high"));
        p.setProp("DIA_PARA", d_mapDia.get("dist_para"));
        p.setProp("DIA_PARA2", d_mapDia.get("dist_para2"));
        
        // Unit fields write back whatever their getValue returns, in the same order init reads
        // them.
        p.setProp("D_TORSO_MEAN", d_fldTorsoMean.getValue());
        p.setProp("D_SHOULDER_MEAN", d_fldShoulderMean.getValue());
        
        p.setProp("VELOCITY_DIST", d_mapVel.get("dist"));
        p.setProp("VEL_MEAN", d_mapVel.get("dist_mean"));
        p.setProp("VEL_LOW", d_mapVel.get("dist_low"));
        p.setProp("VEL_HIGH", d_mapVel.get("dist_high"));
        p.setProp("VEL_PARA", d_mapVel.get("dist_para"));
        p.setProp("VEL_PARA2", d_mapVel.get("dist_para2"));
        
        p.setProp("TAU_EVAC_DIST", d_mapTau.get("dist"));
        p.setProp("TAU_MEAN", d_mapTau.get("dist_mean"));
        p.setProp("TAU_LOW", d_mapTau.get("dist_low"));
        p.setProp("TAU_HIGH", d_mapTau.get("dist_high"));
        p.setProp("TAU_PARA", d_mapTau.get("dist_para"));
        p.setProp("TAU_PARA2", d_mapTau.get("dist_para2"));
        
        p.setProp("TAU_ROT", d_fldTauRot.getValue());
        p.setProp("M_INERTIA", d_fldMInertia.getValue());
        
        p.setProp("FCONST_A", d_fldFConstA.getValue());
        p.setProp("FCONST_B", d_fldFConstB.getValue());
        p.setProp("L_NON_SP", d_fldLNonSp.getValue());
        
        p.setProp("C_YOUNG", d_fldCYoung.getValue());
        p.setProp("KAPPA", d_fldKappa.getValue());
        
        // Cleared only after every property has been written, so an exception partway through
        // leaves the editor marked modified.
        setModified(false);
        return o;
    }

    /**
     * The editor is its own panel, so callers put this object straight into their layout.
     */
    public guiPanel getEditorPanel() {
        return this;
    }

    /**
     * Loads a Pers into the form. With null it only disables the panel and returns, leaving the
     * previous contents in the fields and maps.
     */
    public void init(Object o) {
        setEnabled(o != null);
        if (o == null) {
            return;
        }

        // Each property must hold the type its cast or field expects: String for FYI, UnitDouble
        // for the unit fields, and Double for L_NON_SP. Any other type throws ClassCastException.
        Pers p = (Pers) o;
        d_fldFyi.setValue((String) p.getProp("FYI"));

        // The map is overwritten key by key, so no value from an earlier Pers survives. Each
        // *_DIST property must be an Integer here, because getString unboxes it.
        d_mapDet.put("dist", p.getProp("DET_EVAC_DIST"));
        d_mapDet.put("dist_mean", p.getProp("DET_MEAN"));
        d_mapDet.put("dist_low", p.getProp("DET_LOW"));
        d_mapDet.put("dist_high", p.getProp("DET_HIGH"));
        d_mapDet.put("dist_para", p.getProp("DET_PARA"));
        d_mapDet.put("dist_para2", p.getProp("DET_PARA2"));
        // The summary is rebuilt immediately, so it always shows the object just loaded.
        d_fldDet.setText(getString(d_mapDet));

        d_mapPre.put("dist", p.getProp("PRE_EVAC_DIST"));
        d_mapPre.put("dist_mean", p.getProp("PRE_MEAN"));
        d_mapPre.put("dist_low", p.getProp("PRE_LOW"));
        d_mapPre.put("dist_high", p.getProp("PRE_HIGH"));
        d_mapPre.put("dist_para", p.getProp("PRE_PARA"));
        d_mapPre.put("dist_para2", p.getProp("PRE_PARA2"));
        d_fldPre.setText(getString(d_mapPre));

        d_mapDia.put("dist", p.getProp("DIAMETER_DIST"));
        d_mapDia.put("dist_mean", p.getProp("DIA_MEAN"));
        d_mapDia.put("dist_low", p.getProp("DIA_LOW"));
        d_mapDia.put("dist_high", p.getProp("DIA_HIGH"));
        d_mapDia.put("dist_para", p.getProp("DIA_PARA"));
        d_mapDia.put("dist_para2", p.getProp("DIA_PARA2"));
        d_fldDia.setText(getString(d_mapDia));
       
        d_fldTorsoMean.setValue((UnitDouble) p.getProp("D_TORSO_MEAN"));
        d_fldShoulderMean.setValue((UnitDouble) p.getProp("D_SHOULDER_MEAN"));
        
        d_mapVel.put("dist", p.getProp("VELOCITY_DIST"));
        d_mapVel.put("dist_mean", p.getProp("VEL_MEAN"));
        d_mapVel.put("dist_low", p.getProp("VEL_LOW"));
        d_mapVel.put("dist_high", p.getProp("VEL_HIGH"));
        d_mapVel.put("dist_para", p.getProp("VEL_PARA"));
        d_mapVel.put("dist_para2", p.getProp("VEL_PARA2"));
        d_fldVel.setText(getString(d_mapVel));
        
        d_mapTau.put("dist", p.getProp("TAU_EVAC_DIST"));
        d_mapTau.put("dist_mean", p.getProp("TAU_MEAN"));
        d_mapTau.put("dist_low", p.getProp("TAU_LOW"));
        d_mapTau.put("dist_high", p.getProp("TAU_HIGH"));
        d_mapTau.put("dist_para", p.getProp("TAU_PARA"));
        d_mapTau.put("dist_para2", p.getProp("TAU_PARA2"));
        d_fldTau.setText(getString(d_mapTau));
        
        d_fldTauRot.setValue((UnitDouble) p.getProp("TAU_ROT"));
        d_fldMInertia.setValue((UnitDouble) p.getProp("M_INERTIA"));
        
        d_fldFConstA.setValue((UnitDouble) p.getProp("FCONST_A"));
        d_fldFConstB.setValue((UnitDouble) p.getProp("FCONST_B"));
        d_fldLNonSp.setValue((Double) p.getProp("L_NON_SP"));
        
        d_fldCYoung.setValue((UnitDouble) p.getProp("C_YOUNG"));
        d_fldKappa.setValue((UnitDouble) p.getProp("KAPPA"));
        
        // Loading is not an edit, so the flag is cleared after the fields are filled.
        setModified(false);
    }

    /**
     * Builds a one-line description of a distribution map. The integer under dist selects the
     * template. All six values are cast before the switch, so each must have its expected type or
     * be null, and dist must be a non-null Integer. The template goes through Intl.__, and its
     * indexed placeholders keep the arguments in place if a translation reorders them. Example:
     * with dist 1, dist_low fills %1$s and dist_high fills %2$s in Uniform: [%1$s...%2$s], each
     * printed through its toString.
     */
    public static String getString(Map<String, Object> m) {
        String s = null;
        int d = (Integer) m.get("dist");
        UnitDouble x = (UnitDouble) m.get("dist_mean");
        UnitDouble a = (UnitDouble) m.get("dist_low");
        UnitDouble b = (UnitDouble) m.get("dist_high");
        Double p = (Double) m.get("dist_para");
        Double q = (Double) m.get("dist_para2");
        switch (d) {
        // Code -1 gives an empty summary, so the field shows nothing.
        case -1:
            s = "";
            break;
        case 0: // Constant: %s
            s = String.format(Intl.__("Constant: %s"), x);
            break;
        case 1: // Uniform: [%1$s...%2$s]
            s = String.format(Intl.__("Uniform: [%1$s...%2$s]"), a, b);
            break;
        case 2: // Truncated Normal: x=%1$s, a=%2$s, [%3$s...%4$s]
            // Truncated Normal uses the mean, the first parameter and both bounds, in that order.
            s = String.format(Intl.__("Truncated Normal: x=%1$s, a=%2$s, [%3$s...%4$s]"), x, p, a, b);
            break;
        case 3: // Gamma: a=%1$s, B=%2$s
            // Gamma, Beta, Weibull and Exponential print only the two unitless parameters and
            // ignore the mean and bounds.
            s = String.format(Intl.__("Gamma: a=%1$s, B=%2$s"), p, q);
            break;
        case 4: // Normal: x=%1$s, a=%2$s
            s = String.format(Intl.__("Normal: x=%1$s, a=%2$s"), x, p);
            break;
        case 5: // Log Normal: x=%1$s, a=%2$s, [0...%3$s]
            // Log Normal prints 0 as a fixed lower bound and uses only dist_high from the map.
            s = String.format(Intl.__("Log Normal: x=%1$s, a=%2$s, [0...%3$s]"), x, p, b);
            break;
        case 6: // Beta: a=%1$s, B=%2$s
            s = String.format(Intl.__("Beta: a=%1$s, B=%2$s"), p, q);
            break;
        case 7: // Triangular: x=%1$s, [%2$s...%3$s]
            s = String.format(Intl.__("Triangular: x=%1$s, [%2$s...%3$s]"), x, a, b);
            break;
        case 8: // Weibull: a=%1$s, B=%2$s
            s = String.format(Intl.__("Weibull: a=%1$s, B=%2$s"), p, q);
            break;
        case 9: // Exponential: a=%1$s, B=%2$s
            s = String.format(Intl.__("Exponential: a=%1$s, B=%2$s"), p, q);
            break;
        case 10: // Gumbel: a=%1$s
            // Gumbel prints only the first parameter.
            s = String.format(Intl.__("Gumbel: a=%1$s"), p);
            break;
        // Any code outside -1 to 10 fails the assertion when assertions are enabled. Otherwise it
        // returns the text unknown.
        default: 
            assert false;
            s = "unknown";
        }
        return s;
    }
}
