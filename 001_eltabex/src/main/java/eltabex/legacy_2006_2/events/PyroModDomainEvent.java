/*
 * Describes a change at the model level as a set of bit flags for filename, model and preferences
 * changes. The factory methods pick a combination of flags, and the is* queries test single bits.
 * merge folds any two events of this class into one replacement event that carries every flag from
 * both.
 */
package eltabex.legacy_2006_2.events;

import eltabex.legacy_2006_2.melvotra.gui.ADomainEvent;
import eltabex.legacy_2006_2.melvotra.gui.IDomainEvent;

public class PyroModDomainEvent extends ADomainEvent {

	/**
	 * Each flag is its own bit, so several can be held in d_type together by OR-ing them.
	 */
	private static final int TYPE_FILENAME = 0x1;
	private static final int TYPE_MODEL = 0x2;
	private static final int TYPE_PREFS = 0x4;
	
	private final int d_type;
	
	private PyroModDomainEvent(final int type) {
		d_type = type;
	}
	
	public static PyroModDomainEvent newOpenInstance() {
		return new PyroModDomainEvent(TYPE_FILENAME | TYPE_MODEL);
	}
	
	public static PyroModDomainEvent saveInstance() {
		return new PyroModDomainEvent(TYPE_FILENAME);
	}
	
	public static PyroModDomainEvent modelChangedInstance() {
		return new PyroModDomainEvent(TYPE_MODEL);
	}
	
	public static PyroModDomainEvent prefsChangedInstance() {
		return new PyroModDomainEvent(TYPE_PREFS);
	}
	
	public boolean isFilenameChanged() {
		return (d_type & TYPE_FILENAME) != 0;
	}
	
	public boolean isModelChanged() {
		return (d_type & TYPE_MODEL) != 0;
	}
	
	public boolean isPrefsChanged() {
		return (d_type & TYPE_PREFS) != 0;
	}

	public boolean isNewModelCreated() {
		// True only when both bits are set. newOpenInstance gives 0x1|0x2 = 0x3, and so does a
		// saveInstance merged with a modelChangedInstance.
		return (d_type & (TYPE_MODEL|TYPE_FILENAME)) == (TYPE_MODEL|TYPE_FILENAME);
	}
	
	@Override
	public MergeResult merge(IDomainEvent other) {
		if (other instanceof PyroModDomainEvent) {
			final PyroModDomainEvent otherE = (PyroModDomainEvent) other;
			
			// For example, save (0x1) merged with prefs (0x4) gives 0x5, and the new event reports
			// both the filename change and the preferences change.
			final int newType = d_type | otherE.d_type;
			
			return MergeResult.replaceBoth(
				new PyroModDomainEvent(newType)
			);
			
		}
		
		return MergeResult.keepBoth();
	}
	
	@Override
	public String toString() {
		String str = "PyroModDomainEvent: ";
		
		// When a new model is created, the filename and model lines are not printed, and neither
		// is the preferences line.
		if (isNewModelCreated()) {
			str += "New model created.  ";
		}
		else {
			if (isFilenameChanged()) str += "Filename changed. ";
			if (isModelChanged())    str += "Model changed. ";
			if (isPrefsChanged())    str += "Preferences changed. ";
		}
		
		return str;
	}
}
