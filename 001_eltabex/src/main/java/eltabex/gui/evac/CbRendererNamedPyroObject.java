package eltabex.gui.evac;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import eltabex.domain.NamedPyroObject;

/**
 * Custom <code>ListCellRenderer</code> that displays the name of a
 * NamedPyroObject in the selection box
 *
 */
public class CbRendererNamedPyroObject extends DefaultListCellRenderer {


    /**
	 * Constructor
	 */
    public CbRendererNamedPyroObject() {
	super();
    }

    
    /**
	 * Get the component that will be used to draw the item.
	 * Overrides the <code>getListCellRendererComponent()</code>
	 * method for the DefaultListCellRenderer base class.
	 *
	 * @param list The ListBox object for which this is called.
	 * @param value The item that is to be drawn - should be a NamedPyroObject
	 * @param index The position of the item in the list.
	 * @param isSelected true if item is selected, false otherwise.
	 * @param cellHasFocus true if the item has focus, false otherwise.
	 *
	 * @return <code>Component</code> used to draw the item.
	 */
    @Override
    public Component getListCellRendererComponent(JList list,
						  Object value, 
						  int index, 
						  boolean isSelected, 
						  boolean cellHasFocus) {
	// The superclass call sets the selection colours, font and focus border, and the text is
	// replaced afterwards.
	super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	// A null value (for example, an empty combo box selection) keeps the text set by the
	// superclass. Any other value must be a NamedPyroObject or the cast throws ClassCastException.
	if (value != null)
	    setText(((NamedPyroObject) value).getName());
	return this;
    }


}

// eof
