/*
 * Scene displayable bound to one domain object, with refresh and selection hooks.
 */
package eltabex.mv.displays;

import melvotra.scene3d.nativebuffered.IDisplayable;

public interface IObjectDisplay<T> 
extends
	IDisplayable
{
	void update();
	T getObject();
	Object getSelectionObject();
}
