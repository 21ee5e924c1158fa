package eltabex.legacy_2006_2.melvotra.gui;

/**
 * A control whose data can be checked.
 */
public interface Validateable
{
    /**
     * Returns true if the control's data passes the check, false otherwise.
     */
    public boolean validateData();
}
