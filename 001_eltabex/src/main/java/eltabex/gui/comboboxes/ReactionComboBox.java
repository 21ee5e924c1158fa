/*
 * Lists reactions from the list with the given reaction selected and no empty entry.
 */
package eltabex.gui.comboboxes;

import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;

public class ReactionComboBox extends PyroComboBox<Reaction> {

	public ReactionComboBox(ReactionList rm, Reaction sel) {
		super(rm, sel, Reaction.class);
	}

}
