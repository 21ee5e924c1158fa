/*
 * Builds a panel that edits one alarm setpoint: an enable checkbox, a unit-aware setpoint field
 * and two trip-flag checkboxes, laid out in one column or one row. The setpoint field's display
 * unit comes from the application's unit system for a measurement unit type. When load or a setter
 * passes a type that maps to a different unit, the field is rebuilt and the whole panel is laid
 * out again. load fills the controls from an AlarmInfo and save turns them back into one, with
 * null meaning a disabled alarm both ways.
 */
package eltabex.gui.devices;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.EltaBex;
import eltabex.domain.devices.AlarmInfo;
import eltabex.domain.devices.TripFlags;
import eltabex.domain.measure.Measurement;

import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;

/**
 * Panel for editing a device's alarm setpoint: whether it is enabled,
 * the setpoint value, and its trip flags (latch / initially on).
 */
public class AlarmInfoPanel extends guiPanel {
    /**
     * Values for the layout argument; addComponents treats any value other than LAYOUT_VERTICAL as
     * the horizontal arrangement.
     */
    public static final int LAYOUT_VERTICAL = 0;
    public static final int LAYOUT_HORIZONTAL = 1;

    /**
     * Checkbox, if set, indicates that alarms are enabled.
     */
    private final guiCheckBox d_enableAlarmCB;

    /**
     * Setpoint value used when the alarm is enabled.
     */
    private guiUnitDoubleField d_setpointFld;

    /**
     * If threshold trip level, initially on?
     */
    private final guiCheckBox d_initStateCB;

    /**
     * If threshold trip level, latch?
     */
    private final guiCheckBox d_latchCB;

    /**
     * Read again on every call to addComponents, so a panel rebuilt after a unit change keeps its
     * original arrangement.
     */
    private final int d_layout;

    public AlarmInfoPanel(final Measurement currentMsr) {
        this(currentMsr, LAYOUT_VERTICAL);
    }

    public AlarmInfoPanel(final Measurement currentMsr, final int layout) {
        this(currentMsr.getUnitType(), layout);
    }

    public AlarmInfoPanel(final int msrUnitType) {
        this(msrUnitType, LAYOUT_VERTICAL);
    }

    public AlarmInfoPanel(final int msrUnitType, final int layout) {
        super(new GridBagLayout());
        d_layout = layout;

        d_enableAlarmCB = new guiCheckBox(Intl.__("Enable Setpoint:"));

        // alarm fields
        Unit displayUnit = EltaBex.getApp().getUnitSystem().getUnit(msrUnitType);
        d_setpointFld = new guiUnitDoubleField(displayUnit);
        d_initStateCB = new guiCheckBox(Intl.__("Initially activated"));
        d_latchCB = new guiCheckBox(Intl.__("Trigger only once"));
        // Starts the flag boxes from the same bit value that save() writes for the trigger-once
        // box.
        loadTripFlags(1);

        addComponents();
    }

    private void addComponents() {
        // Ties the setpoint field and both flag boxes to the enable checkbox; it must run on every
        // rebuild because reinitSetpoint may have made a new field object.
        LinkStatus.link(d_enableAlarmCB, new Component[]{d_setpointFld, d_initStateCB, d_latchCB});
        if (d_layout == LAYOUT_VERTICAL) {
            // Pre-incremented from 1, so the rows are 2, 3 and 4: checkbox and field share row 2,
            // then each flag box spans three columns.
            int y = 1;
            GridBagUtil.add(this, d_enableAlarmCB,
                    0, ++y, 1, 1, 0, 0, 6, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_setpointFld,
                    1, y, 1, 1, 0, 0, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_latchCB,
                    0, ++y, 3, 1, 0, 12, 6, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_initStateCB,
                    0, ++y, 3, 1, 0, 12, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
        } else {
            GridBagUtil.add(this, d_enableAlarmCB,
                    0, 0, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
            // Column 1 is left empty, so the field sits at column 2 and the flag boxes at 3 and 4.
            GridBagUtil.add(this, d_setpointFld,
                    2, 0, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_latchCB,
                    3, 0, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_initStateCB,
                    4, 0, 1, 1, 0, 0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.WEST);
        }
    }

    public void setCurrentMsr(Measurement currentMsr) {
        reinitSetpoint(currentMsr.getUnitType());
    }

    public void setCurrentUnitType(int msrUnitType) {
        reinitSetpoint(msrUnitType);
    }

    /**
     * Shared by load and both setters. The display unit is fixed when a field is made, so a new
     * field is built from the old field's number; removeAll and addComponents then put every
     * control back, which also links the new field to the enable box.
     */
    private void reinitSetpoint(int msrUnitType) {
        Unit displayUnit = EltaBex.getApp().getUnitSystem().getUnit(msrUnitType);

        // detect if no need to reinit fld
        if (displayUnit == d_setpointFld.getDisplayUnit())
            return;

        // create sp fld with new display unit.
        guiUnitDoubleField newFld = new guiUnitDoubleField(
                d_setpointFld.getValue().getValueNoUnit(),
                displayUnit);

        // replace old with new
        d_setpointFld = newFld;
        removeAll();
        addComponents();

        invalidate();
        validate();
    }

    private boolean replaceFld(Container parent, guiUnitDoubleField newFld) {
        int n = parent.getComponentCount();
        for (int i = 0; i < n; ++i) {
            Component c = parent.getComponent(i);
            if (c == d_setpointFld) {
                parent.remove(i);
                parent.add(newFld, i);
                return true;
            } else if (c instanceof Container) {
                if (replaceFld((Container)c, newFld))
                    return true;
            }
        }
        return false;
    }

    public void load(final Measurement msr, final AlarmInfo data) {
        load(msr.getUnitType(), data);
    }

    public void load(final int msrUnitType, final AlarmInfo data) {
        // Null alarm data means the alarm is disabled; the setpoint field and flags then keep
        // their earlier values, the field in the measurement's unit.
        d_enableAlarmCB.setSelected(data != null);
        // Runs even when data is null, so the field always ends up in the unit for msrUnitType.
        reinitSetpoint(msrUnitType);
        if (data != null) {
            // value set after the reinit so we don't lose data when units change
            d_setpointFld.setValue(data.setpoint);

            // flags/settings.
            loadTripFlags(data.tripFlags);
        }
    }

    /**
     * Returns null when the enable box is clear, the same case load treats as disabled, so a null
     * alarm survives a load and save unchanged.
     */
    public AlarmInfo save() {
        if (!d_enableAlarmCB.isSelected())
            return null;

        // get trip flags
        int tripFlags = 0;
        // Bit 2 records the initially-activated box and bit 1 the trigger-once box; both ticked
        // gives 3, only trigger-once gives 1.
        if (d_initStateCB.isSelected())
            tripFlags |= 2;
        if (d_latchCB.isSelected())
            tripFlags |= 1;

        return new AlarmInfo(d_setpointFld.getValue(), tripFlags);
    }

    private void loadTripFlags(int tripFlags) {
        d_initStateCB.setSelected(TripFlags.initiallyOn(tripFlags));
        d_latchCB.setSelected(TripFlags.latch(tripFlags));
    }
}
