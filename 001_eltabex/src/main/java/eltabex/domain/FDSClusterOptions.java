package eltabex.domain;

import java.io.Serializable;
import java.util.Map;

import eltabex.PyroMod;

import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventObserver;

/** Options relevant to running FDS on a cluster.
 */
public class FDSClusterOptions implements Serializable,IEventObserver {
	/**
	 * Both fields are final, so a change of location or hosts needs a new options object.
	 */
	static final long serialVersionUID = 1L;
	/** The last location of the FDS executable on the cluster. */
	public final String lastFDSLocation;
	/** The hosts to use for each job and mpi "numprocesses" parameter. */
	public final Map<String,Integer> hosts;
	/** Whether the model's file name has changed. */
	public boolean hasFileChanged;
	
	public FDSClusterOptions(String theLastFDSLocation,Map<String,Integer> theHosts)
	{ this.lastFDSLocation = theLastFDSLocation;
	  this.hosts = theHosts;
	  this.hasFileChanged = false;
	  // Prints the location to standard output on every construction.
	  System.out.println(lastFDSLocation);
	}
	
	/** @see IEventObserver */
	@Override
	public void update(Events events) {
		// Only channels of the PyroMod domain are checked; the flag is set once and never cleared
		// here, so later renames keep it true.
		for (Object o : events.getAffectedChannels(PyroMod.class)) {
		   EventChannel ch = (EventChannel) o;
		   if (ch.containsChange(PyroMod.EVT_FILENAME_CHANGED))
			   hasFileChanged = true;
		}
	}
}
