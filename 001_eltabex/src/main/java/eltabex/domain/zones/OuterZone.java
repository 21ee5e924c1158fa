package eltabex.domain.zones;

import eltabex.Intl;

import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.units.UnitAABox;
import melvotra.util.EmptyTask;
import melvotra.util.Task;

/**
 * <p>
 * The immutable outer zone.
 * </p>
 */
public class OuterZone extends Zone {
	static final long serialVersionUID = 1L;

	public OuterZone() {
		// Translator note: This string is the name of the special outer zone.
		super(Intl.__("ZONE0 (Outer Zone)"), new UnitAABox()); //$NON-NLS-1$
	}

	@Override
	public boolean isOuter() {
		return true;
	}
	@Override
	public boolean equals(Object obj) {
		// Every OuterZone equals every other, whatever its name or box. This keeps Zone's equals
		// symmetric, since Zone checks only instanceof Zone.
		return obj instanceof OuterZone;
	}

	@Override
	public Task taskSetName(String name) {
		// outer zone can't be renamed
		return EmptyTask.INSTANCE;
	}
	@Override
	public IGeom getGeom() {
		return EmptyGeom.INSTANCE;
	}
}
