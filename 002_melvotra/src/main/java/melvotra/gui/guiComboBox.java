package melvotra.gui;

import java.awt.Dimension;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import melvotra.util.IntVR;
import melvotra.util.ValueRange;

/**
 * A combo box that tracks edits and can check that its selected item, read as an integer, lies in
 * a range.
 */
public class guiComboBox<T>
    extends
        JComboBox<T>
    implements Modifiable, Validateable
{
    public guiComboBox()
    {
        super ( ) ;
        init() ;
    }

    @SuppressWarnings("unchecked")
    public guiComboBox(Object[] items)
    {
        // T is erased, so this cast never fails here; a wrong element type shows up only where
        // items are used as T.
        super((T[])items) ;
        init() ;
    }

    public guiComboBox(Collection<? extends T> items)
    {
        // The items are copied into a new Vector, so later changes to the collection do not reach
        // the box.
        super(new Vector<T>(items)) ;
        init() ;
    }

    public guiComboBox(ComboBoxModel<T> aModel)
    {
        super(aModel) ;
        init() ;
    }

    private void init()
    {
        attachModifiedListener(  ) ;
    }

    /**
     * Used only by validateData: the selected item's trimmed text must parse as an Integer within
     * this range.
     */
    public void setRange(ValueRange<Integer> range)
    {
        d_range = range ;
    }

    private void attachModifiedListener(  )
    {
        addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    // Set by every action event, including selection changes made by code, not
                    // only by the user.
                    d_modified = true ;
                }
            }
        ) ;
    }

    public boolean isModified()
    {
        return d_modified ;
    }

    public void setModified(boolean modified)
    {
        d_modified = modified ;
    }

    @SuppressWarnings("unchecked")
    public void setItems(Object[] items)
    {
        // The new model replaces the old one and selects its first item, if there is one.
        setModel(new DefaultComboBoxModel<T>((T[])items)) ;
    }

    public void setItems(Collection<? extends T> items)
    {
        setModel(new DefaultComboBoxModel<T>(new Vector<T>(items))) ;
    }

    /**
     * @return true if the item equals one of the box's items
     */
    public boolean contains(Object item)
    {
        // Compares with equals; a null item matches only a null entry.
        for (int i = 0; i < getItemCount(); i++)
            if (item == null ? getItemAt(i) == null : item.equals(getItemAt(i)))
                return true;
        return false;
    }

    public Dimension getPreferredSize()
    {
        Dimension defaultSize = super.getPreferredSize() ;

        // The height is fixed at 24 pixels, and the width comes from the look and feel.
        return new Dimension(defaultSize.width, 24) ;
    }

    public boolean validateData(boolean showMsg, boolean alterUI)
    {
        // The check is skipped when the box is disabled or the range checks neither a minimum nor
        // a maximum. The default range is unchecked, so validation passes.
        if ( (!isEnabled(  ) || !(d_range.checksMax(  ) || d_range.checksMin (  ))) )
            return true ;

        Object sel = getSelectedItem() ;
        try
        {
            // A null selection or text that is not an Integer falls through as invalid. Example:
            // with a range of 0 to 20, " 12 " passes, while "12.5" and "25" fail.
            if (sel != null && d_range.checkValue(Integer.valueOf(sel.toString().trim())))
                return true ;
        }
        catch ( NumberFormatException ex )
        {
        }

        // The message shows the entry as it is, with the range's own description.
        if (showMsg)
            guiDialog.showInvalidEntryMessage(this, "The entry \"" + sel +
                       "\" is invalid.\n" + "Please enter " +
                       d_range.describeRange(  ) + ".") ;
        if (alterUI)
            requestFocusInWindow(  ) ;

        return false ;
    }

    // STATE ==============================================
    private ValueRange<Integer> d_range = IntVR.unbounded(  ) ;

    // GUI BINDING INFORMATION ============================
    private boolean d_modified = false ;
}
