package melvotra.gui;

/**
* Supports the tie between domain objects and the gui mediator
* (be it a component, dialog, or main form).
**/

public interface IDomainObject<T extends Mediator> {

  /**
   * Binds this object to its mediator; T restricts it to a Mediator type.
   */
  public void setDomain(T domain);

  public T getDomain();
 
}
