/*
 * Named geometry source that may supply an icon.
 */
package eltabex.domain.devices;

import javax.swing.Icon;

import eltabex.domain.IGeomSrc;
import eltabex.domain.INamed;

public interface IDevice extends INamed, IGeomSrc {
    public Icon getIcon();
}
