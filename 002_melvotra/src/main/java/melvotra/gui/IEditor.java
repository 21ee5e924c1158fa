package melvotra.gui;

import java.util.Observer;

/**
* Interface for all editors for objects such as in the preference system
* 
**/

public interface IEditor<T> {
  
  /**
   * Takes the starting value; isModified is measured against this state.
   */
  public void init(T original);

  public boolean isModified();
  
  //  A convenience function to allow the user to update changes live - however,
  //  clients can call any preview method they like.
  public T preview(T modified);
    
  //  Make the returned values the final result and be done with it
  public T commit(T setFinal);

  public guiPanel getEditorPanel();
  
  //  Add/remove an object that can poll this IEditors's contents
  //  on a change.
  public void addObserver(Observer observer);
  /**
   * Observers registered here are notified when the editor's contents change.
   */
  public void removeObserver(Observer observer);
  
}
