/*
 * A Swing file filter that accepts a file when any of its member filters accepts it, and reports
 * one fixed description.
 */
package eltabex.legacy_2006_2.melvotra.io;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

public class CompositeFileFilter extends FileFilter {
	//
	// Data
	//
	
	private Set<FileFilter> d_filters=new HashSet<FileFilter>();
	public final String d_description;
	
	//
	// Construction
	//
	
	public CompositeFileFilter(String description) {
		d_description=description;
	}
	
	//
	// Logic
	//

	public void addFilter(FileFilter filter) {
		// Membership follows the filters' equals and hashCode, so adding an equal filter twice
		// keeps one entry.
		d_filters.add(filter);
	}
	
	public void removeFilter(FileFilter filter) {
		d_filters.remove(filter);
	}

	/**
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	public boolean accept(File pathname) {
		for (final FileFilter filter:d_filters) {
			if (filter.accept(pathname))
				return true;
		}
		
		// With no member filters, every file is rejected.
		return false;
	}

	/**
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	public String getDescription() {
		return d_description;
	}
}
