package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The kinds of surface (SURF) the 2006.2 model knows, and which SURF fields each kind uses.
 * <p>
 * A material's kind is a path through the profile: the list "Surface Type" picks the kind (e.g.
 * "Burner Fire"); kinds with a solid boundary have the group "Boundary Conditions", whose list
 * "Boundary Type" picks e.g. "Thermally Thick". Each step of the path names the fields it uses.
 */
public class MaterialProfile {

    /**
     * Keys of the list and group steps of a path. initMat adds the COMMON fields only at a step
     * that has a SURFACE_TYPE list, which is the root built here.
     */
    public static final String SURFACE_TYPE = "Surface Type";
    public static final String BOUNDARY_CONDITIONS = "Boundary Conditions";
    public static final String BOUNDARY_TYPE = "Boundary Type";

    /** Fields any kind of surface may have. */
    private static final String[] COMMON = { Material.PHASE, Material.EMISSIVITY, Material.BACKING, Material.TMPWAL0,
        Material.PARTICLES, Material.PART_ID, Material.NPPC, Material.LEAKING, Material.WALL_POINTS,
        Material.DX_SOLID, Material.BURN_AWAY, Material.FYI };

    private static final String[] FIXED_TEMP = { Material.TMPWAL };
    private static final String[] FIXED_FLUX = { Material.HEAT_FLUX };
    private static final String[] THICK = { Material.KS, Material.RAMP_KS, Material.C_P, Material.RAMP_C_P,
        Material.DELTA, Material.DENSITY, Material.ALPHA, Material.MOISTURE_FRACTION, Material.POROSITY };
    private static final String[] THIN = { Material.C_DELTA_RHO };

    private static final String[] BURNER = { Material.HRRPUA, Material.TAU_Q, Material.RAMP_Q,
        Material.HEAT_OF_COMBUSTION, Material.FUEL_FRACTION, Material.E_COEFFICIENT };
    private static final String[] FAN = { Material.VEL, Material.VOLUME_FLUX, Material.VEL_T,
        Material.TAU_V, Material.RAMP_V, Material.VBC, Material.PROFILE, Material.PLE, Material.Z0 };
    private static final String[] FLAMMABLE = { Material.TMPIGN, Material.HEAT_OF_VAPORIZATION,
        Material.HEAT_OF_COMBUSTION, Material.BURNING_RATE_MAX, Material.FUEL_FRACTION,
        Material.E_COEFFICIENT, Material.MASS_FLUX_CRITICAL, Material.SURFACE_DENSITY };
    private static final String[] CONST_HRR = { Material.TMPIGN, Material.HRRPUA, Material.TAU_Q,
        Material.RAMP_Q, Material.HEAT_OF_COMBUSTION, Material.FUEL_FRACTION,
        Material.E_COEFFICIENT, Material.SURFACE_DENSITY };
    private static final String[] LIQUID = { Material.PHASE, Material.TMPIGN,
        Material.HEAT_OF_VAPORIZATION, Material.HEAT_OF_COMBUSTION, Material.FUEL_FRACTION,
        Material.E_COEFFICIENT, Material.KS, Material.C_P, Material.DELTA, Material.DENSITY,
        Material.RAMP_KS, Material.RAMP_C_P, Material.ALPHA, Material.MASS_FLUX_CRITICAL };
    private static final String[] CHARRING = { Material.PHASE, Material.HEAT_OF_VAPORIZATION,
        Material.HEAT_OF_COMBUSTION, Material.FUEL_FRACTION, Material.E_COEFFICIENT,
        Material.A, Material.E, Material.CHAR_DENSITY, Material.C_P_CHAR, Material.KS_CHAR,
        Material.RAMP_C_P_CHAR, Material.RAMP_KS_CHAR, Material.KS, Material.C_P, Material.DELTA,
        Material.DENSITY, Material.RAMP_KS, Material.RAMP_C_P, Material.MASS_FLUX_CRITICAL };

    private static final MaterialProfile s_default = new MaterialProfile();

    public static MaterialProfile getDefaultProfile() {
        return s_default;
    }

    /**
     * The path of the kind of surface the material's fields fit best.
     */
    public ProfilePath buildBestPathForMat(Material mat) {
        // The first branch that matches picks the kind, so order matters. For example, a liquid
        // with HRRPUA is a Liquid Fuel, not a Burner Fire.
        ProfilePath root = new ProfilePath("Default Material Profile");
        ProfilePath type;
        boolean solid = false;

        // Boolean.TRUE.equals is false for a missing (null) value, so an unset ADIABATIC never
        // matches.
        if (Boolean.TRUE.equals(mat.getValue(Material.ADIABATIC))) {
            type = new ProfilePath("Adiabatic", Material.ADIABATIC);
        } else if (hasAny(mat, FAN, 0, 4)) {
            type = new ProfilePath("Fan/Wind", FAN);
        } else if (Material.LIQUID.equals(mat.getValue(Material.PHASE))) {
            type = new ProfilePath("Liquid Fuel", LIQUID);
        } else if (Material.CHAR.equals(mat.getValue(Material.PHASE))) {
            type = new ProfilePath("Charring Fuel", CHARRING);
        } else if (mat.getValue(Material.HRRPUA) != null) {
            // HRRPUA with TMPIGN is a solid that burns at a constant HRR once lit. Without TMPIGN
            // it is a burner, which gets no boundary group.
            solid = mat.getValue(Material.TMPIGN) != null;
            type = solid ? new ProfilePath("Flammable Solid (Constant HRR)", CONST_HRR)
                         : new ProfilePath("Burner Fire", BURNER);
        } else if (mat.getValue(Material.TMPIGN) != null
                   || mat.getValue(Material.HEAT_OF_VAPORIZATION) != null
                   || mat.getValue(Material.BURNING_RATE_MAX) != null) {
            solid = true;
            type = new ProfilePath("Flammable Solid", FLAMMABLE);
        } else if (hasAny(mat, FIXED_TEMP, 0, 1) || hasAny(mat, FIXED_FLUX, 0, 1)
                   || hasAny(mat, THICK, 0, THICK.length) || hasAny(mat, THIN, 0, 1)) {
            solid = true;
            type = new ProfilePath("Non-Flammable Solid");
        } else {
            type = new ProfilePath("Inert");
        }

        // Fixed temperature wins over fixed flux, which wins over thick. Thin is the fallback even
        // when C_DELTA_RHO is unset, e.g. for a Flammable Solid with no boundary field.
        if (solid) {
            ProfilePath boundary;
            if (hasAny(mat, FIXED_TEMP, 0, 1))
                boundary = new ProfilePath("Fixed Temperature", FIXED_TEMP);
            else if (hasAny(mat, FIXED_FLUX, 0, 1))
                boundary = new ProfilePath("Fixed Heat Flux", FIXED_FLUX);
            else if (hasAny(mat, THICK, 0, THICK.length))
                boundary = new ProfilePath("Thermally Thick", THICK);
            else
                boundary = new ProfilePath("Thermally Thin", THIN);
            ProfilePath group = new ProfilePath(BOUNDARY_CONDITIONS);
            group.d_listPaths.put(BOUNDARY_TYPE, boundary);
            type.d_groupPaths.put(BOUNDARY_CONDITIONS, group);
        }

        // The root has only this one list, which is what makes initMat add COMMON there.
        root.d_listPaths.put(SURFACE_TYPE, type);
        return root;
    }

    /** True if the material has one of the fields keys[from] to keys[to - 1]. */
    private static boolean hasAny(Material mat, String[] keys, int from, int to) {
        for (int i = from; i < to; ++i)
            if (mat.getValue(keys[i]) != null)
                return true;
        return false;
    }

    /**
     * One step of a path through the profile: its name, the fields it uses, and the steps chosen
     * below it, by list name (getListPaths) and by group name (getGroupPaths).
     */
    public static class ProfilePath implements Serializable {
        static final long serialVersionUID = 1L;

        private final String d_profileName;
        private final Set<String> d_keys;
        private final Hashtable<String, ProfilePath> d_listPaths = new Hashtable<String, ProfilePath>();
        private final Hashtable<String, ProfilePath> d_groupPaths = new Hashtable<String, ProfilePath>();

        public ProfilePath(String profileName, String... keys) {
            d_profileName = profileName;
            // Keeps the given order and drops duplicates. No keys gives an empty set.
            d_keys = new LinkedHashSet<String>(Arrays.asList(keys));
        }

        public String getProfileName() {
            return d_profileName;
        }

        public Map<String, ProfilePath> getListPaths() {
            return d_listPaths;
        }

        public Map<String, ProfilePath> getGroupPaths() {
            return d_groupPaths;
        }

        /**
         * Gives the material the default value of each field the path uses that it does not
         * have, and adds those fields to keys.
         */
        public void initMat(Material mat, Set<String> keys) {
            // A copy, so adding COMMON does not change the path's own keys.
            Set<String> own = new LinkedHashSet<String>(d_keys);
            if (d_listPaths.containsKey(SURFACE_TYPE))
                own.addAll(Arrays.asList(COMMON));
            for (String key : own) {
                // Every field of the path is added to keys, even one the material already has or
                // one with no default.
                keys.add(key);
                Object def = Material.getDefaultValue(key);
                // Values already set are never overwritten. A field with no default stays unset.
                if (mat.getValue(key) == null && def != null)
                    mat.setValue(key, def);
            }
            // The order of the children does not change the result: a key's default is the same
            // wherever it is met, and set values are kept.
            for (ProfilePath p : d_listPaths.values())
                p.initMat(mat, keys);
            for (ProfilePath p : d_groupPaths.values())
                p.initMat(mat, keys);
        }
    }
}
