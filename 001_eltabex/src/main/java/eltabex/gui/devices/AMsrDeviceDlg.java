package eltabex.gui.devices;

import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.measurers.IMeasurer;
import eltabex.domain.measure.Measurement;

import melvotra.util.theUtil;

/**
 * Base dialog for measuring devices.
 * Keeps track of the loaded device to know when the
 * measured quantity should be considered changed.
 *
 * @param <T> The type of device which is loaded into and saved from
 *            this dialog.
 */
public abstract class AMsrDeviceDlg<T extends IMeasurer> extends ADeviceDlg<T> {
    /**
     * Null until load is called, meaning a new device is being created and there is nothing to
     * compare the quantity with.
     */
    private T d_loadedDevice;

    public AMsrDeviceDlg(final JFrame owner, final String title, final PyroMod pyMod,
                         final String labelNameAtt, final String defaultNamePrefix) {
        super(owner, title, pyMod, labelNameAtt, defaultNamePrefix);
    }

    @Override
    public void load(final T devc) {
        super.load(devc);
        d_loadedDevice = devc;
    }

    /**
     * Asks for confirmation only when the quantity's unit type changes on an existing device that
     * other objects depend on; declining keeps the dialog open.
     */
    @Override
    public boolean validateData(boolean notify, boolean setFocus) {
        if (!super.validateData(notify, setFocus)) {
            return false;
        }

        Measurement msr = getNewMsr();
        // Only measurement 0 is compared; a new device or an unchanged measurement needs no
        // further checks.
        if (d_loadedDevice == null || theUtil.equal(msr, d_loadedDevice.getMeasurement(0)))
            return true;

        // if units are the same, then things like valid ranges and stuff are okay.
        if (d_loadedDevice.getMeasurement(0).getUnitType() == msr.getUnitType())
            return true;

        // if other objects depend on this device, ask the user.
        Set dependents = getModel().getDependencies(d_loadedDevice).getDependents(d_loadedDevice);
        // With no dependents no one has to reinterpret units, so the change goes ahead without a
        // prompt.
        if (!dependents.isEmpty()) {
            if (JOptionPane.showConfirmDialog(this, Intl.__(
                    "Changing the quantity type will cause the objects using this device to\n" +
                            "reinterpret their units.  Would you like to continue?"),
                    Intl.__("Change Quantity Type?"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                return false;
        }

        return true;
    }

    /**
     * The currently selected measurement in which the probe is to
     * measure.  Changing this measurement is similar to changing the
     * unit type.
     *
     * @return the curently selected measurement.
     */
    protected abstract Measurement getNewMsr();
}
