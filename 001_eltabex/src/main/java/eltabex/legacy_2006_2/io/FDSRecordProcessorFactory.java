package eltabex.legacy_2006_2.io;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Friendly factory class for dispensing FDS record processors.  It
 * associates FDS types with their processor and handles the case
 * of unsupported FDS types. Also serves as central location for storing
 * dependency information.
 *
 */
public class FDSRecordProcessorFactory {

    /** Maps FDS types (String's) to the FDS types they depend on (Set's of
     * String objects).  This keeps track of FDS types whose instances must
     * already have been parsed for a given FDS type to be parsed properly.
     *
     * Documentation for each of these dependencies follows within individual
     * methods.
     */
    private final static Map<String, Set<String>>  s_fdsTypesDependedOn
                                                   = new TreeMap<String, Set<String>>();
    static {
        // Only these types have dependencies; every other type gets an empty set from
        // getFDSTypesDependendedOn.
        s_fdsTypesDependedOn.put("OBST", getDependedOnByOBST());
        s_fdsTypesDependedOn.put("VENT", getDependedOnByVENT());
        s_fdsTypesDependedOn.put("HOLE", getDependedOnByHOLE());
        s_fdsTypesDependedOn.put("SURF", getDependedOnBySURF());
        s_fdsTypesDependedOn.put("SPRK", getDependedOnBySPRK());
        s_fdsTypesDependedOn.put("MISC", getDependedOnByMISC());
        s_fdsTypesDependedOn.put("BNDF", getDependedOnByBNDF());
    }

    // PUBLIC METHODS //

    /**
     * Gets a processor for a certain FDS type.
     *
     * @param fdsType FDS type to get processor to handle
     * @param parsingInfo Object with other relevent members needed for parsing
     * @return A processor, but if it is null there is no processor to handle
     *         the given FDS type
     */
    public static FDSRecordProcessor getProcessor(String fdsType,
                                                  FDSParsingInfo parsingInfo)
    {
        // Uses fdsType.equals, so a null type throws NullPointerException here, while every later
        // branch compares constants against it.
        if(fdsType.equals("BNDF")) return new BNDFProcessor(parsingInfo);
        else if("DATABASE_RECORD".equals(fdsType))
            return new DatabaseProcessor(parsingInfo);
        else if("GRID".equals(fdsType)) return new GridProcessor(parsingInfo);
        else if("HEAD".equals(fdsType)) return new HeadProcessor(parsingInfo);
        else if("HEAT".equals(fdsType)) return new HeatProcessor(parsingInfo);
        else if("SMOD".equals(fdsType)) return new SmodProcessor(parsingInfo);
        else if("HOLE".equals(fdsType)) return new HoleProcessor(parsingInfo);
        else if("ISOF".equals(fdsType)) return new IsofProcessor(parsingInfo);
        else if("MISC".equals(fdsType)) return new MiscProcessor(parsingInfo);
        else if("RADI".equals(fdsType)) return new RadiProcessor(parsingInfo);
        else if("OBST".equals(fdsType)) return new ObstProcessor(parsingInfo);
        else if("PART".equals(fdsType)) return new PartProcessor(parsingInfo);
        else if("PIPE".equals(fdsType)) return new PipeProcessor(parsingInfo);
        else if("PL3D".equals(fdsType)) return new PL3DProcessor(parsingInfo);
        else if("REAC".equals(fdsType)) return new ReacProcessor(parsingInfo);
        else if("SLCF".equals(fdsType)) return new SlcfProcessor(parsingInfo);
        else if("SPRK".equals(fdsType)) return new SprkProcessor(parsingInfo);
        else if("SURF".equals(fdsType)) return new SurfProcessor(parsingInfo);
        else if("THCP".equals(fdsType)) return new ThcpProcessor(parsingInfo);
        else if("TIME".equals(fdsType)) return new TimeProcessor(parsingInfo);
        else if("VENT".equals(fdsType)) return new VentProcessor(parsingInfo);
        else
            return null;  //We can't read (or recognize) this type, return null
    }

    /**
     * Gets the FDS types a certain FDS types is dependent on.  That is, a
     * set of FDS types that must be parsed first.
     *
     * @param fdsType FDS type to get dependencies for
     * @return Set of FDS types this type is dependent on, the empty one if there
     *         are none
     */
    public static Set<String> getFDSTypesDependendedOn(String fdsType)
    {
        // A new empty set is made for an unknown type so callers never see null; the sets stored
        // in the map are returned directly and are shared.
        Set<String> deps = s_fdsTypesDependedOn.get(fdsType);
        if(deps == null)
            deps = new TreeSet<String>();
        return deps;
    }

    /**
     *
     * Indicates if a processor is dependent on another, directly or through
     * the types it depends on.  This method can be used to determine which
     * one of two processors should be executed first (the independent first).
     *
     * @param fdsType1 FDS type of first processor
     * @param fdsType2 FDS type of second processor
     *
     * @return Whether the first processor is dependent on the second
     */
    public static boolean type1ProcessorDependsOnType2Processor(String fdsType1, String fdsType2)
    {
        Set<String> v1Deps = getFDSTypesDependendedOn(fdsType1);
        for(String dep1 : v1Deps)
        {
            //If dependent (or any of the dependents of the first are dependent
            //on the second), return true, dependent.
            if(fdsType2.equals(dep1))
                return true;
            // Recursion follows the dependency chain; a cycle would recurse without end, so
            // DATABASE_RECORD must have no entry in the map. For example OBST depends on MISC,
            // which depends on REAC, so OBST depends on REAC.
            if(type1ProcessorDependsOnType2Processor(dep1, fdsType2))
                return true; //Dependent on a dependent
        }

        //Neither the first nor any of its dependencies depend on fdsType2
        return false;
    }

    // PRIVATE METHODS //

    /**
     * DATABASE_RECORD, which all other types depend on.
     */
    private static Set<String> getDependedOnByAll()
    {
        // Returns a new set each time, so callers can add to it without changing other types'
        // dependencies.
        Set<String> deps = new TreeSet<String>();

        //NOTE: DATABASE_RECORDs is not a real FDS type.  It is used to
        //signify FDS records the FDS user manual does not recognize.
        deps.add("DATABASE_RECORD");  //Catch all deps
        return deps;
    }

    /**
     * MISC.
     */
    private static Set<String> getDependedOnByBNDF()
    {
        Set<String> deps = getDependedOnByAll();  //All use DATABASE_RECORDs
        deps.add("MISC");

        return deps;
    }

    /**
     * SURF, HEAT, MISC
     */
    private static Set<String> getDependedOnByOBST()
    {
        Set<String> deps = getDependedOnByAll();
        deps.add("SURF");
        deps.add("HEAT");
        deps.add("MISC");
        return deps;
    }
    
    /**
     * Everything OBST depends on, plus GRID
     */
    private static Set<String> getDependedOnByVENT()
    {
        // VENT starts from OBST's set and adds GRID, so it inherits SURF, HEAT, MISC and
        // DATABASE_RECORD.
        Set<String> deps = getDependedOnByOBST();
        deps.add("GRID");
        return deps;
    }
    
    /**
     * HEAT.
     */
    private static Set<String> getDependedOnByHOLE()
    {
        Set<String> deps = getDependedOnByAll();
        deps.add("HEAT");
        return deps;
    }

    /**
     * PART.
     */
    private static Set<String> getDependedOnBySURF()
    {
        Set<String> deps = getDependedOnByAll();
        deps.add("PART");
        return deps;
    }

    /**
     * PART.
     */
    private static Set<String> getDependedOnBySPRK()
    {
        Set<String> deps = getDependedOnByAll();
        deps.add("PART");
        return deps;
    }

    /**
     * SURF and REAC.
     */
    private static Set<String> getDependedOnByMISC()
    {
        Set<String> deps = getDependedOnByAll();
        deps.add("SURF");
        deps.add("REAC");
        return deps;
    }
}
