/*
 * Shows a modal dialog for choosing the group that the selected objects move into, with an option
 * to create a new subgroup under it. The combo box lists composites from the mediator's
 * obstructions and starts on the current group when one is given. validateData refuses a
 * destination that is one of the selected composites, or that one of them matches through its
 * isDecendent check. Callers read getGroup, isCreateNew and getNewText to act on the choice.
 */
package eltabex.gui.geom;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JFrame;

import static eltabex.Intl.__;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.gui.comboboxes.FDSCompositeComboBox;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class GroupChooserDlg extends guiDialog {
    private FDSComposite d_root;
    private Collection<? extends FDSObject> d_selected;
    private PyroMod d_mediator;
    private FDSCompositeComboBox d_group;
    private guiCheckBox d_createCB;
    private guiTextField d_newGroupFld;
    private FDSComposite d_newComposite;

    public GroupChooserDlg(JFrame parent, FDSComposite root, FDSComposite currentGroup,
            Collection<? extends FDSObject> selected) {
        super(parent, __("Change Group"), 9);

        d_root = root;
        d_selected = selected;

        d_mediator = ((EltaBex)Application.getApp()).getMediator();
        d_createCB = new guiCheckBox(__("New Subgroup")+":");
        d_newGroupFld = new guiTextField(__("New Group"));
        d_newGroupFld.setEnabled(false);
        d_newComposite = null;
        // The combo box is filled from the mediator's obstructions, not from d_root, and the
        // preselection is skipped when currentGroup is null.
        d_group = new FDSCompositeComboBox(d_mediator.getObstructions());
        if(currentGroup != null)
            d_group.setSelectedComposite(currentGroup);

        // The name field starts disabled to match the unchecked box and then follows the checkbox
        // state on every click.
        d_createCB.addActionListener( new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent evt) {
                    d_newGroupFld.setEnabled(d_createCB.isSelected());
                }
            });

        guiPanel panel = getDialogPane();
        panel.setLayout(new GridBagLayout());

        int col = 0, row = 0;
        GridBagUtil.add(panel, new guiLabel(__("Group")+":"), col++, row, 1, 1, 0, 0, 0, 0, 0, 0, 0, 17);
        GridBagUtil.add(panel, d_group, col++, row++, 1, 1, 0, 6,
                0, 0, 1, 1, 1, 17);
        GridBagUtil.add(panel, d_createCB, 0, row, 1, 1, 6,
                0, 0, 0, 0, 0, 0, 17);
        GridBagUtil.add(panel, d_newGroupFld, 1, row, 1, 1,
                6, 6, 0, 0, 1, 1, 1, 17);
    }

    @Override
	public boolean validateData(boolean silent, boolean focus) {
        // Base validation runs first, so a failure there returns before any group check.
        if(!super.validateData(silent, focus))
            return false;
        // Each selected composite is tested against the chosen group: choosing the composite
        // itself, or a group its isDecendent check accepts, shows one message and fails.
        // Non-composite objects never fail this check.
        for(FDSObject obj: d_selected) {
            if((obj instanceof FDSComposite) && ((FDSComposite)obj == getGroup() || ((FDSComposite)obj).isDecendent(getGroup()))) {
                showMessageBox(__("Invalid group destination."));
                return false;
            }
        }
        return true;
    }

    public FDSComposite getGroup() {
        return d_group.getSelectedComposite();
    }

    @Override
	public int doModal() {
        return super.doModal();
    }

    public boolean isCreateNew() {
        return d_createCB.isSelected();
    }

    /**
     * Returns the field text even when the checkbox is off, so check isCreateNew before using it.
     */
    public String getNewText() {
        return d_newGroupFld.getText();
    }
}
