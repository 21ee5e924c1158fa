/*
 * Shows a dialog for editing a ramp function as a two-column table of input and output points,
 * where the input is chosen from a combo box. The combo holds the given default input, sometimes
 * the clock's pin, and the double-valued output pins of signal-source devices. The constructor
 * builds the combo, lays out the table, then calls loadData, which fills rows from an existing
 * Ramp converted into the unit system's units and sets the input column header. Changing the combo
 * selection refreshes that header through updateInputHeader. validateData checks the rows before
 * the dialog is accepted, and getRamp turns the table back into a Ramp using the currently
 * selected units.
 */
package eltabex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jscience.physics.units.Unit;

import static eltabex.Intl.__;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.Clock;
import eltabex.domain.ramp.IRampInput;
import eltabex.domain.ramp.Ramp;
import eltabex.domain.ramp.RampInputs;
import eltabex.domain.ramp.SignalInput;
import eltabex.domain.signals.IDoubleOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;

import melvotra.gui.Application;
import melvotra.gui.GridBagHelper;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.units.UnitDouble;

/**
 * Modify the values for the ramp function.
 */
public class RampFuncDlg extends guiDialog
{
    /**
     * Table editor whose column 0 holds input values and column 1 holds function values; getRamp
     * and the validation checks read both columns by index.
     */
    private guiTableEditor d_editor;
    /**
     * Item 0 is always the constructor's default input, which getRamp hands to the new Ramp as its
     * default.
     */
    private final guiComboBox<IRampInput> d_rampInputs;
    /**
     * Unit type of column 1, fixed for the dialog's lifetime; it chooses the output unit and is
     * stored in the built Ramp.
     */
    private final int d_fUnitType;
    /**
     * When true and the selected input has unit type 2, validateData demands a row whose input is
     * exactly 0.
     */
    private final boolean d_requiresT0;

    /**
     * The variable name will be used as the column header.
     */
    public RampFuncDlg(Ramp r, IRampInput variable, int type, String varName)
    {
        // Delegates with requireT0 false, so no zero-input row is required.
        this(r, variable, type, varName, false);
    }

    public RampFuncDlg(Ramp r, IRampInput def, int type,
                       String varName, boolean requireT0)
    {
        super(Application.getApp().getActiveFrame(),
              __("Ramping Function Values"),
              9);

        d_requiresT0 = requireT0;
        // The combo must exist before loadData, which selects the ramp's input in it and reads its
        // units.
        d_rampInputs = getRampInputs(def);

        d_fUnitType = type;

        // Column 0 starts with an empty header that updateInputHeader fills at the end of
        // loadData; column 1 keeps varName with the unit, e.g. "Fraction (u)" for a unit string
        // "u".
        String[] colNames = { "", formatColHeader(varName, type) };

        guiPanel dp = getDialogPane();
        dp.setLayout(new GridBagLayout());

        d_editor = new guiTableEditor(
            guiTableUtil.fixedColumnTable(
                colNames, new Class[] { Double.class, Double.class }),
            30);
        d_editor.getTable().setNullValuesAllowed(false);
        d_editor.setPreferredSize(new Dimension(410,250));

        GridBagHelper gbh = new GridBagHelper(dp);

        Object[] cols = new Object[] {
            __("Function Input:"), d_rampInputs
        };
        gbh.addRow(cols);
        cols = new Object[] {
            d_editor, new double[] { 1.0, 1.0 }, GridBagHelper.REMAINING
        };
        gbh.addRow(cols);

        // Runs even when r is null so the input column header still gets set.
        loadData(r);
        d_editor.getTable().autoSizeColumns(200);

        setResizable(true);
        setMinimumSizeEnabled(true);
    }

    /**
     * Factory for a dialog whose default input is time and whose output uses unit type 28, with
     * column header "Fraction".
     */
    public static RampFuncDlg newTimeFracDlg(Ramp r, boolean requireT0)
    {
        return new RampFuncDlg(r, RampInputs.TIME, 28,
                               __("Fraction"), requireT0);
    }

    /**
     * Returned combo box has Time and all signals as items.
     * @param def The default signal to be chosen in the combo.
     * @return the combo box.
     */
    private guiComboBox<IRampInput> getRampInputs(IRampInput def)
    {
        // One SignalInput per IDoubleOutPin of each ISignalSource device; pins of other types are
        // skipped.
        final List<IRampInput> inputs = new ArrayList<IRampInput>();

        for(IDevice d : EltaBex.getApp().getMediator().getDevices()) {
            if(d instanceof ISignalSource) {
                for(IOutPin p : ((ISignalSource)d).getOutputPins()) {
                    if(p instanceof IDoubleOutPin) {
                        inputs.add(new SignalInput((IDoubleOutPin)p));
                    }
                }
            }
        }

        IRampInput[] sigArr = inputs.toArray(new IRampInput[inputs.size()]);
        // Case-insensitive name order, so "alpha" sorts before "Beta".
        Arrays.sort(sigArr, new Comparator<IRampInput>() {
                @Override
                public int compare(IRampInput a, IRampInput b)
                {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });

        guiComboBox<IRampInput> combo = new guiComboBox<IRampInput>();
        // Added first so it stays item 0, which getRamp relies on.
        combo.addItem(def);

        // disallow choosing the clock - this is implied anyway when the
        // function inputs time

        if(def.getUnitType() != 2) {
            // The clock's first output pin is offered, right after def and before the device pins,
            // only when def's unit type is not 2.
            IDoubleOutPin clockOut =
                (IDoubleOutPin)Clock.INSTANCE.getOutputPins().get(0);
            combo.addItem(new SignalInput(clockOut));
        }

        for(IRampInput s : sigArr) {
            combo.addItem(s);
        }

        // make devices show up differently from actual function inputs

        combo.setRenderer(new DefaultListCellRenderer() {
                // SignalInputs whose unit type is not 2 are labelled "Device: name", type-2
                // SignalInputs show the TIME input's name, and other inputs show their own name.
                public Component getListCellRendererComponent(
                    JList list, Object value,
                    int index, boolean isSelected, boolean cellHasFocus)
                {

                    // DefaultListCellRenderer returns itself, so the setText below changes the
                    // returned component.
                    Component c = super.getListCellRendererComponent(
                        list, value, index, isSelected, cellHasFocus);
                    IRampInput input = (IRampInput)value;

                    String name = input.getName();
                    if(input instanceof SignalInput) {
                        SignalInput sigInput = (SignalInput)input;
                        if(sigInput.getUnitType() != 2) {
                            name = String.format(__("Device: %s"),
                                                 input.getName());
                        }
                        else {
                            name = RampInputs.TIME.getName();
                        }
                    }

                    setText(name);
                    return c;
                }
            });


        // Selection is set before the listener is added; updateInputHeader would otherwise run
        // while d_editor is still unassigned in the constructor.
        combo.setSelectedItem(def);
        combo.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    // DESELECTED events are ignored, so the header is rebuilt once per change.
                    if(e.getStateChange() ==  ItemEvent.SELECTED) {
                        updateInputHeader();
                    }
                }
            });

        return combo;
    }

    private void updateInputHeader()
    {
        // Only the header changes; numbers already in column 0 are not converted to the new
        // input's unit.
        IRampInput input = (IRampInput)d_rampInputs.getSelectedItem();
        String header = formatColHeader(input.getName(), input.getUnitType());

        TableColumn timeCol = d_editor.getTable().getColumnModel().getColumn(0);
        timeCol.setHeaderValue(header);
        d_editor.getTable().repaint();
    }

    private String formatColHeader(String name, int type)
    {
        // An empty unit string yields the bare name; name "Time" with unit "s" gives "Time (s)".
        String unitName = getUnit(type).toString();
        return unitName.isEmpty() ? name : String.format("%s (%s)",
                                                         name, unitName);
    }

    private Unit getTUnit()
    {
        // Follows the live selection, so after the user switches input, getRamp reads column 0 in
        // the new input's unit.
        IRampInput input = (IRampInput)d_rampInputs.getSelectedItem();
        return getUnit(input.getUnitType());
    }

    private Unit getFUnit()
    {
        return getUnit(d_fUnitType);
    }

    private Unit getUnit(int type)
    {
        return EltaBex.getApp().getUnitSystem().getUnit(type);
    }

    public int doModal()
    {
        // The size is saved after the dialog closes, whatever button ended it.
        int ans = super.doModal();
        savePreferredSize(PyroPrefs.LastRampDlgSizeX.key,
                          PyroPrefs.LastRampDlgSizeY.key);
        return ans;
    }

    public boolean validateData(boolean yesNo, boolean forceData)
    {
        // The base checks run first; each check below shows a message, returns focus and rejects
        // the data.
        if(!super.validateData(yesNo, forceData)) {
            return false;
        }

        TableModel model = d_editor.getTable().getModel();

        if(model.getRowCount() == 0) {
            showMessageBox(__("Error: At least one point must be entered for the function."));
            requestFocusHack();
            return false;
        }

        // A duplicate is two rows equal in both columns: rows (1.0, 2.0) and (1.0, 3.0) pass,
        // while (1.0, 2.0) twice is rejected.
        if(!noDuplicates(model)) {
            showMessageBox(__("Error: Duplicate function time points are not permitted."));
            requestFocusHack();
            return false;
        }

        // The zero-input row is required only when the selected input has unit type 2 and the
        // dialog was built with requireT0.
        if(isTime() && d_requiresT0 && !containTimeZero(model)) {
            showMessageBox(__("Error: Function must contain an entry for t = 0."));
            requestFocusHack();
            return false;
        }

        return true;
    }

    private boolean noDuplicates(TableModel model)
    {
        int rows = model.getRowCount();
        for(int i=0; i < rows; i++) {
            // Each pair of rows is compared once (j < i) using exact double equality.
            for(int j=0; j < i; j++) {
                boolean allEqual =
                    (guiTableUtil.getDouble(model, i, 0)
                     == guiTableUtil.getDouble(model, j, 0)) &&
                    (guiTableUtil.getDouble(model, i, 1)
                     == guiTableUtil.getDouble(model, j, 1));
                if(allEqual) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isTime()
    {
        IRampInput in = (IRampInput)d_rampInputs.getSelectedItem();
        return in.getUnitType() == 2;
    }

    private boolean containTimeZero(TableModel model)
    {
        int rows = model.getRowCount();
        for(int i=0; i < rows; i++) {
            // Exact comparison; -0.0 also matches, but 1e-9 does not.
            if(guiTableUtil.getDouble(model, i, 0) == 0.0) {
                return true;
            }
        }
        return false;
    }

    public void loadData(Ramp r)
    {
        guiDefaultTableModel model = (guiDefaultTableModel)d_editor.getTable().getModel();

        if(r != null) {
            // The ramp's input is selected before the units are read, so its t values are
            // converted into that input's unit.
            d_rampInputs.setSelectedItem(r.getInput());

            Unit tUnit = getTUnit();
            Unit fUnit = getFUnit();

            // Records fill rows 0, 1, 2… in the ramp's order, with t in the input unit and f in
            // the output unit.
            int i = 0;
            for(Ramp.Entry entry : r.getRecords()) {
                UnitDouble t = entry.t;
                UnitDouble f = entry.f;
                model.setValueAt(t.getValue(tUnit), i, 0);
                model.setValueAt(f.getValue(fUnit), i, 1);
                i++;
            }
        }
        // Column 0's header is set here both for a null ramp and for a loaded one.
        updateInputHeader();
    }

    /**
     * @return null if there is no function to ramp
     */
    public Ramp getRamp()
    {
        TableModel model = d_editor.getTable().getModel();
        final int rows = model.getRowCount();
        // Rows are taken in table order and are not sorted here.
        if(rows > 0) {
            Vector<Ramp.Entry> records = new Vector<Ramp.Entry>(rows);

            IRampInput input = (IRampInput)d_rampInputs.getSelectedItem();
            Unit tUnit = getTUnit();
            Unit fUnit = getFUnit();

            for(int i=0; i < rows; i++) {
                UnitDouble t = new UnitDouble((Double)model.getValueAt(i, 0),
                                              tUnit);
                UnitDouble f = new UnitDouble((Double)model.getValueAt(i, 1),
                                              fUnit);
                records.add(new Ramp.Entry(t, f));
            }

            // The Ramp gets combo item 0 as its default input, the selected input and the fixed
            // output unit type.
            return new Ramp(
                records, d_rampInputs.getItemAt(0),
                input, d_fUnitType);
        }
        // An empty table means there is no function to ramp.
        return null;
    }
}
