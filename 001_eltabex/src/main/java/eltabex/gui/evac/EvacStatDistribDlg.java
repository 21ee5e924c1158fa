/*
 * Edits one statistical distribution as a property map: setValues loads the type code and five
 * values from keys such as DIST and DIST_MEAN, and getValues returns them in a new map. The combo
 * row and the stored type differ by one, through typeFromCbIndex and cbIndexFromType. Each change
 * of the combo runs updateEnabled, which enables only the inputs the chosen type uses. Mean and
 * bounds are length values in the unit passed to the constructor, and the two parameters are plain
 * doubles.
 */
package eltabex.gui.evac;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;

import org.jscience.physics.units.Unit;

import eltabex.Intl;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

public class EvacStatDistribDlg extends guiDialog {

    private guiUnitDoubleField d_mean, d_low, d_high;
    private guiDoubleField d_para, d_para2;
    private guiComboBox d_cbType;
    private guiLabel d_lblMean, d_lblLow, d_lblHigh, d_lblPara, d_lblPara2;

    /**
     * Keys of the map used by setValues and getValues: DIST holds the type as an Integer, the
     * mean, low and high keys hold UnitDouble values, and the two parameter keys hold Double
     * values.
     */
    public static final String DIST="dist",
        DIST_MEAN="dist_mean",
        DIST_PARA="dist_para",
        DIST_PARA2="dist_para2",
        DIST_LOW="dist_low",
        DIST_HIGH="dist_high";

    //cbIndex (0..11) <-> data type (-1..10) mappings
    private static final int typeFromCbIndex(int ix) {
        // Combo row 0 ("Unset") maps to type -1, so, for example, row 3 gives type 2 and type 2
        // gives row 3.
        return ix - 1;
    }
    private static final int cbIndexFromType(int type) {
        return type + 1;
    }

    /**
     * lengthUnit sets the unit of the mean, low and high fields; the two parameter fields carry no
     * unit.
     */
    public EvacStatDistribDlg(JDialog owner, Unit lengthUnit) {
        super(owner,
            Intl.__("Statistical Distribution"),
            9);

        d_mean = new guiUnitDoubleField(lengthUnit);

        d_low = new guiUnitDoubleField(lengthUnit);

        d_high = new guiUnitDoubleField(lengthUnit);

        d_para = new guiDoubleField();

        d_para2 = new guiDoubleField();

        guiLabel lblType = new guiLabel(Intl.__("Distribution:"));
        // Row order fixes the stored type code through typeFromCbIndex, so inserting or reordering
        // entries would shift every saved type.
        d_cbType = new guiComboBox(new Object[] {
            Intl.__("Unset"),
            Intl.__("Constant"),
            Intl.__("Uniform"),
            Intl.__("Truncated Normal"),
            Intl.__("Gamma"),
            Intl.__("Normal"),
            Intl.__("Log Normal"),
            Intl.__("Beta"),
            Intl.__("Triangular"),
            Intl.__("Weibull"),
            Intl.__("Exponential"),
            Intl.__("Gumbel")
        });

        guiPanel pane = getDialogPane();
        pane.setLayout(new GridBagLayout());

        guiPanel typePane = new guiPanel(new GridBagLayout());
        GridBagUtil.add(
            typePane,
            lblType,
            0, 0, 1, 1,
            0, 0, 0, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            typePane,
            d_cbType,
            1, 0, 1, 1,
            0, 0, 0, 0, 0,
            0.0, 0.0,
            GridBagConstraints.EAST);

        // Row 0 holds the type selector across four columns, row 1 holds x, row 2 holds x[min] and
        // x[max], and row 3 holds the two parameters side by side.
        int row = 0;
        GridBagUtil.add(
            pane,
            typePane,
            0, row, 4, 1,
            0, 0, 12, 0, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);

        row += 1;

        d_lblMean = new guiLabel(Intl.__("x:"));
        GridBagUtil.add(
            pane,
            d_lblMean,
            0, row, 1, 1,
            0, 18, 6, 2, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            pane,
            d_mean,
            1, row, 1, 1,
            0, 6, 6, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);

        row += 1;

        d_lblLow = new guiLabel(Intl.__("x[min]:"));
        d_lblHigh = new guiLabel(Intl.__("x[max]:"));

        GridBagUtil.add(
            pane,
            d_lblLow,
            0, row, 1, 1,
            0, 18, 6, 2, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            pane,
            d_low,
            1, row, 1, 1,
            0, 6, 6, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);

        GridBagUtil.add(
            pane,
            d_lblHigh,
            2, row, 1, 1,
            0, 0, 6, 2, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            pane,
            d_high,
            3, row, 1, 1,
            0, 6, 6, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);

        row += 1;

        d_lblPara = new guiLabel("\u03b1:");
        d_lblPara2 = new guiLabel("\u03bb ( \u03b2 ):");
        GridBagUtil.add(
            pane,
            d_lblPara,
            0, row, 1, 1,
            0, 18, 6, 2, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            pane,
            d_para,
            1, row, 1, 1,
            0, 6, 6, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);

        GridBagUtil.add(
            pane,
            d_lblPara2,
            2, row, 1, 1,
            0, 0, 6, 2, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);
        GridBagUtil.add(
            pane,
            d_para2,
            3, row, 1, 1,
            0, 6, 6, 12, 0,
            0.0, 0.0,
            GridBagConstraints.WEST);

        // Any change of the selection recomputes which inputs are enabled.
        d_cbType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateEnabled();
            }
        });

        // Runs once so the enabled state matches the initial selection before setValues is called.
        updateEnabled();
    }

    private void updateEnabled() {
        // For example, "Uniform" (row 2, type 1) enables only x[min] and x[max]; "Truncated
        // Normal" (row 3, type 2) enables x, both bounds and the first parameter; "Unset" (type
        // -1) is in none of the lists, so all five inputs are disabled.
        int cgdType = typeFromCbIndex(d_cbType.getSelectedIndex());

        boolean mean =
            cgdType == 0 || cgdType == 2 || cgdType == 4 ||
            cgdType == 5 || cgdType == 7;

        boolean low = cgdType == 1 || cgdType == 2 || cgdType == 7;

        boolean high =
            cgdType == 1 || cgdType == 2 || cgdType == 5 ||
            cgdType == 7;

        boolean para =
            cgdType == 2 || cgdType == 3 || cgdType == 4 ||
            cgdType == 5 || cgdType == 6 || cgdType == 8 ||
            cgdType == 9 || cgdType == 10;

        boolean para2 =
            cgdType == 3 || cgdType == 5 || cgdType == 6 ||
            cgdType == 8 || cgdType == 9;

        // Each label is toggled together with its field, so a disabled input also shows a greyed
        // label.
        setEnabled(mean, d_lblMean, d_mean);
        setEnabled(low, d_lblLow, d_low);
        setEnabled(high, d_lblHigh, d_high);
        setEnabled(para, d_lblPara, d_para);
        setEnabled(para2, d_lblPara2, d_para2);
    }

    /**
     * DIST must be present as an Integer, or unboxing throws; the other keys are cast to
     * UnitDouble or Double. The combo is set last, so when the selection changes its listener
     * refreshes the enabled inputs for the loaded type.
     */
    public void setValues(Map<String, Object> props) {
        d_mean.setValue((UnitDouble) props.get(DIST_MEAN));
        d_low.setValue((UnitDouble) props.get(DIST_LOW));
        d_high.setValue((UnitDouble) props.get(DIST_HIGH));
        d_para.setValue((Double) props.get(DIST_PARA));
        d_para2.setValue((Double) props.get(DIST_PARA2));

        int typ = (Integer)props.get(DIST);
        d_cbType.setSelectedIndex(cbIndexFromType(typ));
    }

    /**
     * Builds a new map on each call and stores all five values whatever the type, so disabled
     * fields still pass on their current contents.
     */
    public Map<String, Object> getValues() {

        Map<String, Object> props = new HashMap<String, Object>();

        props.put(DIST, typeFromCbIndex(d_cbType.getSelectedIndex()));

        props.put(DIST_MEAN, d_mean.getValue());
        props.put(DIST_LOW, d_low.getValue());
        props.put(DIST_HIGH, d_high.getValue());

        props.put(DIST_PARA, d_para.getValue());
        props.put(DIST_PARA2, d_para2.getValue());

        return props;
    }

    /**
     * Overload that toggles the listed components; with no components it does nothing, and a call
     * with only a boolean resolves to the inherited single-argument setEnabled instead.
     */
    public void setEnabled(boolean enabled, JComponent ... comps) {
        for (JComponent c : comps) {
            c.setEnabled(enabled);
        }
    }
}
