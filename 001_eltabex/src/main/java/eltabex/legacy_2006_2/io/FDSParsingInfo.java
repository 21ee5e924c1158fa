package eltabex.legacy_2006_2.io;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.domain.IPyroManager;
import eltabex.legacy_2006_2.domain.IPyroObject;
import eltabex.legacy_2006_2.domain.Material;

import eltabex.io.fds.FDSParseWarning;
import melvotra.util.WarningReport;

/**
 * Class to hold all relevent information to breed applicable FDS processor
 * objects.  Since there is a lot of state to transfer between processors,
 * this class just provides a way of representing it all.
 *
 */
public class FDSParsingInfo {

    /** Specifies that when an error in processing is encountered, parsing of
     * the FDS file should/must exit immediately. */
    public final static int DBL_FAIL_ON_ERROR = 0;

    /** Specifies that when an error in processing is encountered, parsing of
     * the FDS file should attempt to continue with the next FDS record. */
    public final static int DBL_CONTINUE_ON_ERROR = 1;

    /** The default debug level. */
    public final static int DEFAULT_DEBUG_LEVEL = DBL_FAIL_ON_ERROR;

    // PRIVATE MEMBERS //

    //PyroMod static parsing info
    /** The read write container to which the objects generated from FDS
     * records will be added. */
    private final PyroMod d_rwContainer;

    /** The list of potential sources for external resources, which includes
     * the read write container and the read only containers. */
    private final Collection<PyroMod> d_rContainers;

    //Modifiable parsing info
    /** The default material used when none is specified within an FDS record.
     * Initially this is that of the first container (the read-write container
     * first, then the read-only ones) having one specified. */
    private Material d_defaultMaterial;

    /** Names of files whose parsing has been started.  A file already in this
     * set is not parsed again, which also helps avoid infinite loops. */
    private Set<String> d_parsedFiles = new TreeSet<String>();

    /** Stack representing files initiating the currently parsed event.  File
     * at the top of the stack is the one currently being parsed.  It is
     * pushed and popped as the parsing state moves from file to file. */
    private Stack<String> d_filenameStack = new Stack<String>();

    /** The level of debugging info to provide when a parsing error is
     * encountered (DBL_FAIL_ON_ERROR or DBL_CONTINUE_ON_ERROR). */
    private int d_debugLevel;

    /** All top-level object types whose records have been either directly or
     * indirectly acted upon.
     */
    private Set<Class> d_pyroObjectTypesAffected
                        = new HashSet<Class>(PyroMod.getAllPyroObjectTypes().size());

    /** Indicates whether or not an FDS input record should be marked as
     * unprocessed only if it is truly unprocessable. */
    private boolean d_markAsUnprocessedOnlyIfTrulyUnprocessable = false;

    /** All of the types being parsed.  The set is Strings corresponding to
     * the FDS types. */
    private final Set<String> d_parsingTypes;

    /** Warning report to post parsing warnings to. */
    private final WarningReport<FDSParseWarning> d_warningReport;

    // CONSTRUCTORS //

    /**
     * Constructor, uses default debug level -- see DEFAULT_DEBUG_LEVEL.
     *
     * @param parsingTypes Types being parsed, see d_parsingTypes
     * @param rwContainer  Read-Write container for new objects, see d_rwContainer
     * @param containers   Read-Only containers that we read from
     */
    public FDSParsingInfo(Set<String> parsingTypes, PyroMod rwContainer,
                                Collection<PyroMod> containers)
    {
        // Delegates with DBL_FAIL_ON_ERROR and false, so a parse built this way stops at the first
        // error and marks records as unprocessed under the stricter rule.
        this(parsingTypes, rwContainer, containers, DEFAULT_DEBUG_LEVEL, false);
    }

    /**
     * Constructor which allows specification of debug level see
     * DEFAULT_DEBUG_LEVEL.
     *
     * @param parsingTypes                    Types being parsed,
     *                                        see d_parsingTypes
     * @param rwContainer                     Read-Write container for new
     *                                        objects, see d_rwContainer
     * @param containers                      Read-Only containers we read from
     * @param debugLevel                      The parsing debug level,
     *                                        DBL_... value
     * @param markAsUnprocessedOnlyIfTrulyUnprcocessable Indicates whether or
     *                                        not an FDS record should be marked
     *                                        as unprocessed only when it is
     *                                        truly unprocessable
     */
    public FDSParsingInfo(Set<String> parsingTypes, PyroMod rwContainer,
                    Collection<PyroMod> containers, int debugLevel,
                    boolean markAsUnprocessedOnlyIfTrulyUnprcocessable)
    {
        // Builds a fresh warning report for this parse, so warnings from separate parses never mix
        // unless a shared report is passed to the full constructor.
        this(parsingTypes, rwContainer, containers,
             new WarningReport<FDSParseWarning>(
                FDSParseWarning.class,
                FDSParseWarning.getWarningInfoTypes(),
                FDSParseWarning.getWarningInfoDescriptions(),
                2),
             debugLevel, markAsUnprocessedOnlyIfTrulyUnprcocessable);
    }

    /**
     * Full constructor allowing all information to be specified (except list of
     * files to parse for records).
     * 
     * @param parsingTypes                    Types being parsed,
     *                                        see d_parsingTypes
     * @param rwContainer                     Read-Write container for new
     *                                        objects, see d_rwContainer
     * @param containers                      Read-Only containers we read from
     * @param warningReport                   The warning report to place
     *                                        critiques of FDS input file in
     * @param debugLevel                      The parsing debug level,
     *                                        DBL_... value
     * @param markAsUnprocessedOnlyIfTrulyUnprocessable Indicates whether or not
     *                                        an FDS record should be marked as
     *                                        unprocessed only when there is
     *                                        truly no object to represent it and
     *                                        no other 'reading' processors have
     *                                        been run on it yet
     */
    public FDSParsingInfo(Set<String> parsingTypes,
                                PyroMod rwContainer, Collection<PyroMod> containers,
                                WarningReport<FDSParseWarning> warningReport,
                                int debugLevel,
                                boolean markAsUnprocessedOnlyIfTrulyUnprocessable)
    {
        d_parsingTypes = parsingTypes;
        d_rwContainer = rwContainer;
        // Sized for the read-only containers plus one extra slot for the read-write container,
        // which always goes first.
        d_rContainers = new Vector<PyroMod>(containers.size() + 1);
        // Putting the read-write container first means lookups in getResource and the default
        // material search prefer objects from the model being built over read-only ones.
        d_rContainers.add(rwContainer);
        for(PyroMod c : containers)
        {
            d_rContainers.add(c);
        }
        d_warningReport = warningReport;

        //Lookup the default material -- the first non-null one we find,
        //starting with the read-write container.
        for(PyroMod c : d_rContainers)
        {
            // Takes the first non-null default material in container order, so a read-write
            // container with its own default shadows every read-only one.
            Material m = c.getDefaultMaterial();
            if(m != null)
            {
                d_defaultMaterial = m;
                break;
            }
        }
        // Checked only when assertions are enabled; if no container has a default material, the
        // field stays null and callers of getDefaultMaterial receive null.
        assert d_defaultMaterial != null;
        d_debugLevel = debugLevel;
        d_markAsUnprocessedOnlyIfTrulyUnprocessable
                                = markAsUnprocessedOnlyIfTrulyUnprocessable;
    }

    // PUBLIC METHODS //

    /**
     * Gets the types of records we are parsing.
     *
     * @return The parsing types
     */
    public Set<String> getParsingTypes() { return d_parsingTypes; }

    /**
     * Gets the level of debugging messages (DBL_FAIL_ON_ERROR or
     * DBL_CONTINUE_ON_ERROR).
     *
     * @return Debug level
     */
    public int getDebugLevel() { return d_debugLevel; }

    /**
     * Indicates whether or not a FDS input record should be marked as
     * unprocessed only if it is truly unprocessable.
     *
     * @return  Whether or not it should be marked as unprocessed only IF it
     *          is truly unprocessable
     */
    public boolean markRecsAsUnprocessedOnlyIfTrulyUnprocessable()
    {
        return d_markAsUnprocessedOnlyIfTrulyUnprocessable;
    }

    /**
     * Sets the default material to be used when none is specified.
     *
     * @param defaultMaterial Default material to be used when none is specified
     */
    public void setDefaultMaterial(Material defaultMaterial)
    {
        d_defaultMaterial = defaultMaterial;
    }

    /**
     * Gets the default material to be used when none is specified.
     *
     * @return Default material to be used when none is specified
     */
    public Material getDefaultMaterial() { return d_defaultMaterial; }

    /**
     * Indicates that we are intiating the parsing of a file.  If the file has
     * already been parsed (or marked as being parsed), false is returned, and
     * parsing aborted.
     *
     * @param filename File that will be parsed upon calling this method
     * @return         True if parsing can begin, false if this file has already
     *                 been started
     */
    public boolean fileParsingStarted(String filename)
    {
        // Names are compared as exact strings in a TreeSet, so two different spellings of the same
        // path count as different files.
        if(d_parsedFiles.contains(filename))
            return false;

        //Mark parsing stared
        d_parsedFiles.add(filename);
        // The file stays in d_parsedFiles after it is popped, so a later reference to it is
        // refused even when it is no longer on the stack.
        d_filenameStack.push(filename);
        return true;
    }

    /**
     * Indicate that parsing the top file of the current 'stack' of files is
     * complete.  The 'stack' of files is pushed onto upon recursive references
     * to other files.
     *
     * @return Name of file that has now been parsed, or null if we aren't
     *         parsing any files currently.
     */
    public String fileParsingFinished()
    {
        // Returns null instead of letting Stack.pop throw on an empty stack, so an unmatched
        // finish call is tolerated.
        if(d_filenameStack.size() == 0)
            return null;
        return d_filenameStack.pop();
    }

    /**
     * Gets the current parsing file name.
     *
     * @return Current file being parsed, or null if none is being parsed
     */
    public String getCurrentParsingFile()
    {
        if(d_filenameStack.size() == 0)
            return null; //Not currently parsing a file
        return d_filenameStack.peek();
    }

    /**
     * Indicates if a certain file has begun to be parsed.
     *
     * @param filename File in question
     * @return True if a file is currently being parsed and the given file has
     *         been started, false otherwise
     */
    public boolean fileParsingHasStarted(String filename)
    {
        // Returns false whenever no file is open, even if the name was parsed earlier and is still
        // in d_parsedFiles.
        if(d_filenameStack.size() == 0)
            return false; //Not currently parsing a file
        return d_parsedFiles.contains(filename);
    }

    /**
     * Gets the list of top-level object types whose records have been parsed and thus
     * potentially modified.
     */
    public Set<Class> getPyroObjectTypesAffected() {
        // Returns the live set, so processors record affected types by adding to it directly.
        return d_pyroObjectTypesAffected;
    }

    /**
     * Gets the container objects are read into.
     *
     * @return Container parsed objects are read into.
     */
    public PyroMod getContainer() { return d_rwContainer; }

    /**
     * Determines if a resource exists with a certain identifier and of
     * potentially a certain type.
     *
     * @param id           Identifier for resource
     * @param resourceType Class for type of resource, must be subclass of
     *                     IPyroObject
     * @return             True if it exists, false otherwise
     */
    public <K, V extends IPyroObject> boolean resourceExists(K id, Class<V> resourceType)
    {
        return getResource(id, resourceType) != null;
    }

    /**
     * Gets a resource with a certain identifier and of a certain type.
     *
     * @param id           Identifier for resource
     * @param resourceType Class for type of resource, must be subclass of
     *                     IPyroObject
     * @return             Resource in question, or null if none exists.  Note
     *                     this is not a copy.
     */
    public <K, V extends IPyroObject> V getResource(K id, Class<V> resourceType)
    {
        //Get specific container for specific resource request
        for (PyroMod c : d_rContainers) {
            // Containers are searched in order, read-write first, and the first match wins; a null
            // id is passed straight to each manager.
            IPyroObject r = ((IPyroManager) c.getEltaBexManager(resourceType)).get(id);
            if(r != null)
                return (V)r;
        }
        return null;
    }

    /**
     * Gets the containers read data from.
     *
     * @return List of PyroMod's read data was loaded from
     */
    public Collection<PyroMod> getSourceContainers() { return d_rContainers; }

    /**
     * Runs the make-unique task for a resource of <code>resourceType</code>
     * in every source container.
     *
     * @param resource Resource to make unique
     * @param resourceType Class associated with resource to make unique
     */
    public <K, V extends IPyroObject> void makeUnique(V resource, Class<V> resourceType)
    {
        // Every container runs the task, not only the one holding the resource, so the resource is
        // made unique against all sources.
        for (PyroMod containerWithResource : d_rContainers) {
            Runnable editRun = containerWithResource.getEltaBexManager(resourceType)
                                                    .taskMakeUnique(resource);
            editRun.run();
        }
    }

    /**
     * Add a warning to the current warning report.
     *
     * @param warning The warning to add
     */
    public void addWarning(FDSParseWarning warning) {
        // Warnings go to the shared report rather than being thrown, so parsing can continue after
        // one.
        d_warningReport.addWarning(warning);
    }

    /**
     * The warning report on the current FDS file being read in.
     */
    public WarningReport<FDSParseWarning> getWarningReport() {
        return d_warningReport;
    }
}
