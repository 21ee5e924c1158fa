package eltabex.legacy_2006_2.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import eltabex.legacy_2006_2.FdsSISystem;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * The kind of surface a SURF's fields make it, which the conversion to the current model reads,
 * and the fields dropped as not fitting that kind.
 */
public class MaterialProfileTest {

	/**
	 * Returns the surface-type profile name. With a group and list, it returns the name chosen for
	 * that list within that group.
	 */
	private static String kind(Material mat, String group, String list) {
		MaterialProfile.ProfilePath p = mat.getProfilePath().getListPaths().get(MaterialProfile.SURFACE_TYPE);
		if (group != null)
			p = p.getGroupPaths().get(group).getListPaths().get(list);
		return p.getProfileName();
	}

	@Test
	public void classifiesBySurfaceFields() {
		FdsSISystem si = FdsSISystem.getInstance();

		Material wall = new Material("WALL");
		// KS alone makes a thermally thick, non-flammable solid.
		wall.setValue(Material.KS, new UnitDouble(0.5, si.getConductivityUnit()), true);
		assertEquals("Non-Flammable Solid", kind(wall, null, null));
		assertEquals("Thermally Thick", kind(wall, MaterialProfile.BOUNDARY_CONDITIONS, MaterialProfile.BOUNDARY_TYPE));

		Material fire = new Material("FIRE");
		fire.setValue(Material.HRRPUA, new UnitDouble(500, si.getHRRPUAUnit()), true);
		assertEquals("Burner Fire", kind(fire, null, null));
		// KS does not fit a burner. Validation reports one problem, and the value is dropped
		// afterwards.
		fire.setValue(Material.KS, new UnitDouble(0.5, si.getConductivityUnit()), false);
		assertEquals(1, Material.validateMaterial(fire).size());
		assertNull(fire.getValue(Material.KS));

		// An ignition temperature on top of HRRPUA turns the burner into a flammable solid.
		fire.setValue(Material.TMPIGN, new UnitDouble(300, si.getTempUnit()), true);
		assertEquals("Flammable Solid (Constant HRR)", kind(fire, null, null));
	}
}
