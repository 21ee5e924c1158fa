/*
 * Base handle that holds its manipulator and an integer display mode. Two handles compare equal
 * when their keys match, whatever their subclass.
 */
package eltabex.mv.manipulators;

import java.util.Collection;

import eltabex.domain.IGeomSrc;

import melvotra.util.KeyableObject;

public abstract class AbstractHandle<T extends IGeomSrc> extends KeyableObject
		implements IHandle<T> {

	private IManipulator<T> d_attachedMan;

	private int d_displayMode;

	public AbstractHandle(IManipulator<T> man) {
		d_displayMode = 0;
		d_attachedMan = man;
	}

	public IManipulator<T> getAttachedManipulator() {
		return d_attachedMan;
	}

	public int getDisplayMode() {
		return d_displayMode;
	}

	/**
	 * Setting the current mode does nothing. Switching to mode 0 deactivates every grip from
	 * getGrips; other modes leave the grips as they are.
	 */
	public void setDisplayMode(int mode) {
		if (d_displayMode != mode) {
			d_displayMode = mode;

			if (d_displayMode == 0) {
				/**
				 * clear any active grips
				 */
				Collection<? extends IHandleGrip<T>> grips = getGrips();

				for (IHandleGrip<T> grip : grips) {
					grip.setActive(false);
				}
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AbstractHandle<?>)) {
			return false;
		}

		if (!((AbstractHandle<?>) o).getKey().equals(getKey())) {
			return false;
		}

		return true;
	}

}
