/*
 * Holds a named profile of settings as a string-keyed map of typed defaults. For detection,
 * pre-evacuation, diameter, velocity and tau there is a distribution code with mean, low, high and
 * two parameter values; further keys cover force, smoke, time step, colour and output settings. A
 * profile can be built from a model, taking over all of the model's values and recording its name.
 * setProp rejects a value whose class differs from the one stored and fires changedEvt only on a
 * real change. diff lists the keys on which two profiles differ.
 */
package eltabex.domain.evac;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.jscience.physics.units.SI;

import eltabex.domain.NamedPyroObject;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class Pers extends NamedPyroObject {
    public static final String ADULT = "Adult";
    public static final String MALE = "Male";
    public static final String FEMALE = "Female";
    public static final String CHILD = "Child";
    public static final String ELDERLY = "Elderly";
    static final long serialVersionUID = 1L;
    private Map<String, Object> d_props = new HashMap<String, Object>();
    /**
     * These are the codes stored under the *_DIST keys to choose a distribution; TYPE_UNSET means
     * none has been chosen.
     */
    public static final int TYPE_UNSET = -1;
    public static final int TYPE_CONSTANT = 0;
    public static final int TYPE_UNIFORM = 1;
    public static final int TYPE_TRUNCATED_NORMAL = 2;
    public static final int TYPE_GAMMA = 3;
    public static final int TYPE_NORMAL = 4;
    public static final int TYPE_LOG_NORMAL = 5;
    public static final int TYPE_BETA = 6;
    public static final int TYPE_TRIANGULAR = 7;
    public static final int TYPE_WEIBULL = 8;
    public static final int TYPE_EXPONENTIAL = 9;
    public static final int TYPE_GUMBEL = 10;

    public Pers(String id) {
        // Without a model, only the built-in defaults below apply.
        this(id, null);
    }

    public Pers(String id, Pers model) {
        super(id);
        // Defaults are put straight into the map instead of through setProp, so building the
        // object fires no changedEvt and skips the class check.
        d_props.put("DEFAULT_PROPERTIES", null);
        // DET_EVAC_DIST and PRE_EVAC_DIST start at 0, the value of TYPE_CONSTANT, while the
        // diameter, velocity and tau distributions start at TYPE_UNSET.
        d_props.put("DET_EVAC_DIST", 0);
        d_props.put("DET_MEAN", new UnitDouble(0.0, SI.SECOND));
        d_props.put("DET_LOW", new UnitDouble(0.0, SI.SECOND));
        // The upper bounds for detection and pre-evacuation start at Double.MAX_VALUE seconds, so
        // no finite time lies above them.
        d_props.put("DET_HIGH", new UnitDouble(Double.MAX_VALUE, SI.SECOND));
        // The class of each default also fixes the class setProp accepts later: DET_PARA holds a
        // Double, so setting it to the Integer 1 throws.
        d_props.put("DET_PARA", 0.0);
        d_props.put("DET_PARA2", 0.0);
        d_props.put("PRE_EVAC_DIST", 0);
        d_props.put("PRE_MEAN", new UnitDouble(10.0, SI.SECOND));
        d_props.put("PRE_LOW", new UnitDouble(0.0, SI.SECOND));
        d_props.put("PRE_HIGH", new UnitDouble(Double.MAX_VALUE, SI.SECOND));
        d_props.put("PRE_PARA", 0.0);
        d_props.put("PRE_PARA2", 0.0);
        d_props.put("DIAMETER_DIST", TYPE_UNSET);
        d_props.put("DIA_MEAN", new UnitDouble(-10.0, SI.METER));
        d_props.put("DIA_LOW", new UnitDouble(0.0, SI.METER));
        d_props.put("DIA_HIGH", new UnitDouble(999.0, SI.METER));
        d_props.put("DIA_PARA", 0.0);
        d_props.put("DIA_PARA2", 0.0);
        d_props.put("VELOCITY_DIST", TYPE_UNSET);
        d_props.put("VEL_MEAN", new UnitDouble(1.25, SIUS.unit(8)));
        d_props.put("VEL_LOW", new UnitDouble(0.0, SIUS.unit(8)));
        d_props.put("VEL_HIGH", new UnitDouble(999.0, SIUS.unit(8)));
        d_props.put("VEL_PARA", 0.0);
        d_props.put("VEL_PARA2", 0.0);
        d_props.put("TAU_EVAC_DIST", TYPE_UNSET);
        d_props.put("TAU_MEAN", new UnitDouble(1.0, SI.SECOND));
        d_props.put("TAU_LOW", new UnitDouble(0.0, SI.SECOND));
        d_props.put("TAU_HIGH", new UnitDouble(999.0, SI.SECOND));
        d_props.put("TAU_PARA", 0.0);
        d_props.put("TAU_PARA2", 0.0);
        d_props.put("FCONST_A", new UnitDouble(2.0e3, SI.NEWTON));
        d_props.put("FCONST_B", new UnitDouble(0.08, SI.METER));
        d_props.put("L_NON_SP", 0.3);
        d_props.put("C_YOUNG", new UnitDouble(1.2e5, SI.NEWTON));
        d_props.put("KAPPA", new UnitDouble(4.0e4, SI.NEWTON));
        d_props.put("D_TORSO_MEAN", new UnitDouble(0.3, SI.METER));
        d_props.put("D_SHOULDER_MEAN", new UnitDouble(0.19, SI.METER));
        d_props.put("TAU_ROT", new UnitDouble(0.2, SI.SECOND));
        d_props.put("M_INERTIA", new UnitDouble(-0.4, SIUS.unit(66)));
        d_props.put("FAC_A_WALL", 1.0);
        d_props.put("FAC_B_WALL", 0.5);
        d_props.put("LAMBDA_WALL", 0.2);
        d_props.put("FC_DAMPING", new UnitDouble(200.0, SIUS.unit(69)));
        d_props.put("V_ANGULAR", new UnitDouble(2.0, SIUS.unit(70)));
        d_props.put("NOISEME", 0.0);
        d_props.put("NOISETH", 0.01);
        d_props.put("NOISECM", 3.0);
        d_props.put("HUMAN_SMOKE_HEIGHT", new UnitDouble(1.60, SI.METER));
        d_props.put("TDET_SMOKE_DENS", new UnitDouble(-999.9, SIUS.unit(40)));
        d_props.put("FED_DOOR_CRIT", 1.0e-6);
        d_props.put("SMOKE_MIN_SPEED", new UnitDouble(0.1, SIUS.unit(8)));
        d_props.put("DENS_INIT", new UnitDouble(0.0, SIUS.unit(71)));
        d_props.put("EVAC_DT_MAX", new UnitDouble(0.01, SI.SECOND));
        d_props.put("EVAC_DT_MIN", new UnitDouble(0.001, SI.SECOND));
        // NOT_RANDOM and the OUTPUT_* flags hold Boolean values, and COLOR_METHOD holds the
        // Integer -1, so each key only accepts its own class later on.
        d_props.put("NOT_RANDOM", false);
        d_props.put("COLOR_METHOD", -1);
        // AVATAR_COLOR and DEAD_COLOR hold java.awt.Color values, and setProp accepts only the
        // same class for them.
        d_props.put("AVATAR_COLOR", new Color(39, 64, 139));
        d_props.put("DEAD_COLOR", Color.CYAN);
        d_props.put("OUTPUT_SPEED", false);
        d_props.put("OUTPUT_FED", false);
        d_props.put("OUTPUT_CONTACT_FORCE", false);
        d_props.put("OUTPUT_TOTAL_FORCE", false);

        // Copy the model's properties and remember which model they came from
        if (model != null) {
            // putAll overwrites every default with the model's value, including the model's own
            // DEFAULT_PROPERTIES, so the name has to be written after this line.
            d_props.putAll(model.d_props);
            d_props.put("DEFAULT_PROPERTIES", model.getName());
        }
    }

    /**
     * Returns a HashSet of the keys in which whose values differ under theUtil.equal; a key absent
     * from both profiles reads as null on each side and is not listed.
     */
    public static Collection<String> diff(Collection<String> which, Pers fst, Pers snd) {
        Collection<String> diffs = new HashSet<String>();
        for (String key : which) {
            if (!theUtil.equal(fst.getProp(key), snd.getProp(key))) {
                diffs.add(key);
            }
        }
        return diffs;
    }

    public Object getProp(String prop) {
        // Unlike setProp this accepts "ID"; an absent key and a key stored as null both return
        // null.
        return d_props.get(prop);
    }

    public void setProp(String prop, Object value) {
        assert !"ID".equals(prop);
        Object origValue = d_props.get(prop);
        // The classes must match exactly, so a subclass is rejected too. Example: DET_MEAN holds a
        // UnitDouble, and setting it to a Double throws "Expected DET_MEAN to be a
        // melvotra.units.UnitDouble, but it was a java.lang.Double." A null on either side skips
        // the check, so a key holding null, such as DEFAULT_PROPERTIES after default construction,
        // accepts any class.
        if (origValue != null && value != null && origValue.getClass() != value.getClass()) {
            String template = "Expected %s to be a %s, but it was a %s.";
            String message = String.format(template, prop, origValue.getClass().getName(), value.getClass().getName());
            throw new IllegalArgumentException(message);
        }

        // The check runs before this comparison, so a wrongly typed value throws even if it would
        // have counted as equal.
        if (!theUtil.equal(d_props.get(prop), value)) {
            d_props.put(prop, value);
            changedEvt();
        }
    }

    private void initProps(String id) {

    }


}
