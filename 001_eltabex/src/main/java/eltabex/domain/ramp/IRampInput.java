/*
 * Serializable variable that drives a ramp, giving its unit type and display name.
 */
package eltabex.domain.ramp;

import java.io.Serializable;

public interface IRampInput extends Serializable
{
    public int getUnitType();
    public String getName();
}
