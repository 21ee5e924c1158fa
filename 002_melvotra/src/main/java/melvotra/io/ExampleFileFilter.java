package melvotra.io;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * A convenience implementation of FileFilter that filters out
 * all files except for those type extensions that it knows about.
 *
 * Extensions are of the type ".foo". Example - to create a
 * filter that filters out all files except those that end in
 * ".jpg" and ".tif", you'd do:
 *
 *		ExampleFileFilter filter = new ExampleFileFilter("jpg");
 *		filter.addExtension("tif");
 *
 * Alternatively, you can do the same thing in one line:
 *
 *		ExampleFileFilter filter = new ExampleFileFilter(new String[]{"jpg", "tif"});
 *
 * Once you have the filter you can then use it in a JFileChooser. 
 * For example, to prompt the user for only jpg and tif files, do:
 *
 *		JFileChooser chooser = new JFileChooser();
 *		chooser.setFileFilter(filter);
 *		int returnVal = chooser.showOpenDialog(parent);
 */
public class ExampleFileFilter extends FileFilter {

	private static String TYPE_UNKNOWN = "Type Unknown";
	private static String HIDDEN_FILE = "Hidden File";

   private Vector d_filters = null;
   private String d_description = null;
   private String d_fullDescription = null;
   private boolean d_useExtensionsInDescription = true;

   /**
	 * Creates a file filter. If no filters are added, then only
	 * directories are accepted.
	 *
	 * @see #addExtension
	 */
   public ExampleFileFilter() {
	d_filters = new Vector();
   }

   /**
	 * Creates a file filter that accepts files with the given extension.
	 * Example: new ExampleFileFilter("jpg");
	 *
	 * @see #addExtension
	 */
   public ExampleFileFilter(String extension)
   {
	this(extension,null);
   }

   /**
	 * Creates a file filter that accepts the given file type.
	 * Example: new ExampleFileFilter("jpg", "JPEG Image Images");
	 *
	 * Note that the "." before the extension is not needed.
	 *
	 * @see #addExtension
	 */
   public ExampleFileFilter(String extension, String description)
   {
	this();
	addExtension(extension);
	setDescription(description);
   }

   /**
	 * Creates a file filter from the given string array.
	 * Example: new ExampleFileFilter(new String[] {"gif", "jpg"});
	 *
	 * Note that the "." before the extension is not needed.
	 *
	 * @see #addExtension
	 */
   public ExampleFileFilter(String[] filters)
   {
	this(filters,null);
   }

   /**
	 * Creates a file filter from the given string array and description.
	 * Example: new ExampleFileFilter(new String[] {"gif", "jpg"}, "Gif and JPG Images");
	 *
	 * Note that the "." before the extension is not needed.
	 *
	 * @see #addExtension
	 */
   public ExampleFileFilter(String[] filters, String description)
   {
	this();
	for (int i = 0; i < filters.length; i++) {
		// add filters one by one
	        addExtension(filters[i]);
	}
	setDescription(description);
   }

   /**
	 * Return true if this file should be shown in the directory pane,
	 * false if it shouldn't.
	 *
	 * Files that begin with "." and have no other extension are not accepted.
	 *
	 * @see #getExtension
	 * @see FileFilter#accept
	 */
   public boolean accept(File f) {
	if(f != null)
	{
	   if(f.isDirectory()) {
		return true;
	   }
	   // Extensions are compared in lower case, so "A.JPG" matches a filter added as "jpg".
	   String extension = getExtension(f);
	   if(extension != null && d_filters.contains(extension)) {
		return true;
	   }
	};
	return false;
   }

   /**
	 * @return the extension portion of the file's name.
	 *
	 * @see #getExtension
	 * @see FileFilter#accept
	 */
   public static String getExtension(File f) {
	if(f != null) {
	   String filename = f.getName();
	   int i = filename.lastIndexOf('.');
	   // A dot at the start or the end yields no extension. For example ".profile" and "name."
	   // give null, while "a.Tif" gives "tif".
	   if(i>0 && i<filename.length()-1) {
		return filename.substring(i+1).toLowerCase();
	   };
	}
	return null;
   }	

   /**
	 * Append to this file the first extension added to this file filter.
	 * (If no extensions were added, then return the argument.)
	 *
	 * @see #addExtension(String)
	 * @see #getFilters
	 */
   public File appendExtension(File f) {
	if(f == null) {
	   return null;
	}
	// The check treats an extension as matching in lower case, so "x.JPG" is kept as is for filter
	// "jpg".
	String[] currentFilters = getFilters();
	if(currentFilters.length <= 0) {
	   return f;
	}
	String extension = getExtension(f);
	if(extension != null) {
	   for (int i=0; i<currentFilters.length; i++) {
		if(extension.equals(currentFilters[i])) {
			return f;
		}
	   }
	};
	// Appends the first filter added, so "report" with filters {"txt","csv"} becomes "report.txt".
	return new File(f.getAbsolutePath() + "." + currentFilters[0]);
   }

   /**
	 * Adds a filetype "dot" extension to filter against.
	 *
	 * For example: the following code will create a filter that filters
	 * out all files except those that end in ".jpg" and ".tif":
	 *
	 *      ExampleFileFilter filter = new ExampleFileFilter();
	 *      filter.addExtension("jpg");
	 *      filter.addExtension("tif");
	 *
	 * Note that the "." before the extension is not needed.
	 */
   public void addExtension(String extension) {
	if (extension == null) return;
	d_filters.add(extension.toLowerCase());
	// Clearing the cached description forces getDescription to rebuild it with the new extension.
	d_fullDescription = null;
   }

   /**
	 * Returns the current list of all file extensions.
	 * Internally, the extensions are stored in a Vector 
	 * that is exposed here as a String[] for convenience.
	 */
   public String[] getFilters()
   {
	String[] output = new String[d_filters.size()];
	return (String[]) d_filters.toArray(output);
   }

   /**
	 * Returns the human readable description of this filter. For
	 * example: "JPEG and GIF Image Files (.jpg, .gif)"
	 *
	 * @see setDescription
	 * @see setExtensionListInDescription
	 * @see isExtensionListInDescription
	 * @see FileFilter#getDescription
	 */
   public String getDescription() {
	if(d_fullDescription == null) {
	   // A null description always gets the extension list. For example, with no description and
	   // filters jpg and gif, the result is "(.jpg, .gif)".
	   if(d_description == null || isExtensionListInDescription()) {
		d_fullDescription = d_description==null ? "(" : d_description + " (";
		// build the description from the extension list
		int nExtensions=d_filters.size();
		if (nExtensions>0) {
			d_fullDescription+="."+d_filters.get(0);
			for (int i = 1; i < nExtensions; i++) {
				d_fullDescription += ", ." + d_filters.get(i);
			}
		}
		d_fullDescription+=")";
	   } else {
		d_fullDescription = d_description;
	   }
	}
	// The result is cached until an extension, the description or the list flag changes.
	return d_fullDescription;
   }

   /**
	 * Sets the human readable description of this filter. For
	 * example: filter.setDescription("Gif and JPG Images");
	 *
	 * @see setDescription
	 * @see setExtensionListInDescription
	 * @see isExtensionListInDescription
	 */
   public void setDescription(String description) {
	d_description = description;
	// Every setter that changes the description inputs must clear the cache in the same way.
	d_fullDescription = null;
   }

   /**
	 * Determines whether the extension list (.jpg, .gif, etc) should
	 * show up in the human readable description.
	 *
	 * Only relevant if a description was provided in the constructor
	 * or using setDescription();
	 *
	 * @see getDescription
	 * @see setDescription
	 * @see isExtensionListInDescription
	 */
   public void setExtensionListInDescription(boolean b) {
        d_useExtensionsInDescription = b;
	d_fullDescription = null;
   }

   /**
	 * Returns whether the extension list (.jpg, .gif, etc) should
	 * show up in the human readable description.
	 *
	 * Only relevant if a description was provided in the constructor
	 * or using setDescription();
	 *
	 * @see getDescription
	 * @see setDescription
	 * @see setExtensionListInDescription
	 */
   public boolean isExtensionListInDescription() {
	return d_useExtensionsInDescription;
   }
}
