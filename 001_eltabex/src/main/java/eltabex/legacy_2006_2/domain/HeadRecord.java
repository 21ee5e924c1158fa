package eltabex.legacy_2006_2.domain;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.events.PyroDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;

/**
 * Job header giving the CHID and TITLE written to the HEAD input line. Both values are normalised
 * through the static helpers whenever they are set.
 */
public class HeadRecord extends ADomainObject<PyroMod> implements Serializable, IFDSRenderable, IPyroObject {
	static final long serialVersionUID = 1L;

	String d_chid = null;
	String d_title = null;

	public static final int MAX_CHID_LENGTH = 30;
	public static final int MAX_TITLE_LENGTH = 60;

	public HeadRecord() {
	}

	public HeadRecord(String p_strCHID, String p_strTitle) {
		// Setters are used so the constructor applies the same trimming and truncation as later
		// edits.
		setTitle(p_strTitle);
		setCHID(p_strCHID);
	}

	/**
	 * @param obj	Object with which to test equality
	 * @return <code>true</code> if both CHID and TITLE are equivalent.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof HeadRecord)) {
			return false;
		}

		HeadRecord record = (HeadRecord) obj;

		// A null field equals only a null field, so two empty records are equal.
		return ((d_chid == null) ? record.d_chid == null : d_chid.equals(record.d_chid)) && ((d_title == null)
				? record.d_title == null
				: d_title.equals(record.d_title));
	}

	public Object clone() {
		return new HeadRecord(d_chid, d_title);
	}

	/**
	 * Sets the title of the job
	 *
	 * @param p_strTitle
	 */
	public void setTitle(String p_strTitle) {
		d_title = getProperTitle(p_strTitle);
		fireDomainEvent(new PyroDomainEvent(this, HeadRecord.class, 5));
	}

	/**
	 * Sets the CHID for the job.
	 *
	 * @param p_strCHID
	 */
	public void setCHID(String p_strCHID) {
		d_chid = getProperCHID(p_strCHID);
		fireDomainEvent(new PyroDomainEvent(this, HeadRecord.class, 5));
	}

	/**
	 * Gets the Job's title
	 *
	 * @return The title - or null if one has not been set.
	 */
	public String getTitle() {
		return d_title;
	}

	/**
	 * Returns the job's CHID
	 *
	 * @return the CHID - or null of one has not been set.
	 */
	public String getCHID() {
		return d_chid;
	}

	/**
	 * Get the prefix for the input lines produced by this object. For example,
	 * HEAD, MESH or VENT.
	 *
	 * @return The keyword used to identify the FDS input lines.
	 */
	public String getFDSType() {
		return "HEAD";
	}

	/**
	 * Get all the FDSInputRecords which represent this object.
	 *
	 * @param p_vRecords	The collection of FDSInputRecords to which the new records will be added.
	 */
	public void getInputRecords(Collection<FDSInputRecord> p_vRecords) {
		FDSInputRecord record = new FDSInputRecord();
		record.setType("HEAD");

		if (d_chid != null) {
			record.setValue("CHID", d_chid);
		}
		if (d_title != null) {
			record.setValue("TITLE", d_title);
		}

		// Nothing is emitted when neither CHID nor TITLE is set.
		if (!record.empty()) {
			p_vRecords.add(record);
		}
	}

	/**
	 * Reduces a path or file name to a CHID. For example, " dir/my run.v2.fds " becomes
	 * "my_run_v2": it is trimmed, loses its directory and its last extension, has dots and spaces
	 * replaced by underscores, and is cut to 30 characters.
	 */
	public static String getProperCHID(String p_strCHID) {
		if (p_strCHID == null) {
			return null;
		}

		// trim off any leading or trailing whitespace
		String result = p_strCHID.trim();

		// get any file name
		result = new File(result).getName();
		final int nLastPeriod = result.lastIndexOf('.');

		// if a period was found, we must have an extension
		if (nLastPeriod >= 0) {
			// Only the text after the last period is dropped; earlier periods become underscores
			// below.
			result = result.substring(0, nLastPeriod);
		}

		// we ensure the string is structured as expected
		result = result.replace('.', '_').replace(' ', '_');

		// if we are too long, truncate characters until we are a valid length
		if (result.length() > MAX_CHID_LENGTH) {
			result = result.substring(0, MAX_CHID_LENGTH);
		}

		// return our sanitized data
		return result;
	}

	/**
	 * Trims and cuts to at most 60 characters; null stays null.
	 */
	public static String getProperTitle(String p_strTitle) {
		if (p_strTitle == null) {
			return null;
		}

		// trim off any leading or trailing whitespace
		String result = p_strTitle.trim();

		// if we are too long, truncate characters until we are a valid length
		if (result.length() > MAX_TITLE_LENGTH) {
			result = result.substring(0, MAX_TITLE_LENGTH);
		}

		// return our sanitized data
		return result;
	}

	public String getTypeDescription() {
		return "Head Record";
	}
}
