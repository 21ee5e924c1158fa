/*
 * A combo box that flags itself as modified on any action event and can check its selected item as
 * an integer against a ValueRange. When the check fails, validateData shows a warning dialog, puts
 * focus back on the box and returns false. The modified flag is only cleared through
 * setModified(false), and the range is replaced through setRange.
 */
package eltabex.legacy_2006_2.melvotra.gui;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import eltabex.legacy_2006_2.melvotra.util.IntValueRange;
import melvotra.util.ValueRange;

public class guiComboBox
    extends
        JComboBox
    implements Modifiable, Validateable
{
    public guiComboBox()
    {
        super ( ) ;
        init(null) ;
    }

    public guiComboBox(Object[] items)
    {
        super(items) ;
        init(null) ;
    }

    public guiComboBox(Vector items)
    {
        super(items) ;
        init(null) ;
    }

    public guiComboBox(ComboBoxModel aModel)
    {
        super(aModel) ;
        init(null) ;
    }
    
    
    private void init(ValueRange range)
    {
        setControls(  ) ;
        attachModifiedListener(  ) ;
    }

    public void setRange(ValueRange range)
    {
        d_range = range ;
    }

    private void attachModifiedListener(  )
    {
        // Every action event the box fires sets the flag, and nothing here resets it except
        // setModified.
        addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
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

    public void setItems(Object[] items)
    {
        // Swaps in a new model built from the array, which replaces the items the box held before.
        setModel(new DefaultComboBoxModel(items)) ;
    }

    private void setControls(  )
    {
        // EMPTY BLOCK
    }

    /**
     * Keeps the width the look and feel computes but fixes the height at 24 pixels.
     */
    public Dimension getPreferredSize()
    {
        Dimension defaultSize = super.getPreferredSize() ;

        return new Dimension(defaultSize.width, 24) ;
    }

    public boolean validateData()
    {
        // Passes without any checking when the box is disabled or when the range checks neither a
        // maximum nor a minimum.
        if ( (!isEnabled(  ) || !(d_range.checksMax(  ) || d_range.checksMin (  ))) )
            return true ;

        int newNum = 0 ;
        String text = getSelectedItem() == null ? "" : getSelectedItem().toString() ;

        try
        {
            // A missing selection is treated as an empty entry, which fails the number check.
            newNum = Integer.parseInt(text) ;
        }
        catch ( NumberFormatException ex )
        {
            // Non-numeric text such as "12a" ends up here, and the message repeats the text and
            // the range's own description of what is allowed.
            showMessageBox("The entry \"" + text +
                       "\" is invalid.\n" + "Please enter " +
                       d_range.describeRange(  ) + ".") ;
            // Focus is requested after the dialog is shown, so the user lands back on the box to
            // correct it.
            requestFocusHack(  ) ;

            return false ;
        }

        // Text such as "7" has parsed at this point, and the range decides whether 7 is
        // acceptable.
        if (!d_range.checkValue(newNum))
        {
            // The selection cannot be null here, because null becomes "" and would already have
            // failed to parse.
            showMessageBox("The entry \"" + getSelectedItem().toString(  ) +
                       "\" is invalid.\n" + "Please enter " +
                       d_range.describeRange(  ) + ".") ;
            requestFocusHack(  ) ;

            return false ;
        }

        return true ;
    }

    /**
     * Protected, so subclasses can report invalid entries in another way.
     */
    protected void showMessageBox(String message)
    {
        JOptionPane.showMessageDialog(null, message, "Invalid Entry",
            JOptionPane.WARNING_MESSAGE) ;
    }

    protected void requestFocusHack(  )
    {
        // Request focus once pending events have been processed
        SwingUtilities.invokeLater(new Runnable(  )
            {
                public void run()
                {
                    // Calls requestFocus on the enclosing combo box, not on the Runnable.
                    requestFocus(  ) ;
                }
            }
        ) ;
    }

    // STATE ==============================================
    private ValueRange d_range = IntValueRange.createUncheckedRange(  ) ;

    // GUI BINDING INFORMATION ============================
    private boolean d_modified = false ;
}
