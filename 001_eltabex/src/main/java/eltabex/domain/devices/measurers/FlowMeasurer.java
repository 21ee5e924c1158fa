package eltabex.domain.devices.measurers;

import java.awt.Color;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.devices.IAARectDevice;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;

import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.IDOG;
import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.HashPool;

/**
 * A measuring device whose location is an axis-aligned rectangle and which carries a flow
 * direction relative to that rectangle's plane.
 */
public class FlowMeasurer
    extends AMeasuringDevc
    implements IAARectDevice
{

	static final long serialVersionUID = 1L;
	/** Flow Direction. */
	public static final int FLOWDIR_POS = 0;
	/** Flow Direction. */
	public static final int FLOWDIR_NEG = 1;
	/** Flow Direction. */
	public static final int FLOWDIR_BOTH = 2;
	/** Location of flow sensor. */
	private AARectangle        d_rect;
	/** Flow direction. */
	private int                d_flowDir;
	/** Renderable data. */
	private static final IPrimProps s_primProps = new IPrimProps.Face( 
		new Color( 1f, 1f, 0f, 0.5f ), null, false 
	);
	
	/** Create a flow measurer. */
	public FlowMeasurer( String name, Measurement msr, AARectangle rect, int flowDir )
	{
		// The rectangle and direction are stored as given, with no range check on flowDir.
		super( name, msr );
		d_rect = rect;
		d_flowDir = flowDir;
	}
	
	/** @return {@code true} if equal. */
	public boolean equals( Object obj )
	{
		// This instanceof check lets subclasses pass; the flow direction and rectangle must also
		// match.
		if( !(obj instanceof FlowMeasurer) )
			return false;
		FlowMeasurer other = (FlowMeasurer)obj;
		return super.equals(obj) 
			&& d_flowDir == other.d_flowDir
			&& d_rect.equals( other.d_rect )
		;
	}
	
	/** @return the flow dir for the given vector. */
	static private int toFlowDir( Vector3d vec )
	{
		// Only an exact match, within 1e-09, to one of the three negative unit axes gives
		// FLOWDIR_NEG. Any other vector, including a diagonal or zero one, maps to FLOWDIR_POS.
		if(	   vec.epsilonEquals( GeomConstants.VEC3D_XNEG, 1e-09 ) 
			|| vec.epsilonEquals( GeomConstants.VEC3D_YNEG, 1e-09 ) 
			|| vec.epsilonEquals( GeomConstants.VEC3D_ZNEG, 1e-09 )
		)
			return FLOWDIR_NEG;
		else
			return FLOWDIR_POS;
	}

	/** @return the vector for the given aaplane and flowdirection. */
	static private Vector3d toFlowVec( AARectangle rect, int flowDir )
	{
		// d_plane selects the axis the rectangle faces: 0 is X, 1 is Y and 2 is Z.
		switch( rect.d_plane )
		{
			case 0: 
			{
				switch( flowDir )
				{
					case FLOWDIR_POS: return GeomConstants.VEC3D_XPOS;
					case FLOWDIR_NEG: return GeomConstants.VEC3D_XNEG;
				}
				break;
			}
			case 1: 
			{
				switch( flowDir )
				{
					case FLOWDIR_POS: return GeomConstants.VEC3D_YPOS;
					case FLOWDIR_NEG: return GeomConstants.VEC3D_YNEG;
				}
				break;
			}
			case 2: 
			{
				switch( flowDir )
				{
					case FLOWDIR_POS: return GeomConstants.VEC3D_ZPOS;
					case FLOWDIR_NEG: return GeomConstants.VEC3D_ZNEG;
				}
				break;
			}
		}
		// Reached for FLOWDIR_BOTH or for an unknown plane or direction, so callers must not use
		// the result unguarded.
		return null;
	}
	
	/**
		@return location of the device.
	*/
	public AARectangle getRect()
	{
		return d_rect;
	}
	
	/** @set rect */
	public void setRect( AARectangle rect )
	{
		d_rect = rect;
		changedEvt();
	}
	
	/** @return flow direction. */
	public int getFlowDir()
	{
		return d_flowDir;
	}
	
	/** @set flowDir */
	public void setFlowDir( int flowDir )
	{
		d_flowDir = flowDir;
		changedEvt();
	}
	
	/** @return the quantity type. */
	static public int getQuantityType()
	{
		// The quantity and output type codes must stay consistent with the arguments passed to
		// Measurements.getQuantities below.
		return 2;
	}
	
	/** @return the output type. */
	static public int getOutputType()
	{
		return 2;
	}
	
	/** @return the valid measurements. */
	static public Set<Measurement> getValidMeasurements( Measurements msrCat )
	{
		return msrCat.getQuantities( getQuantityType(), getOutputType() );
	}
	
	/** @return {@code true} if valid. */
	static public boolean isMeasurementValid( Measurement msr )
	{
		// The output types are a bit mask: every bit of getOutputType() must be set in the
		// measurement, and the quantity type must match exactly.
		return ( msr.getOutputTypes() & getOutputType() ) == getOutputType()
			&&   msr.getType() == getQuantityType();
	}

	/**
		@return the display geometry, used for picking, rendering, etc.  
		depending upon options flags.
	*/
	public DisplayGeom getDisplayGeom( IDisplayProps props )
	{
		return new DisplayGeom( getGeom(), s_primProps );
	}
	
	/**
		@return the base geometry.
	*/
	public IGeom getGeom()
	{
		// A new geometry is built on every call, so editing it does not change this device until
		// it is passed back through setGeom.
		return new FlowMsrGeom( d_rect, d_flowDir );
	}
	
	/**
		@set the base geometry.
	*/
	public void setGeom( IGeom geom )
	{
		if( geom instanceof FlowMsrGeom )
		{
			FlowMsrGeom rect = (FlowMsrGeom)geom;
			// Updates are paused so that setting the rectangle and the flow direction raises a
			// single change rather than two.
			pauseUpdates();
			// A plain AARectangle is rebuilt here so that the stored rectangle is not the
			// FlowMsrGeom subclass.
			setRect( 
				new AARectangle( 
					rect.d_plane, rect.d_planeVal, 
					rect.d_minx, rect.d_miny, rect.d_maxx, rect.d_maxy
				)
			);
			setFlowDir( rect.flowDir );
			resumeUpdates();
		}
		else if( geom instanceof AARectangle )
			setRect( (AARectangle)geom );
	}

	/** Rectangle geometry that carries a flow direction. */
	private static class FlowMsrGeom
	 extends AARectangle	
	{
		/** Flow direction. */
		public final int	flowDir;
	
		/** Basic geom. */
		public FlowMsrGeom( AARectangle rect, int flowDir )
		{
			super( 
				rect.d_plane, rect.d_planeVal, 
				rect.d_minx, rect.d_miny, rect.d_maxx, rect.d_maxy
			);
			this.flowDir = flowDir;
		}
			
		/**
			@return itself.
		*/
		public FlowMsrGeom optimize( HashPool<Point3d> pool )
		{
			// The geometry is immutable and holds no shared points, so there is nothing to pool.
			return this;
		}
		/** @return {@link IDOG#ALIGNED} */
		public IDOG getDOG()
		{
			return IDOG.ALIGNED;
		}
		/**
			@return transformed version of itself: the bounding box 
			transformed by the given matrix, with the flow direction 
			transformed accordingly.
		*/
		public FlowMsrGeom transform( Matrix4d mat )
		{
			// The bounding box corners are transformed and then re-aligned, so a rotation that is
			// not a multiple of 90 degrees yields the enclosing axis-aligned rectangle.
			AABox bbox = new AABox();
			getBoundingBox( bbox );
			AARectangle rect = AARectangle.construct( 
				Util3D.xform( mat, bbox.getMin() ), 
				Util3D.xform( mat, bbox.getMax() ) 
			);
			int flowDir = this.flowDir;
			// FLOWDIR_BOTH has no vector and is unaffected by a transform; toFlowVec would return
			// null for it.
			if( this.flowDir != FLOWDIR_BOTH )
			{
				// The direction is taken from the untransformed plane and then re-derived from the
				// transformed vector. For example, a mirror in X turns +X into -X, which gives
				// FLOWDIR_NEG.
				Vector3d vec = FlowMeasurer.toFlowVec( this, this.flowDir );
				vec.normalize();
				flowDir = FlowMeasurer.toFlowDir( Util3D.xform( mat, vec ) );
			}
			return new FlowMsrGeom( rect, flowDir );
		}
	}
}
