package melvotra.gui;

/**
 * Make implementors of DlgListener who need only implement a subset of methods a doddle.
 * 
 */
public class AbstractDlgListener implements DlgListener {

    /**
     * Every callback is an empty no-op; subclasses override only the buttons they handle.
     */
    public void okPressed() { }
    public void applyPressed() { }
    public void resetPressed() { }
    public void cancelPressed() { }
    public void closePressed() { }
    public void helpPressed() { }

}
