package eltabex.legacy_2006_2.melvotra.gui;

/**
 * A control that tracks whether the user changed it.
 */
public interface Modifiable
{
    /**
     * True once the user changed the control; setModified(false) clears the flag.
     */
    public boolean isModified();

    public void setModified( boolean modified );
}
