/*
 * Holds shared state for one parse: the source file name, the container that receives results, the
 * containers searched when records refer to other named objects, a debug level, and the result
 * that collects warnings. Lookups scan the containers in order and return the first object found
 * under the key, so the write container wins over a separate read container. findObject chooses
 * the typed lookup from the requested class, while findReplacementObject searches the write
 * container alone. Static variants accept any container list, so code without an instance can
 * reuse the same search.
 */
package eltabex.io.fds;

import java.util.Arrays;
import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.output.ProfRec;
import eltabex.domain.particle.Particle;
import eltabex.domain.reaction.Reaction;

public class FDSParsingInfo
{
    /**
     * Debug levels. Unless a level is passed to the constructor, failing on error is the default.
     */
    public static final int DBL_FAIL_ON_ERROR = 0;
    public static final int DBL_CONTINUE_ON_ERROR = 1;

    public static final int DEFAULT_DEBUG_LEVEL = DBL_FAIL_ON_ERROR;

    private final String d_parsingFile;
    private final PyroMod d_wContainer;
    /**
     * Search order for lookups: the write container first, then the read container when it is a
     * different object.
     */
    private final Collection<PyroMod> d_rContainers;
    private int d_debugLevel;

    /**
     * Created once per info object. getParseResult always returns this same instance, and the
     * parse entry points hand it back to callers.
     */
    private final FDSParseResult d_parseResult = new FDSParseResult();

    public FDSParsingInfo( String parsingFile, PyroMod wContainer,
        PyroMod rContainer )
    {
        this( parsingFile, wContainer, rContainer, DEFAULT_DEBUG_LEVEL );
    }

    public FDSParsingInfo( String parsingFile, PyroMod wContainer,
        PyroMod rContainer, int debugLevel )
    {
        d_parsingFile = parsingFile;
        d_debugLevel = debugLevel;

        d_wContainer = wContainer;
        // Compared by identity, so passing the same container twice means it is searched once,
        // while two distinct containers are both searched even if they compare equal.
        if( rContainer == wContainer ) {
            d_rContainers = Arrays.asList( new PyroMod[]{wContainer } );
        } else {
            d_rContainers = Arrays.asList( new PyroMod[]{wContainer,rContainer} );
        }
    }

    public String getParsingFile()
    {
        return d_parsingFile;
    }

    public int getDebugLevel()
    {
        return d_debugLevel;
    }

    public PyroMod getContainer()
    {
        return d_wContainer;
    }

    public Collection<PyroMod> getSourceContainers()
    {
        return d_rContainers;
    }

    public FDSParseResult getParseResult()
    {
        return d_parseResult;
    }

    /**
     * Instance lookups pass the stored search list, so they look in the write container before the
     * read container.
     */
    public Material findMaterial( String key )
    {
        return findMaterial( key, d_rContainers );
    }

    /**
     * Returns the material from the first container that has one under the key, or null when none
     * does; an empty collection gives null.
     */
    public static Material findMaterial( String key, Collection<PyroMod> containers )
    {
        for( PyroMod container : containers ) {
            Material mat = container.getMaterialMgr().get( key );
            if( mat != null ) return mat;
        }
        return null;
    }

    public Surface findSurface( String key )
    {
        return findSurface( key, d_rContainers );
    }

    /**
     * Works like findMaterial, as do the other typed lookups below; each asks a different
     * collection on the container.
     */
    public static Surface findSurface( String key, Collection<PyroMod> containers )
    {
        for( PyroMod container : containers ) {
            Surface surf = container.getSurfaceMgr().get( key );
            if( surf != null ) return surf;
        }
        return null;
    }

    public Reaction findReaction( String key )
    {
        return findReaction( key, d_rContainers );
    }

    public static Reaction findReaction( String key, Collection<PyroMod> containers )
    {
        for( PyroMod container : containers ) {
            Reaction react = container.getReactions().get( key );
            if( react != null ) return react;
        }
        return null;
    }

    public Particle findParticle( String key )
    {
        return findParticle( key, d_rContainers );
    }

    public static Particle findParticle( String key, Collection<PyroMod> containers )
    {
        for( PyroMod container : containers ) {
            Particle part = container.getPartList().get( key );
            if( part != null ) return part;
        }
        return null;
    }

    public SmokeLinkModel findSmokeLinkModel( String key )
    {
        return findSmokeLinkModel( key, d_rContainers );
    }

    public static SmokeLinkModel findSmokeLinkModel( String key, Collection<PyroMod> containers )
    {
        for( PyroMod container : containers ) {
            SmokeLinkModel mdl = container.getSmokeLinkModels().get( key );
            if( mdl != null ) return mdl;
        }
        return null;
    }

    public HeatLinkModel findHeatLinkModel( String key )
    {
        return findHeatLinkModel( key, d_rContainers );
    }

    public static HeatLinkModel findHeatLinkModel( String key, Collection<PyroMod> containers )
    {
        for( PyroMod container : containers ) {
            HeatLinkModel mdl = container.getHeatLinkModels().get( key );
            if( mdl != null ) return mdl;
        }
        return null;
    }

    public SprayModel findSprayModel( String key )
    {
        return findSprayModel( key, d_rContainers );
    }

    public static SprayModel findSprayModel( String key, Collection<PyroMod> containers )
    {
        for( PyroMod container : containers ) {
            SprayModel mdl = container.getSprayModels().get( key );
            if( mdl != null ) return mdl;
        }
        return null;
    }

    public SprinklerLinkModel findSprinklerLinkModel( String key )
    {
        return findSprinklerLinkModel( key, d_rContainers );
    }

    public static SprinklerLinkModel findSprinklerLinkModel( String key,
        Collection<PyroMod> containers )
    {
        for( PyroMod container : containers ) {
            SprinklerLinkModel mdl = container.getSprinklerLinkModels().get( key );
            if( mdl != null ) return mdl;
        }
        return null;
    }

    public IDevice findDevice( String key )
    {
        return findDevice( key, d_rContainers );
    }

    public static IDevice findDevice( String key, Collection<PyroMod> containers )
    {
        for( PyroMod container : containers ) {
            IDevice dev = container.getDevices().get( key );
            if( dev != null ) return dev;
        }
        return null;
    }

    /**
     * Profiles, exception specs and meshes have only static lookups here; instance callers reach
     * them through findObject.
     */
    public static ProfRec findProfile( String key, Collection<PyroMod> containers )
    {
        for( PyroMod container : containers ) {
            ProfRec prof = container.getProfList().get( key );
            if( prof != null ) return prof;
        }
        return null;
    }

    public static ExSpec findExSpec( String key, Collection<PyroMod> containers )
    {
        for( PyroMod container : containers ) {
            ExSpec exSpec = container.getExSpecList().get( key );
            if( exSpec != null ) return exSpec;
        }
        return null;
    }

    public static Grid findMesh( String key, Collection<PyroMod> containers )
    {
        for( PyroMod container : containers ) {
            Grid mesh = container.getGridManager().get( key );
            if( mesh != null ) return mesh;
        }
        return null;
    }

    /**
     * Varargs form; the containers are searched in the order given.
     */
    public static <T extends IPyroObject> T findObject( Class<T> cls, String key,
        PyroMod... containers )
    {
        return findObject( cls, key, Arrays.asList(containers) );
    }

    public static <T extends IPyroObject> T findObject( Class<T> cls, String key,
        Collection<PyroMod> containers )
    {
        T obj = null;

        // Branches are tested in order, and the first type that the requested class is assignable
        // to picks the lookup. Passing Particle or a subclass of it searches particles. A class
        // that matches no branch returns null instead of throwing.
        if( Particle.class.isAssignableFrom( cls ) ) {
            obj = (T)findParticle( key, containers );
        } else if( Material.class.isAssignableFrom( cls ) ) {
            obj = (T)findMaterial( key, containers );
        } else if( Surface.class.isAssignableFrom( cls ) ) {
            obj = (T)findSurface( key, containers );
        } else if( Reaction.class.isAssignableFrom( cls ) ) {
            obj = (T)findReaction( key, containers );
        } else if( SmokeLinkModel.class.isAssignableFrom( cls ) ) {
            obj = (T)findSmokeLinkModel( key, containers );
        } else if( HeatLinkModel.class.isAssignableFrom( cls ) ) {
            obj = (T)findHeatLinkModel( key, containers );
        } else if( SprinklerLinkModel.class.isAssignableFrom( cls ) ) {
            obj = (T)findSprinklerLinkModel( key, containers );
        } else if( SprayModel.class.isAssignableFrom( cls ) ) {
            obj = (T)findSprayModel( key, containers );
        } else if( IDevice.class.isAssignableFrom( cls ) ) {
            // IDevice is tested after the link and spray model types, so a class assignable to one
            // of those and also to IDevice takes the earlier branch.
            obj = (T)findDevice( key, containers );
        } else if( ProfRec.class.isAssignableFrom( cls ) ) {
            obj = (T)findProfile( key, containers );
        } else if( ExSpec.class.isAssignableFrom( cls ) ) {
            obj = (T)findExSpec( key, containers );
        } else if( Grid.class.isAssignableFrom( cls ) ) {
            obj = (T)findMesh( key, containers );
        }
        return obj;
    }

    public <T extends IPyroObject> T findObject( Class<T> cls, String key )
    {
        return findObject( cls, key, d_rContainers );
    }

    /**
     * Searches the write container alone, so an object that exists only in the read container is
     * not found.
     */
    public <T extends IPyroObject> T findReplacementObject( Class<T> cls, String key )
    {
        return findObject( cls, key, d_wContainer );
    }

    public void addWarning( FDSParseWarning warning )
    {
        d_parseResult.warningReport.addWarning( warning );
    }

    public void addWarning( FDSParseRecord rec, String description, String action )
    {
        d_parseResult.warningReport.addWarning( new FDSParseWarning( rec, description, action ) );
    }
}
