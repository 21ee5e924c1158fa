package melvotra.gui;

import javax.swing.JComponent;

/**
* This simple class outlines the methods needed to implement a property editor
* that allows panels for tables, dialogs, etc to populate things.
*
* Classes derived from this should add the editors in the order they should be placed.
* 
**/

public interface IPropEditor<T> {
  
  public void setValue(T value);

  public int getNumComponents();

  /**
   * index runs from 0 to getNumComponents minus 1, in placement order.
   */
  public JComponent getEditorComponent(int index);

  public int getComponentWidth(int index);
  
  public T getValue();
  
}
