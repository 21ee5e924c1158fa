package eltabex.gui;

import java.awt.GridBagLayout;
import java.util.HashSet;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.INamed;
import eltabex.domain.managers.IUniquePyroManager;
import eltabex.domain.managers.Util;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

/**
 *
 * Asks the user for a unique name for a new object.
 */
public class NewDlg<T extends INamed, MgrT extends IUniquePyroManager<T>> extends guiDialog {
    /**
     * Lookups by name go through this manager; validateData rejects any name for which get returns
     * non-null.
     */
    private MgrT d_mgr;
    private guiTextField d_name = null;
    private final String d_baseName, d_typeDesc;
    /**
     * Created on the first addReservedName call, so it stays null when nothing is reserved;
     * validateData checks for null before use.
     */
    private Set<String> d_reservedNames;
    /**
     * Passed to Util.getUniqueName so the suggested name carries a number even when the bare base
     * name is free.
     */
    private final boolean d_appendOne;

    /**
     * Creates a <tt>NewDlg</tt> for the specified group of objects.
     *
     * @param mgr The {@link IUniquePyroManager manager} for the current model
     * type.
     * @param baseName Default name for the object.
     * @param typeDesc The type of object this dialog is creating, used in the
     * title and prompts.
     */
    public NewDlg(MgrT mgr, String baseName, String typeDesc) {
        // Defaults to not forcing a numeric suffix.
        this(mgr, baseName, typeDesc, false);
    }

    /**
     * Creates a <tt>NewDlg</tt> for the specified group of objects.
     *
     * @param mgr The {@link IUniquePyroManager manager} for the current model
     * type.
     * @param baseName Default name for the object.
     * @param typeDesc The type of object this dialog is creating, used in the
     * title and prompts.
     * @param appendOne Force appending a number starting at 1.
     */
    public NewDlg(MgrT mgr, String baseName, String typeDesc, boolean appendOne) {
        super(Application.getApp().getActiveFrame(), String.format(Intl.__("New %s"), typeDesc), 9);
        d_mgr = mgr;
        d_baseName = baseName;
        d_typeDesc = typeDesc;
        d_appendOne = appendOne;
        // Fields used by generateUniqueName are assigned above, so this must stay after them.
        d_name = new guiTextField(generateUniqueName());

        // Lay out the main elements.
        guiPanel main = getDialogPane();
        main.setLayout(new GridBagLayout());
        GridBagUtil.add(main, new guiLabel(Intl.__("Name") + ":"), 0, 0, 1, 1, 0,
                0, 6, 12, 0, 0.0, 0.0, 17);
        GridBagUtil.add(main, d_name, 1, 0, 1, 1, 0, 0, 6, 0);
    }

    /**
     * Adds a reserved <tt>name</tt> that will not be accepted if entered by the
     * user.
     *
     * @param name The reserved name.
     */
    public void addReservedName(String name) {
        // Lazy creation keeps dialogs without reserved names from allocating a set.
        if (d_reservedNames == null) {
            d_reservedNames = new HashSet<String>();
        }
        d_reservedNames.add(name);
    }

    @Override
    public boolean validateData(boolean checkFinal, boolean showErrorMessages) {
        if (!super.validateData(checkFinal, showErrorMessages)) {
            return false;
        }
        String name = d_name.getText();
        // An empty name is rejected before the uniqueness checks, so the manager is never asked
        // about "".
        if (d_name.getText().length() < 1) {
            showMessageBox(String.format(Intl.__("You must name the %s."), d_typeDesc));
            d_name.requestFocus();
            d_name.selectAll();
            return false;
        }

        // If the name is in use, complain.
        if (d_mgr.get(name) != null) {
            showMessageBox(Intl.__("Name already in use.") + "\n"
                    + String.format(Intl.__("Each %s must have a unique name."), d_typeDesc));
            d_name.requestFocus();
            d_name.selectAll();
            return false;
        }

        // If the name is reserved, complain.
        if (d_reservedNames != null && d_reservedNames.contains(name)) {
            showMessageBox(Intl.__("This name is reserved.  Please choose another."));
            d_name.requestFocus();
            d_name.selectAll();
            return false;
        }
        return true;
    }

    @Override
    public int doModal() {
        return super.doModal();
    }

    /**
     * Gets the name entered by the user.
     *
     * @return The name.
     */
    @Override
    public String getName() {
        // Returns the field's value rather than the component name that getName would otherwise
        // give.
        return d_name.getValue();
    }

    /**
     * Returns the suggested unique name.
     *
     * @return A name not yet used by the manager.
     */
    private String generateUniqueName() {
        // Get the default name.
        return Util.getUniqueName(d_mgr, d_baseName, d_appendOne);
    }

    /**
     * Returns true if the the name is in use.
     *
     * @param name The name to test.
     * @return True if the name is in use.
     */
    private boolean nameInUse(String name) {
        // Unused by validateData, which repeats the same lookup.
        if (d_mgr.get(name) != null) {
            return true;
        }
        return false;
    }
}
