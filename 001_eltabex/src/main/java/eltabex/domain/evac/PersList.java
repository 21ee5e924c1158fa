/*
 * Builds a fixed catalogue of five person types (Adult, Male, Female, Child, Elderly) and
 * publishes it through the static PREDEFINED map. Each type is a Pers carrying the same seventeen
 * named properties. The class itself is a typed map of Pers objects whose element type it reports
 * through getType. The static initializer fills the catalogue, so it is complete before any code
 * can read PREDEFINED.
 */
package eltabex.domain.evac;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jscience.physics.units.SI;

import eltabex.domain.managers.ADepPyroUniqueMap;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

public class PersList extends ADepPyroUniqueMap<Pers>
{
	static final long serialVersionUID = 1L;
	/**
	 * Keys match the name given to each Pers, and LinkedHashMap keeps insertion order, so
	 * iteration yields Adult, Male, Female, Child, Elderly.
	 */
	public static final Map<String, Pers> PREDEFINED = 
		new LinkedHashMap<String, Pers>();
	
	/**
	 * Static initializers run in textual order, so PREDEFINED is already assigned when this block
	 * calls put on it; placing this block above the field would call put on a null map.
	 */
	static
	{
		initPredefined();
	}
	
	public PersList()
	{
		super(false);
	}

	/* (non-Javadoc)
	 * @see eltabex.domain.managers.ADepPyroUniqueMap#getType()
	 */
	@Override
	public Class<Pers> getType()
	{
		// Overrides the superclass hook to name Pers as the element class.
		return Pers.class;
	}

	/**
	 * Fills {@link #PREDEFINED} with the built-in person types.
	 */
	private static void initPredefined()
    {
		// Adult
    	Pers p = new Pers("Adult");
    	// Every type sets the same keys in the same order, and only the values differ. For
    	// velocity and diameter, the _PARA value equals half the spread between LOW and HIGH
    	// around the mean; for example, Adult velocity 1.25 with 0.3 gives limits 0.95 to 1.55.
    	p.setProp("VELOCITY_DIST", 1); 
    	// Velocity values use the unit from SIUS.unit(8), diameters use metres and TAU values use
    	// seconds, so the UnitDouble read back carries a different unit depending on the key.
    	p.setProp("VEL_MEAN", new UnitDouble(1.25, SIUS.unit(8)));
    	p.setProp("VEL_PARA", 0.3);
    	p.setProp("VEL_LOW", new UnitDouble(0.95, SIUS.unit(8)));
    	p.setProp("VEL_HIGH", new UnitDouble(1.55, SIUS.unit(8)));
    	p.setProp("DIAMETER_DIST", 1);
    	p.setProp("DIA_MEAN", new UnitDouble(0.51, SI.METER));
    	p.setProp("DIA_PARA", 0.07);
    	p.setProp("DIA_LOW", new UnitDouble(0.44, SI.METER));
    	p.setProp("DIA_HIGH", new UnitDouble(0.58, SI.METER));
    	// The torso and shoulder entries are single means, with no distribution code, parameter or
    	// limits.
    	p.setProp("D_TORSO_MEAN", new UnitDouble(0.3, SI.METER));
    	p.setProp("D_SHOULDER_MEAN", new UnitDouble(0.19, SI.METER));
    	// The TAU block is identical for all five types: mean 1 s, parameter 0.1 and limits 0.8 to
    	// 1.2 s. Here the limits lie twice the parameter from the mean, unlike the velocity and
    	// diameter limits.
    	p.setProp("TAU_EVAC_DIST", 1);
    	p.setProp("TAU_MEAN", new UnitDouble(1, SI.SECOND));
    	p.setProp("TAU_PARA", 0.1);
    	p.setProp("TAU_LOW", new UnitDouble(0.8, SI.SECOND));
    	p.setProp("TAU_HIGH", new UnitDouble(1.2, SI.SECOND));
    	// p is reassigned to a fresh Pers after each put, so every map entry is a distinct object.
    	PREDEFINED.put("Adult", p);
    	// Male
    	p = new Pers("Male");
    	p.setProp("VELOCITY_DIST", 1); 
    	p.setProp("VEL_MEAN", new UnitDouble(1.35, SIUS.unit(8)));
    	p.setProp("VEL_PARA", 0.2);
    	p.setProp("VEL_LOW", new UnitDouble(1.15, SIUS.unit(8)));
    	p.setProp("VEL_HIGH", new UnitDouble(1.55, SIUS.unit(8)));
    	p.setProp("DIAMETER_DIST", 1);
    	p.setProp("DIA_MEAN", new UnitDouble(0.54, SI.METER));
    	p.setProp("DIA_PARA", 0.04);
    	p.setProp("DIA_LOW", new UnitDouble(0.5, SI.METER));
    	p.setProp("DIA_HIGH", new UnitDouble(0.58, SI.METER));
    	p.setProp("D_TORSO_MEAN", new UnitDouble(0.32, SI.METER));
    	p.setProp("D_SHOULDER_MEAN", new UnitDouble(0.2, SI.METER));
    	p.setProp("TAU_EVAC_DIST", 1);
    	p.setProp("TAU_MEAN", new UnitDouble(1, SI.SECOND));
    	p.setProp("TAU_PARA", 0.1);
    	p.setProp("TAU_LOW", new UnitDouble(0.8, SI.SECOND));
    	p.setProp("TAU_HIGH", new UnitDouble(1.2, SI.SECOND));
    	PREDEFINED.put("Male", p);
    	// Female
    	p = new Pers("Female");
    	p.setProp("VELOCITY_DIST", 1); 
    	p.setProp("VEL_MEAN", new UnitDouble(1.15, SIUS.unit(8)));
    	p.setProp("VEL_PARA", 0.2);
    	p.setProp("VEL_LOW", new UnitDouble(0.95, SIUS.unit(8)));
    	p.setProp("VEL_HIGH", new UnitDouble(1.35, SIUS.unit(8)));
    	p.setProp("DIAMETER_DIST", 1);
    	p.setProp("DIA_MEAN", new UnitDouble(0.48, SI.METER));
    	p.setProp("DIA_PARA", 0.04);
    	p.setProp("DIA_LOW", new UnitDouble(0.44, SI.METER));
    	p.setProp("DIA_HIGH", new UnitDouble(0.52, SI.METER));
    	p.setProp("D_TORSO_MEAN", new UnitDouble(0.28, SI.METER));
    	p.setProp("D_SHOULDER_MEAN", new UnitDouble(0.18, SI.METER));
    	p.setProp("TAU_EVAC_DIST", 1);
    	p.setProp("TAU_MEAN", new UnitDouble(1, SI.SECOND));
    	p.setProp("TAU_PARA", 0.1);
    	p.setProp("TAU_LOW", new UnitDouble(0.8, SI.SECOND));
    	p.setProp("TAU_HIGH", new UnitDouble(1.2, SI.SECOND));
    	PREDEFINED.put("Female", p);
    	// Child
    	p = new Pers("Child");
    	p.setProp("VELOCITY_DIST", 1); 
    	p.setProp("VEL_MEAN", new UnitDouble(0.9, SIUS.unit(8)));
    	p.setProp("VEL_PARA", 0.3);
    	p.setProp("VEL_LOW", new UnitDouble(0.6, SIUS.unit(8)));
    	p.setProp("VEL_HIGH", new UnitDouble(1.2, SIUS.unit(8)));
    	p.setProp("DIAMETER_DIST", 1);
    	p.setProp("DIA_MEAN", new UnitDouble(0.42, SI.METER));
    	p.setProp("DIA_PARA", 0.03);
    	p.setProp("DIA_LOW", new UnitDouble(0.39, SI.METER));
    	p.setProp("DIA_HIGH", new UnitDouble(0.45, SI.METER));
    	p.setProp("D_TORSO_MEAN", new UnitDouble(0.24, SI.METER));
    	p.setProp("D_SHOULDER_MEAN", new UnitDouble(0.14, SI.METER));
    	p.setProp("TAU_EVAC_DIST", 1);
    	p.setProp("TAU_MEAN", new UnitDouble(1, SI.SECOND));
    	p.setProp("TAU_PARA", 0.1);
    	p.setProp("TAU_LOW", new UnitDouble(0.8, SI.SECOND));
    	p.setProp("TAU_HIGH", new UnitDouble(1.2, SI.SECOND));
    	PREDEFINED.put("Child", p);
    	// Elderly
    	p = new Pers("Elderly");
    	p.setProp("VELOCITY_DIST", 1); 
    	p.setProp("VEL_MEAN", new UnitDouble(0.8, SIUS.unit(8)));
    	p.setProp("VEL_PARA", 0.3);
    	p.setProp("VEL_LOW", new UnitDouble(0.5, SIUS.unit(8)));
    	p.setProp("VEL_HIGH", new UnitDouble(1.1, SIUS.unit(8)));
    	p.setProp("DIAMETER_DIST", 1);
    	p.setProp("DIA_MEAN", new UnitDouble(0.5, SI.METER));
    	p.setProp("DIA_PARA", 0.04);
    	p.setProp("DIA_LOW", new UnitDouble(0.46, SI.METER));
    	p.setProp("DIA_HIGH", new UnitDouble(0.54, SI.METER));
    	p.setProp("D_TORSO_MEAN", new UnitDouble(0.3, SI.METER));
    	p.setProp("D_SHOULDER_MEAN", new UnitDouble(0.18, SI.METER));
    	p.setProp("TAU_EVAC_DIST", 1);
    	p.setProp("TAU_MEAN", new UnitDouble(1, SI.SECOND));
    	p.setProp("TAU_PARA", 0.1);
    	p.setProp("TAU_LOW", new UnitDouble(0.8, SI.SECOND));
    	p.setProp("TAU_HIGH", new UnitDouble(1.2, SI.SECOND));
    	PREDEFINED.put("Elderly", p);
    }
}
