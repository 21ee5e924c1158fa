package eltabex.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import static eltabex.Intl.__;
import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.managers.MgrNameSorter;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.util.theUtil;

/**
 * A dialog for replacing one IPyroObject with a selection from a set
 * of other IPyroObject targets.
 */
public class ReplaceDlg<E extends IPyroObject>
extends guiDialog
{
    private IPyroManager<E> d_manager;
    private Collection<E> d_replacementOptions = null;
    private E d_toReplace = null;
    private E d_defaultOption = null;
    private guiComboBox<E> d_combo = null;

    /**
     * @param description describes the type of object (e.g. "material").
     * @param toReplace The instance that is to be replaced.
     * @param manager The manager for the instance.
     * @param options The list of selectable options for replacing.
     * @param defaultOption The default option to be chosen.
     */
    public
    ReplaceDlg(String description, E toReplace, IPyroManager<E> manager,
               Collection<E> options, E defaultOption)
    {
        // Default buttons value 9 is passed as the guiDialog button flags.
        this(String.format(__("Replace %s"), description),
             String.format(__("Warning!  The %1$s, %2$s, is in use."),
                           description, manager.describeObject(toReplace)),
             toReplace, manager, options, defaultOption,
             9);
    }

    /**
     * @param title    The title text of the dialog.
     * @param msg      The warning message.
     * @param toReplace The instance that is to be replaced.
     * @param manager The manager for the instance.
     * @param options The list of selectable options for replacing.
     * @param defaultOption The default option to be chosen.
     * @param buttons  The bit flag button flags as in 'guiDialog'.
     */
    public ReplaceDlg(String title, String msg, E toReplace, IPyroManager<E> manager,
                      Collection<E> options, E defaultOption, int buttons)
    {
        super(Application.getApp().getMainFrame(), title, buttons);

        d_manager = manager;
        d_replacementOptions = options;
        d_toReplace = toReplace;
        d_defaultOption = defaultOption;

        // Needs d_manager set first, since sorting and describing items use it.
        d_combo = getCombo(options, defaultOption);

        MultiLineLabel lbl = new MultiLineLabel(msg);
        lbl.setColumns(40);

        guiLabel label = new guiLabel(__("Replace with:"));

        guiPanel dp = getDialogPane();
        dp.setLayout(new GridBagLayout());
        // The message spans both columns; the label and combo share the row below, and only the
        // combo stretches horizontally.
        GridBagUtil.add(dp, lbl, 0, 0, 2, 1, 0, 0, 12, 0, 2, 1.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(dp, label, 0, 1, 1, 1, 0, 0, 0, 12, 0, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(dp, d_combo, 1, 1, 1, 1, 0, 0, 0, 0, 2, 1.0, 0.0);
    }

    public E getReplacer()
    {
        // May be null, which the renderer shows as "None".
        return (E)d_combo.getSelectedItem();
    }

    /**
     * Get a dropdown box containing all of the replacement options
     * @param options
     * @return dropdown box
     */
    private guiComboBox<E> getCombo(Collection<E> options, E selected)
    {
        // Sorted by the manager's naming rule; setSelectedItem then picks the default if it is
        // among the options.
        Collection<E> sorted = theUtil.sort(new MgrNameSorter<E>(d_manager),
                                            options);

        guiComboBox<E> combo = new guiComboBox<E>(sorted);
        combo.setRenderer(new CellRenderer());
        combo.setSelectedItem(selected);
        return combo;
    }

    private class CellRenderer extends DefaultListCellRenderer
    {
        private Font d_plain = new Font("Sans Serif", Font.PLAIN, 11);
        private Font d_bold = new Font("Sans Serif", Font.BOLD, 11);

        @Override
        public Component getListCellRendererComponent(
            JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
        {

            JLabel label = (JLabel)super.getListCellRendererComponent(
                list, value, index, isSelected, cellHasFocus);

            // Null shows as "None", so a null option can stand for no replacement.
            if(value == null) {
                label.setText(__("None"));
            }
            else {
                E e = (E)value;
                String message = d_manager.describeObject(e);

                // Matched by identity, not equals; only the exact default instance is bold and
                // marked "(Default)".
                if(value == d_defaultOption) {
                    message += " (Default)";
                    label.setFont(d_bold);
                }
                else {
                    // Font is set in both branches because the renderer component is reused
                    // between cells.
                    label.setFont(d_plain);
                }
                label.setText(message);
            }

            return label;
        }
    }
}
