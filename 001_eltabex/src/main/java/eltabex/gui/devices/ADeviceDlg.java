package eltabex.gui.devices;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.IDevice;
import eltabex.domain.managers.Util;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

/**
 * Manages the part of the dialog related to device name and quantity, and
 * any other aspects common to all devices (eg devices have locations, but
 * since there's several different ways of specifying locations, we leave
 * that out of this base class).
 * <p><p>
 * This dialog loads its data via a 2-stage process:
 * <ul>
 *   <li>First, it loads data for all aspects that are applicable to
 *       all device types.  This is the 'load' function.
 *   <li>Second, it loads data that is specific to a particular device
 *       type.  However, since this sort of thing is done by subclasses
 *       of this, you will not see the 2nd stage load in this class.
 * </ul>
 * The same process/design applies to the saving process.
 *
 * @param <T> The type of device which is loaded into and saved from
 *            this dialog.
 */
public class ADeviceDlg<T extends IDevice> extends guiDialog {
    /**
     * Model in which devices are loaded from/saved to.
     */
    private final PyroMod d_pyMod;

    /**
     * Name of the device loaded into/saved from this dialog, may be null or
     * empty indicating no device is being edited.
     */
    private String d_loadedName;

    /**
     * Editable name of the device.
     */
    private final guiTextField d_nameFld;

    /**
     * Constructs a new dialog, with the specified title, setting
     * up a default device name based on the prefix specified in
     * <tt>defaultNamePrefix</tt>, and the specified model.
     *
     * @param owner Window making the dialog modal relative to.
     * @param title Title of dialog
     * @param pyMod Model in which devices are loaded from/saved to
     * @param labelNameAtt Text of the label shown before the name field.
     * @param defaultNamePrefix Prefix to give unique name.
     */
    public ADeviceDlg(final JFrame owner, final String title, final PyroMod pyMod,
                      final String labelNameAtt, final String defaultNamePrefix) {
        // Builds the shared header row at grid row 0 spanning 10 columns; subclasses add their own
        // rows below it, starting at row 1 or later.
        super(owner, title, 9);
        d_pyMod = pyMod;

        final guiLabel deviceNameLbl = new guiLabel(labelNameAtt + ":");

        // The initial name is made unique against the existing devices, so a new device starts
        // with a name that passes the duplicate check in validateData.
        d_nameFld = new guiTextField(Util.getUniqueName(
                pyMod.getDevices(), defaultNamePrefix));

        // dialog pane init
        final guiPanel dlgPane = getDialogPane();
        dlgPane.setLayout(new GridBagLayout());

        // header panel init
        final guiPanel p = new guiPanel(new GridBagLayout());
        GridBagUtil.add(p, deviceNameLbl,
                0, 0, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(p, getNameFld(),
                1, 0, 1, 1, 0, 0, 0, 0, 2, 1.0, 0.0, GridBagConstraints.WEST);

        // add all contents
        GridBagUtil.add(dlgPane, p,
                0, 0, 10, 1, 0, 0, 6, 0, 2, 1.0, 0.0, GridBagConstraints.WEST);
    }

    /**
     * Disables the given quantity fields when any other object depends on the loaded device, so
     * the quantity cannot change under dependents. The tooltip is set only when disabling and is
     * never cleared on re-enable, so a stale message can remain.
     */
    protected static void updateQuantityEnableStatus(PyroMod model, IDevice loadedDevc, JComponent... fields) {
        // The dependency set is queried fresh on each call; it reflects the model at that moment,
        // not when the dialog was opened.
        final Set deps = model.getDependencies(loadedDevc).getDependents(loadedDevc);
        final boolean enabled = deps.isEmpty();
        for (JComponent f : fields) {
            f.setEnabled(enabled);
            if (!enabled)
                f.setToolTipText(String.format(Intl.__("The device quantity can only be changed if no other objects rely on this device.  " +
                    "Currently %d objects rely on it."), deps.size()));
        }
    }

    /**
     * Replaces the current name with a unique name built from the given prefix; it also overwrites
     * any name the user already typed.
     */
    protected void setDefaultName(final String defaultName) {
        d_nameFld.setText(Util.getUniqueName(d_pyMod.getDevices(), defaultName));
    }

    /**
     * Records the loaded name so validateData can skip the duplicate check when the name is left
     * unchanged; without this the device would clash with itself.
     */
    public void load(final T devc) {
        d_nameFld.setText(devc.getName());
        d_loadedName = devc.getName();
    }

    /**
     * Saves the data to the input device, renaming it to the entered name.
     * Subclasses create a new device when <tt>devc</tt> is null.
     *
     * @param devc input device to edit, or null.
     * @return the resultant device; here the same as the input.
     */
    public T save(T devc) {
        // A null device means nothing is being edited, so no rename is done; subclasses build the
        // new device themselves.
        if (devc != null) {
            // The rename task runs right away through the device manager rather than being set
            // directly on the device.
            d_pyMod.getDevices().taskRename(devc, getDevcName()).run();
        }
        return devc;
    }

    protected String getDevcName() {
        return d_nameFld.getText();
    }

    protected guiTextField getNameFld() {
        return d_nameFld;
    }

    protected PyroMod getModel() {
        return d_pyMod;
    }

    /**
     * Returns true when the entered name is unchanged from the loaded one, or when the trimmed
     * name is non-empty and unused by any other device.
     */
    @Override
    public boolean validateData(boolean notify, boolean setFocus) {
        if (!super.validateData(notify, setFocus))
            return false;

        // if names are same as originally given, then i don't bother checking
        // the name. (otherwise i'd be re checking it!)
        if (d_nameFld.getText().equals(d_loadedName))
            return true;

        // check device name
        String devcName = d_nameFld.getText().trim();
        // The check uses the trimmed text, but save takes the untrimmed field text, so surrounding
        // spaces are kept in the stored name.
        if (devcName.length() < 1) {
            showInvalidEntryMessage(this, Intl.__("Please enter a name."));
            d_nameFld.requestFocus();
            return false;
        } else if (d_pyMod.getDevices().get(devcName) != null) {
            showInvalidEntryMessage(this,
                String.format(Intl.__("There is already a device named %s.\n" +
                              "Please enter another name."), devcName));
            d_nameFld.requestFocus();
            return false;
        }

        return true;
    }
}
