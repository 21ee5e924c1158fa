package melvotra.gui;

import java.util.List;

import javax.swing.tree.TreeModel;

/**
 * An interface for models that support drag n drop behavior.  This provides a
 * means by which the drag n drop system can query the model on whether a
 * drop is allowed based on the expected data.
**/

public interface IDnDTreeModel extends TreeModel {
  
  /**
   * Called when a drag and drop operation occurs on the tree.  If this
   * model wishes to accept the data, it should do so.  Most of the
   * time, this would require changing the tree's model structure.
   *
   * @param data The list of objects to drop
   * @param parent The parent node where the drop should go
   * @param child Index of the child position for the drop
   */
  public void drop(List data, Object parent, int child);
  
  /**
   * Called when a drag and drop operation occurs on the tree where no
   * specific child is specified as being the suggested next sibling.
   * If this model wishes to accept the data, it should do so.  Most
   * of the time, this would require changing the tree's model structure.
   *
   * @param data The list of objects to drop
   * @param parent The parent node where the drop should go
   */
  public void drop(List data, Object parent);
  
  /**
   * Called to determine, before a drop occurs, whether a drop can
   * occur under the parent with the data requested to be dropped.
   *
   * @param data The list of objects to drop
   * @param parent The parent node where the drop should go
   * @return true if the drop is allowed, otherwise false
   */
  public boolean canDrop(List data, Object parent);
  
  /**
   * Sets the flag indicating whether the model is currently being
   * dragged.
   *
   * @param value true if the model is being dragged, otherwise false
   */
  public void setDragging(boolean value);
  
  /**
   * Gets the flag indicating whether the model is currently being
   * dragged.
   *
   * @return true if the model is being dragged, otherwise false
   */
  public boolean isDragging();
  
  /**
   * Whether leaf node o may act as a drop target.
   */
  public boolean isLeafDroppable(Object o);
 
}
