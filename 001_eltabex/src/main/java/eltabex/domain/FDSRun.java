package eltabex.domain;

import java.io.Serializable;

import melvotra.util.theUtil;

/** A run of FDS.
 */
public class FDSRun implements Serializable {
	static final long serialVersionUID = 1L;
	public static enum Mode { SINGLE,PARALLEL,CLUSTER }
	/** The mode. */
	public final Mode mode;
	/** The file path of the fds input file on the computer running FDS. */
	public final String fdsFilepath;
	/**
	 * Defaults to a single run with no input file path.
	 */
	public FDSRun() { this(Mode.SINGLE,null); }
	public FDSRun(Mode theMode,String theFDSFilepath)
	{ this.mode = theMode;
	  this.fdsFilepath = theFDSFilepath;
	}
	/** @see Object */
	public boolean equals(Object that) {
		// Two runs are equal when mode and file path match; theUtil.equal is used for the path
		// because the no-argument constructor leaves it null.
		return that == this ||
			(that instanceof FDSRun &&
			 mode == ((FDSRun) that).mode &&
			 theUtil.equal(fdsFilepath,((FDSRun) that).fdsFilepath));
	}
}
