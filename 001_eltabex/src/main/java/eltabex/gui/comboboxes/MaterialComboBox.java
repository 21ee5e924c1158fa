/*
 * Lists the material manager's materials with no empty entry and selects the first one.
 */
package eltabex.gui.comboboxes;

import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.mat.MaterialManager;

public class MaterialComboBox extends PyroComboBox<Material> {

	public MaterialComboBox(MaterialManager mm) {
		super(mm, Material.class);
	}

}
