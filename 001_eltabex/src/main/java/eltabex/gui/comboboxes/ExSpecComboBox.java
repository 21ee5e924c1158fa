/*
 * Picks an extra species from the list, either selecting the first one or a given one below a
 * named empty entry.
 */
package eltabex.gui.comboboxes;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;

public class ExSpecComboBox extends PyroComboBox<ExSpec> {

	public ExSpecComboBox(ExSpecList esm) {
		super(esm, ExSpec.class);
	}

	public ExSpecComboBox(ExSpecList esm, ExSpec excluded, String nullName) {
		super(esm, excluded, nullName, ExSpec.class);
	}

}
