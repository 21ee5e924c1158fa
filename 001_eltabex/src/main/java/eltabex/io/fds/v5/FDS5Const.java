package eltabex.io.fds.v5;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.io.fds.FDSArray;
import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.FDSRecordSpec.ArrayFld;
import eltabex.io.fds.FDSRecordSpec.BoolFld;
import eltabex.io.fds.FDSRecordSpec.DoubleFld;
import eltabex.io.fds.FDSRecordSpec.Field;
import eltabex.io.fds.FDSRecordSpec.IntFld;
import eltabex.io.fds.FDSRecordSpec.ListFld;
import eltabex.io.fds.FDSRecordSpec.StringFld;
import eltabex.io.fds.FDSRecordSpec.UnitDoubleFld;
import eltabex.unitsystem.SIUS;

import melvotra.units.UnitDouble;

/**
 * The FDS 5 record types: for every record the fields the parsers and renderers use, with the
 * value type, FDS units, dimensions and FDS defaults.
 */
public class FDS5Const {

	/** SURF PROFILE of a uniform (top hat) velocity profile; the FDS default. */
	public static final String TOP_HAT = "TOP_HAT";

	/** Layers x components of the SURF MATL_ID(i,j) and MATL_MASS_FRACTION(i,j) arrays. */
	public static final int[] SURF_LAYER_DIMENSIONS = {20, 20};

	/** The PLOT3D quantities FDS writes when DUMP gives none. */
	public static final List<String> DEF_PLOT3D_QUANTITIES = Collections.unmodifiableList(Arrays.asList(
		"TEMPERATURE", "U-VELOCITY", "V-VELOCITY", "W-VELOCITY", "HRRPUV"));

	/** Color FDS gives a SURF without one. */
	public static final Color DEF_SURF_COLOR = new Color(255, 204, 102);

	/** VENT MB face names, as the face indices 0..5 (x-min, x-max, y-min, y-max, z-min, z-max). */
	public static final Map<String, Integer> GRID_MB_MAP = new HashMap<String, Integer>();

	/**
	 * Record types in the order the static block adds them; adding a type again replaces the
	 * earlier spec.
	 */
	private static final Map<String, FDSRecordSpec> s_specs = new LinkedHashMap<String, FDSRecordSpec>();

	/**
	 * The map itself, not a copy; SPKReader reads PROP from it.
	 */
	public static Map<String, FDSRecordSpec> getRecordSpecs() {
		return s_specs;
	}

	public static void addSpec(FDSRecordSpec spec) {
		s_specs.put(spec.recordType, spec);
	}

	public static FDSRenderRecord newRenderRecord(String type) {
		// An unknown type passes a null spec.
		return new FDSRenderRecord(s_specs.get(type), false);
	}

	// -------------------------------------------------------------------------------------------
	// FDS units

	private static final Unit M = SI.METER, S = SI.SECOND, KG = SI.KILOGRAM, K = SI.KELVIN, C = SI.CELSIUS;
	private static final Unit NONE = Unit.ONE;
	private static final Unit DEG = NonSI.DEGREE_ANGLE;
	private static final Unit MM = SI.MILLI(M), MICRON = SI.MICRO(M);
	private static final Unit M2 = M.pow(2), M3 = M.pow(3);
	private static final Unit PER_M = Unit.ONE.divide(M), PER_S = Unit.ONE.divide(S);
	/**
	 * Percent per metre: 0.01 per metre, so the ACTIVATION_OBSCURATION default of 3.24 %/m is
	 * 0.0324 per metre.
	 */
	private static final Unit PCT_M = Unit.ONE.multiply(0.01).divide(M);
	private static final Unit M_S = M.divide(S), M_S2 = M.divide(S.pow(2));
	private static final Unit KG_M = KG.divide(M), KG_M2 = KG.divide(M2), KG_M3 = KG.divide(M3);
	private static final Unit KG_S = KG.divide(S), KG_M2_S = KG_M2.divide(S);
	private static final Unit KW = SI.KILO(SI.JOULE.divide(S));
	private static final Unit KW_M2 = KW.divide(M2), KW_M3 = KW.divide(M3);
	private static final Unit KJ_KG = SI.KILO(SI.JOULE).divide(KG);
	private static final Unit KJ_KMOL = SI.KILO(SI.JOULE).divide(SI.KILO(SI.MOLE));
	private static final Unit KJ_KG_K = KJ_KG.divide(K);
	private static final Unit W_M_K = SI.JOULE.divide(S).divide(M.multiply(K));
	private static final Unit G_MOL = SI.GRAM.divide(SI.MOLE);
	/**
	 * One bar is 1e5 Pa.
	 */
	private static final Unit PA = SI.PASCAL, BAR = SI.PASCAL.multiply(1e5);
	private static final Unit K_M = K.divide(M), K_MIN = K.divide(NonSI.MINUTE);
	/**
	 * Litres per minute: 0.001 m³ per minute.
	 */
	private static final Unit L_MIN = M3.multiply(0.001).divide(NonSI.MINUTE);
	/**
	 * L/min per square root of bar, so a K_FACTOR of 80 gives 80 L/min at 1 bar and 160 L/min at 4
	 * bar.
	 */
	private static final Unit K_FACTOR = L_MIN.divide(BAR.root(2));
	/**
	 * RTI in √(m·s), C_FACTOR in √(m/s).
	 */
	private static final Unit RTI = M.multiply(S).root(2), C_FACTOR = M_S.root(2);
	private static final Unit M2_KG = M2.divide(KG), M2_S = M2.divide(S), KG_M_S = KG.divide(M.multiply(S));
	/**
	 * m²/(kg·s), the unit of SURF E_COEFFICIENT.
	 */
	private static final Unit E_COEFF = M2.divide(KG.multiply(S));

	// -------------------------------------------------------------------------------------------
	// field builders; element checkers have no name

	private static FDSRecordSpec s_rec;

	/**
	 * Starts a record and makes it the target of every builder call until the next rec, so the
	 * order of calls below decides which record a field belongs to. The listed string fields have
	 * no default, except FYI with an empty one.
	 */
	private static void rec(String type, String... stringFields) {
		s_rec = new FDSRecordSpec(type);
		addSpec(s_rec);
		// An empty FYI is no FYI.
		for (String f : stringFields) s_rec.addField(new StringFld(f, f.equals("FYI") ? "" : null));
	}

	private static void add(Field<?> f) {
		s_rec.addField(f);
	}

	private static void str(String name, String def) {
		add(new StringFld(name, def));
	}

	private static void bool(String name, Boolean def) {
		add(new BoolFld(name, def));
	}

	private static void dbl(String name, Double def) {
		add(new DoubleFld(name, def));
	}

	private static void num(String name, Integer def) {
		add(new IntFld(name, def));
	}

	private static void ud(String name, Double def, Unit unit) {
		add(new UnitDoubleFld(name, def, unit));
	}

	private static <T> void arr(String name, Field<T> elem, int... dims) {
		add(new ArrayFld<T>(name, elem, dims));
	}

	private static <T> void list(String name, Field<T> elem) {
		add(new ListFld<T>(name, elem));
	}

	/** Array with a default for the whole array. */
	@SafeVarargs
	private static <T> void defArr(String name, Field<T> elem, T... def) {
		// The array length is the number of defaults. The default is the whole array, and
		// isDefault wants equality with all of it, without the tolerance the base class allows for
		// single numbers.
		final FDSArray<T> defArr = new FDSArray<T>(def);
		add(new ArrayFld<T>(name, elem, def.length) {
			private static final long serialVersionUID = 1L;

			@Override
			public Object getDefault() {
				return defArr;
			}

			@Override
			public boolean isDefault(Object value) {
				return defArr.equals(value);
			}
		});
	}

	private static UnitDouble[] uds(Unit unit, double... vals) {
		UnitDouble[] res = new UnitDouble[vals.length];
		for (int i = 0; i < vals.length; i++) res[i] = new UnitDouble(vals[i], unit);
		return res;
	}

	/**
	 * Element checkers: no name, and their default applies to each element.
	 */
	private static StringFld eStr() { return new StringFld(null, null); }
	private static DoubleFld eDbl(Double def) { return new DoubleFld(null, def); }
	private static IntFld eInt(Integer def) { return new IntFld(null, def); }
	private static BoolFld eBool(Boolean def) { return new BoolFld(null, def); }
	private static UnitDoubleFld eUd(Double def, Unit unit) { return new UnitDoubleFld(null, def, unit); }

	/**
	 * XB-style fields hold six coordinates in metres, XYZ-style fields three.
	 */
	private static void xb(String name) { arr(name, eUd(null, M), 6); }
	private static void xyz(String name) { arr(name, eUd(null, M), 3); }
	/**
	 * RGB is three plain doubles; TRANSPARENCY, default 1.0, is only added when a name is given.
	 */
	private static void color(String rgb, String color, String transparency) {
		arr(rgb, eDbl(null), 3);
		str(color, null);
		if (transparency != null) dbl(transparency, 1.0);
	}

	static {
		// Faces x-min, x-max, y-min, y-max, z-min, z-max as indices 0 to 5.
		GRID_MB_MAP.put("XMIN", 0);
		GRID_MB_MAP.put("XMAX", 1);
		GRID_MB_MAP.put("YMIN", 2);
		GRID_MB_MAP.put("YMAX", 3);
		GRID_MB_MAP.put("ZMIN", 4);
		GRID_MB_MAP.put("ZMAX", 5);

		rec("HEAD", "CHID", "FYI");
		str("TITLE", "");

		rec("TIME", "FYI");
		ud("T_BEGIN", 0.0, S);
		ud("T_END", 1.0, S);
		ud("TWFIN", null, S);
		ud("DT", null, S);
		bool("LOCK_TIME_STEP", false);
		bool("RESTRICT_TIME_STEP", true);
		num("WALL_INCREMENT", 2);
		bool("SYNCHRONIZE", true);
		ud("EVAC_DT_FLOWFIELD", null, S);
		ud("EVAC_DT_STEADY_STATE", null, S);

		rec("DUMP", "RENDER_FILE", "SMOKE3D_QUANTITY", "SMOKE3D_SPEC_ID", "FYI");
		// Output intervals have no default here.
		for (String dt : new String[] {"DT_BNDF", "DT_DEVC", "DT_HRR", "DT_ISOF", "DT_MASS", "DT_PART",
				"DT_PL3D", "DT_PROF", "DT_RESTART", "DT_SLCF"})
			ud(dt, null, S);
		num("NFRAMES", 1000);
		bool("COLUMN_DUMP_LIMIT", false);
		bool("SMOKE3D", true);
		bool("MASS_FILE", false);
		bool("WRITE_XYZ", false);
		bool("FLUSH_FILE_BUFFERS", true);
		num("MAXIMUM_DROPLETS", 500000);
		// Five slots, as many as DEF_PLOT3D_QUANTITIES has entries.
		arr("PLOT3D_QUANTITY", eStr(), 5);
		arr("PLOT3D_SPEC_ID", eStr(), 5);
		arr("PLOT3D_PART_ID", eStr(), 5);
		arr("PLOT3D_VELO_INDEX", eInt(null), 5);

		rec("MISC", "FYI", "RAMP_GX", "RAMP_GY", "RAMP_GZ");
		str("SURF_DEFAULT", "INERT");
		str("EVAC_SURF_DEFAULT", "INERT");
		str("BACKGROUND_SPECIES", "AIR");
		ud("TMPA", 20.0, C);
		ud("P_INF", 101325.0, PA);
		dbl("HUMIDITY", 40.0);
		ud("LAPSE_RATE", 0.0, K_M);
		ud("GROUND_LEVEL", 0.0, M);
		ud("U0", 0.0, M_S);
		ud("V0", 0.0, M_S);
		ud("W0", 0.0, M_S);
		// The default is the whole vector 0, 0, -9.81 m/s².
		defArr("GVEC", eUd(null, M_S2), uds(M_S2, 0.0, 0.0, -9.81));
		defArr("TEXTURE_ORIGIN", eUd(null, M), uds(M, 0.0, 0.0, 0.0));
		dbl("CSMAG", 0.2);
		dbl("PR", 0.5);
		dbl("SC", 0.5);
		dbl("CFL_MIN", 0.8);
		dbl("CFL_MAX", 1.0);
		dbl("VN_MIN", 0.8);
		dbl("VN_MAX", 1.0);
		dbl("C_FORCED", 0.037);
		dbl("C_HORIZONTAL", 1.52);
		dbl("C_VERTICAL", 1.31);
		bool("BAROCLINIC", true);
		bool("H_EDDY", false);
		bool("DNS", false);
		bool("ISOTHERMAL", false);
		bool("SUPPRESSION", true);
		bool("RADIATION", true);
		bool("POROUS_FLOOR", true);
		bool("ALLOW_UNDERSIDE_DROPLETS", false);
		bool("BNDF_DEFAULT", true);
		bool("THICKEN_OBSTRUCTIONS", false);
		bool("CO_PRODUCTION", false);
		bool("RESTART", false);
		bool("NOISE", true);
		bool("SOLID_PHASE_ONLY", false);
		bool("EVACUATION_MC_MODE", false);
		num("PRESSURE_ITERATIONS", null);
		num("TIME_ITERATIONS", null);

		rec("RADI", "FYI");
		dbl("RADIATIVE_FRACTION", 0.35);
		num("NUMBER_RADIATION_ANGLES", 100);
		num("TIME_STEP_INCREMENT", 3);
		num("ANGLE_INCREMENT", 5);
		num("NMIEANG", 15);
		bool("CH4_BANDS", false);
		bool("WIDE_BAND_MODEL", false);
		ud("KAPPA0", 0.0, PER_M);
		ud("PATH_LENGTH", null, M);
		ud("RADTMP", 900.0, C);

		rec("MESH", "ID", "FYI");
		xb("XB");
		arr("IJK", eInt(null), 3);
		color("RGB", "COLOR", "TRANSPARENCY");
		num("MESH_NUMBER", null);
		bool("SYNCHRONIZE", true);
		bool("CYLINDRICAL", false);
		bool("EVACUATION", false);
		bool("EVAC_HUMANS", false);
		ud("EVAC_Z_OFFSET", 1.0, M);

		// TRNX, TRNY and TRNZ get the same fields.
		for (String trn : new String[] {"TRNX", "TRNY", "TRNZ"}) {
			rec(trn, "ID", "FYI");
			ud("CC", null, M);
			ud("PC", null, M);
			num("IDERIV", 0);
			num("MESH_NUMBER", null);
		}

		rec("MULT", "ID", "FYI");
		arr("DXB", eUd(0.0, M), 6);
		ud("DX", 0.0, M);
		ud("DY", 0.0, M);
		ud("DZ", 0.0, M);
		ud("DX0", 0.0, M);
		ud("DY0", 0.0, M);
		ud("DZ0", 0.0, M);
		for (String lu : new String[] {"I_LOWER", "I_UPPER", "J_LOWER", "J_UPPER", "K_LOWER", "K_UPPER",
				"N_LOWER", "N_UPPER"})
			num(lu, 0);

		rec("OBST", "ID", "FYI", "SURF_ID", "DEVC_ID", "CTRL_ID", "MULT_ID", "MESH_ID");
		xb("XB");
		arr("SURF_IDS", eStr(), 3);
		arr("SURF_ID6", eStr(), 6);
		color("RGB", "COLOR", "TRANSPARENCY");
		bool("SAWTOOTH", true);
		bool("THICKEN", false);
		bool("PERMIT_HOLE", true);
		bool("ALLOW_VENT", true);
		bool("BNDF_OBST", true);
		bool("OUTLINE", false);
		bool("REMOVABLE", true);
		bool("EVACUATION", null);
		ud("BULK_DENSITY", -1.0, KG_M3);
		xyz("TEXTURE_ORIGIN");

		rec("HOLE", "ID", "FYI", "DEVC_ID", "CTRL_ID", "MULT_ID", "MESH_ID");
		xb("XB");
		color("RGB", "COLOR", "TRANSPARENCY");
		bool("EVACUATION", null);

		rec("VENT", "ID", "FYI", "SURF_ID", "MB", "DEVC_ID", "CTRL_ID", "MULT_ID", "MESH_ID", "PRESSURE_RAMP");
		xb("XB");
		ud("PBX", null, M);
		ud("PBY", null, M);
		ud("PBZ", null, M);
		num("IOR", null);
		color("RGB", "COLOR", "TRANSPARENCY");
		bool("OUTLINE", false);
		bool("EVACUATION", null);
		xyz("TEXTURE_ORIGIN");
		xyz("XYZ");
		ud("SPREAD_RATE", null, M_S);
		ud("TMP_EXTERIOR", 20.0, C);
		ud("DYNAMIC_PRESSURE", 0.0, PA);
		// Elements default to 0 here, while INIT and SURF mass fractions have none.
		list("MASS_FRACTION", eUd(0.0, NONE));

		rec("INIT", "ID", "FYI", "PART_ID", "MULT_ID");
		xb("XB");
		ud("TEMPERATURE", null, C);
		ud("DENSITY", null, KG_M3);
		list("MASS_FRACTION", eUd(null, NONE));
		num("NUMBER_INITIAL_DROPLETS", 0);
		ud("MASS_PER_VOLUME", 1.0, KG_M3);
		ud("DT_INSERT", null, S);
		ud("MASS_PER_TIME", null, KG_S);

		rec("SURF", "ID", "FYI", "PART_ID", "TEXTURE_MAP", "GEOMETRY", "RAMP_Q", "RAMP_T", "RAMP_V",
			"RAMP_PART", "RAMP_EF");
		color("RGB", "COLOR", "TRANSPARENCY");
		// Replaces the RGB field color() just added, keeping its place, with one whose default is
		// DEF_SURF_COLOR, 255, 204, 102.
		defArr("RGB", eDbl(null), (double)DEF_SURF_COLOR.getRed(), (double)DEF_SURF_COLOR.getGreen(),
			(double)DEF_SURF_COLOR.getBlue());
		bool("ADIABATIC", false);
		str("BACKING", "VOID");
		bool("BURN_AWAY", false);
		bool("POROUS", false);
		bool("FREE_SLIP", false);
		bool("NO_SLIP", false);
		str("PROFILE", TOP_HAT);
		ud("TEXTURE_WIDTH", 1.0, M);
		ud("TEXTURE_HEIGHT", 1.0, M);
		ud("TMP_FRONT", 20.0, C);
		ud("TMP_INNER", 20.0, C);
		ud("TMP_BACK", 20.0, C);
		ud("HRRPUA", null, KW_M2);
		ud("MLRPUA", null, KG_M2_S);
		ud("TAU_Q", 1.0, S);
		ud("TAU_T", 1.0, S);
		ud("TAU_V", 1.0, S);
		ud("TAU_PART", 1.0, S);
		ud("TAU_EF", 1.0, S);
		ud("E_COEFFICIENT", 0.0, E_COEFF);
		ud("IGNITION_TEMPERATURE", 5000.0, C);
		ud("HEAT_OF_VAPORIZATION", 0.0, KJ_KG);
		ud("CONVECTIVE_HEAT_FLUX", null, KW_M2);
		ud("NET_HEAT_FLUX", null, KW_M2);
		ud("EXTERNAL_FLUX", 0.0, KW_M2);
		dbl("EMISSIVITY", 0.9);
		dbl("EMISSIVITY_BACK", null);
		ud("VEL", null, M_S);
		arr("VEL_T", eUd(0.0, M_S), 2);
		ud("VOLUME_FLUX", null, M_S);
		ud("MASS_FLUX_TOTAL", null, KG_M2_S);
		list("MASS_FLUX", eUd(null, KG_M2_S));
		list("MASS_FRACTION", eUd(null, NONE));
		list("TAU_MF", eUd(null, S));
		list("RAMP_MF", eStr());
		ud("Z0", 10.0, M);
		dbl("PLE", 0.3);
		ud("ROUGHNESS", 0.0, M);
		ud("SURFACE_DENSITY", 0.0, KG_M2);
		ud("MAX_PRESSURE", 1e12, PA);
		arr("LEAK_PATH", eInt(null), 2);
		arr("DUCT_PATH", eInt(null), 2);
		ud("PARTICLE_MASS_FLUX", null, KG_M2_S);
		num("NPPC", 1);
		ud("DT_INSERT", 0.01, S);
		ud("SPREAD_RATE", null, M_S);
		dbl("LAYER_DIVIDE", null);
		dbl("CELL_SIZE_FACTOR", 1.0);
		dbl("STRETCH_FACTOR", 2.0);
		// MATL_ID and MATL_MASS_FRACTION share the SURF_LAYER_DIMENSIONS array; THICKNESS has one
		// entry per layer, 20.
		arr("MATL_ID", eStr(), SURF_LAYER_DIMENSIONS);
		arr("MATL_MASS_FRACTION", eDbl(null), SURF_LAYER_DIMENSIONS);
		arr("THICKNESS", eUd(null, M), SURF_LAYER_DIMENSIONS[0]);

		rec("MATL", "ID", "FYI", "CONDUCTIVITY_RAMP", "SPECIFIC_HEAT_RAMP");
		ud("CONDUCTIVITY", null, W_M_K);
		ud("SPECIFIC_HEAT", null, KJ_KG_K);
		ud("DENSITY", 0.0, KG_M3);
		ud("ABSORPTION_COEFFICIENT", 5.0e4, PER_M);
		dbl("EMISSIVITY", 0.9);
		ud("BOILING_TEMPERATURE", null, C);
		ud("HEAT_OF_COMBUSTION", 0.0, KJ_KG);
		ud("INITIAL_VAPOR_FLUX", 5.0e-4, KG_M2_S);
		num("N_REACTIONS", 0);
		list("A", eUd(null, PER_S));
		list("E", eUd(null, KJ_KMOL));
		// Each element default applies per reaction; the list itself defaults to empty.
		list("HEATING_RATE", eUd(5.0, K_MIN));
		list("PYROLYSIS_RANGE", eUd(80.0, K));
		list("REFERENCE_TEMPERATURE", eUd(null, C));
		list("THRESHOLD_TEMPERATURE", eUd(-273.15, C));
		list("HEAT_OF_REACTION", eUd(null, KJ_KG));
		list("N_S", eDbl(1.0));
		list("N_T", eDbl(0.0));
		list("NU_FUEL", eDbl(0.0));
		list("NU_WATER", eDbl(0.0));
		list("NU_RESIDUE", eDbl(0.0));
		list("RESIDUE", eStr());

		rec("REAC", "ID", "FYI", "FUEL", "OXIDIZER");
		// finite-rate reaction fields
		list("BOF", eDbl(null));
		list("E", eUd(null, KJ_KMOL));
		list("N_S", eDbl(null));
		list("NU", eDbl(null));
		dbl("C", 3.0);
		dbl("H", 8.0);
		dbl("O", 0.0);
		dbl("N", 0.0);
		dbl("OTHER", 0.0);
		ud("MW_OTHER", 28.0, G_MOL);
		dbl("CO_YIELD", 0.0);
		dbl("H2_YIELD", 0.0);
		dbl("SOOT_YIELD", 0.01);
		dbl("SOOT_H_FRACTION", 0.1);
		dbl("Y_O2_INFTY", 0.23);
		dbl("Y_F_INLET", 1.0);
		dbl("X_O2_LL", 0.15);
		dbl("C_EDC", 0.1);
		dbl("VISIBILITY_FACTOR", 3.0);
		bool("IDEAL", false);
		bool("EDDY_DISSIPATION", false);
		ud("CRITICAL_FLAME_TEMPERATURE", 1427.0, C);
		ud("HEAT_OF_COMBUSTION", null, KJ_KG);
		ud("EPUMO2", 13100.0, KJ_KG);
		ud("HRRPUA_SHEET", 200.0, KW_M2);
		ud("HRRPUV_AVERAGE", 2500.0, KW_M3);
		ud("MASS_EXTINCTION_COEFFICIENT", 8700.0, M2_KG);
		ud("MAXIMUM_VISIBILITY", 30.0, M);

		rec("SPEC", "ID", "FYI");
		bool("ABSORBING", false);
		ud("MW", null, G_MOL);
		dbl("MASS_FRACTION_0", 0.0);
		ud("MASS_EXTINCTION_COEFFICIENT", 0.0, M2_KG);
		ud("SIGMALJ", null, NonSI.ANGSTROM);
		ud("EPSILONKLJ", null, K);
		ud("VISCOSITY", null, KG_M_S);
		ud("CONDUCTIVITY", null, W_M_K);
		ud("DIFFUSIVITY", null, M2_S);

		rec("PART", "ID", "FYI", "SPEC_ID");
		color("RGB", "COLOR", null);
		// Replaces RGB from color() with one defaulting to 0, 0, 0.
		defArr("RGB", eDbl(null), 0.0, 0.0, 0.0);
		bool("MASSLESS", false);
		bool("WATER", false);
		bool("FUEL", false);
		bool("EVAPORATE", true);
		bool("STATIC", false);
		bool("MONODISPERSE", false);
		ud("AGE", 1.0e5, S);
		ud("DENSITY", 1000.0, KG_M3);
		ud("DIAMETER", 500.0, MICRON);
		ud("MINIMUM_DIAMETER", 20.0, MICRON);
		ud("MAXIMUM_DIAMETER", 1.0e9, MICRON);
		dbl("GAMMA_D", 2.4);
		dbl("SIGMA_D", null);
		ud("DT_INSERT", 0.05, S);
		ud("HEAT_OF_COMBUSTION", null, KJ_KG);
		ud("HEAT_OF_VAPORIZATION", null, KJ_KG);
		ud("INITIAL_TEMPERATURE", 20.0, C);
		ud("MELTING_TEMPERATURE", null, C);
		ud("VAPORIZATION_TEMPERATURE", null, C);
		ud("SPECIFIC_HEAT", null, KJ_KG_K);
		num("SAMPLING_FACTOR", 10);
		num("DROPLETS_PER_SECOND", 1000);
		num("NUMBER_INITIAL_DROPLETS", 0);
		ud("MASS_PER_VOLUME", 1.0, KG_M3);
		ud("MASS_PER_TIME", null, KG_S);
		str("PART_ID", null);
		xb("XB");
		list("QUANTITIES", eStr());
		ud("HORIZONTAL_VELOCITY", 0.2, M_S);
		ud("VERTICAL_VELOCITY", 0.5, M_S);

		rec("PROP", "ID", "FYI", "QUANTITY", "PART_ID", "SPEC_ID", "PRESSURE_RAMP", "FLOW_RAMP",
			"SPRAY_PATTERN_TABLE");
		ud("ACTIVATION_TEMPERATURE", 74.0, C);
		ud("ACTIVATION_OBSCURATION", 3.24, PCT_M);
		ud("INITIAL_TEMPERATURE", 20.0, C);
		ud("RTI", 100.0, RTI);
		ud("C_FACTOR", 0.0, C_FACTOR);
		dbl("ALPHA_C", 1.8);
		dbl("ALPHA_E", 0.0);
		dbl("BETA_C", 1.0);
		dbl("BETA_E", 0.0);
		ud("LENGTH", 1.8, M);
		ud("CHARACTERISTIC_VELOCITY", 1.0, M_S);
		ud("GAUGE_TEMPERATURE", 20.0, C);
		ud("BEAD_DIAMETER", 0.001, M);
		dbl("BEAD_EMISSIVITY", 0.85);
		ud("BEAD_DENSITY", 8908.0, KG_M3);
		ud("BEAD_SPECIFIC_HEAT", 0.44, KJ_KG_K);
		ud("CABLE_MASS_PER_LENGTH", null, KG_M);
		ud("CABLE_FAILURE_TEMPERATURE", null, C);
		ud("CABLE_DIAMETER", null, MM);
		ud("CABLE_JACKET_THICKNESS", null, MM);
		ud("DT_INSERT", 0.01, S);
		// SPKReader also reads this field as OFFSET_DISTANCE.
		ud("OFFSET", 0.05, M);
		num("DROPLETS_PER_SECOND", 5000);
		ud("FLOW_RATE", null, L_MIN);
		ud("FLOW_TAU", null, S);
		ud("K_FACTOR", 1.0, K_FACTOR);
		ud("OPERATING_PRESSURE", 1.0, BAR);
		ud("DROPLET_VELOCITY", 5.0, M_S);
		ud("ORIFICE_DIAMETER", null, M);
		// Two angles, 60 and 75 degrees by default; SPKReader passes elements 0 and 1 to its jet.
		defArr("SPRAY_ANGLE", eUd(null, DEG), uds(DEG, 60.0, 75.0));

		rec("DEVC", "ID", "FYI", "QUANTITY", "PROP_ID", "DEVC_ID", "CTRL_ID", "SPEC_ID", "PART_ID",
			"MATL_ID", "SURF_ID", "STATISTICS", "FUNCTION_TYPE");
		xb("XB");
		xyz("XYZ");
		num("IOR", null);
		dbl("SETPOINT", null);
		bool("INITIAL_STATE", false);
		bool("LATCH", true);
		// Plain doubles, default 0, 0, -1, pointing down the z axis.
		defArr("ORIENTATION", eDbl(null), 0.0, 0.0, -1.0);
		ud("ROTATION", 0.0, DEG);
		ud("DEPTH", 0.0, M);
		ud("DELAY", 0.0, S);
		ud("FLOWRATE", 0.0, KG_S);
		ud("BYPASS_FLOWRATE", 0.0, KG_S);

		rec("CTRL", "ID", "FYI", "FUNCTION_TYPE", "RAMP_ID");
		list("INPUT_ID", eStr());
		arr("SETPOINT", eDbl(null), 2);
		str("ON_BOUND", "LOWER");
		num("N", 1);
		bool("INITIAL_STATE", false);
		bool("LATCH", true);
		ud("DELAY", 0.0, S);

		rec("RAMP", "ID", "FYI", "DEVC_ID", "CTRL_ID");
		dbl("T", null);
		dbl("F", null);

		rec("TABL", "ID", "FYI");
		list("TABLE_DATA", eDbl(null));

		// BNDF gets only its string fields; the fields that follow belong to SLCF.
		rec("BNDF", "FYI", "QUANTITY", "SPEC_ID", "PART_ID", "PROP_ID");
		rec("SLCF", "FYI", "QUANTITY", "SPEC_ID", "PART_ID");
		xb("XB");
		ud("PBX", null, M);
		ud("PBY", null, M);
		ud("PBZ", null, M);
		bool("VECTOR", false);
		num("MESH_NUMBER", null);
		// ISOF and PROF each take only the fields added after their own rec call.
		rec("ISOF", "FYI", "QUANTITY", "SPEC_ID");
		list("VALUE", eDbl(null));
		num("VELO_INDEX", 0);
		rec("PROF", "ID", "FYI", "QUANTITY", "SPEC_ID", "PART_ID");
		xyz("XYZ");
		num("IOR", null);

		rec("ZONE", "ID", "FYI");
		xb("XB");
		list("LEAK_AREA", eUd(null, M2));

		rec("HVAC", "ID", "FYI", "TYPE_ID", "FAN_ID", "RAMP_ID");
		arr("NODE_ID", eStr(), 2);
		arr("LOSS", eDbl(null), 2);
		bool("DAMPER", false);
		bool("REVERSE", false);
		ud("ROUGHNESS", 0.0, M);
		ud("VOLUME_FLOW", null, M3.divide(S));
		ud("MAX_FLOW", null, M3.divide(S));
		ud("MAX_PRESSURE", null, PA);

		// Evacuation records
		rec("EXIT", "ID", "FYI", "MESH_ID", "VENT_FFIELD", "FLOW_FIELD_ID");
		xb("XB");
		xyz("XYZ");
		num("IOR", null);
		bool("COUNT_ONLY", false);
		color("RGB", "COLOR", null);
		ud("TIME_OPEN", null, S);
		ud("TIME_CLOSE", null, S);

		rec("DOOR", "ID", "FYI", "MESH_ID", "VENT_FFIELD", "FLOW_FIELD_ID", "TO_NODE");
		xb("XB");
		xyz("XYZ");
		num("IOR", null);
		bool("EXIT_SIGN", true);
		bool("KEEP_XY", false);
		color("RGB", "COLOR", null);
		ud("TIME_OPEN", null, S);
		ud("TIME_CLOSE", null, S);

		rec("ENTR", "ID", "FYI", "MESH_ID", "PERS_ID", "FLOW_FIELD_ID");
		xb("XB");
		num("IOR", null);
		ud("MAX_FLOW", 0.0, PER_S);
		num("MAX_HUMANS", -1);
		ud("TIME_START", -1.0e6, S);
		ud("TIME_STOP", 1.0e6, S);
		color("AVATAR_RGB", "AVATAR_COLOR", null);
		list("KNOWN_DOOR_NAMES", eStr());
		list("KNOWN_DOOR_PROBS", eDbl(null));

		rec("EVAC", "ID", "FYI", "MESH_ID", "PERS_ID", "FLOW_FIELD_ID");
		xb("XB");
		num("NUMBER_INITIAL_PERSONS", 0);
		ud("ANGLE", null, DEG);
		color("AVATAR_RGB", "AVATAR_COLOR", null);
		list("KNOWN_DOOR_NAMES", eStr());
		list("KNOWN_DOOR_PROBS", eDbl(null));

		rec("EVHO", "ID", "FYI", "MESH_ID", "PERS_ID", "EVAC_ID");
		xb("XB");

		rec("EVSS", "ID", "FYI", "MESH_ID");
		xb("XB");
		num("IOR", null);
		ud("HEIGHT", 0.0, M);
		ud("HEIGHT0", 0.0, M);
		dbl("FAC_V0_UP", 1.0);
		dbl("FAC_V0_DOWN", 1.0);
		dbl("FAC_V0_HORI", 1.0);
		ud("ESC_SPEED", 0.0, M_S);

		rec("CORR", "ID", "FYI", "TO_NODE");
		xb("XB");
		xb("XB1");
		xb("XB2");
		num("MAX_HUMANS_INSIDE", null);
		dbl("FAC_SPEED", null);
		ud("EFF_LENGTH", null, M);

		// Values of PERS are those of eltabex.domain.evac.Pers, in its units.
		rec("PERS", "ID", "FYI", "DEFAULT_PROPERTIES");
		// Each of the five prefixes adds six fields; DET gives DET_EVAC_DIST, DET_MEAN, DET_LOW,
		// DET_HIGH, DET_PARA and DET_PARA2. DIA values are in metres, DET, PRE and TAU in seconds.
		for (String d : new String[] {"DET", "PRE", "DIA", "VEL", "TAU"}) {
			String dist = d.equals("DET") ? "DET_EVAC_DIST" : d.equals("PRE") ? "PRE_EVAC_DIST"
				: d.equals("DIA") ? "DIAMETER_DIST" : d.equals("VEL") ? "VELOCITY_DIST" : "TAU_EVAC_DIST";
			Unit u = d.equals("DIA") ? M : d.equals("VEL") ? SIUS.unit(8) : S;
			num(dist, null);
			ud(d + "_MEAN", null, u);
			ud(d + "_LOW", null, u);
			ud(d + "_HIGH", null, u);
			dbl(d + "_PARA", null);
			dbl(d + "_PARA2", null);
		}
		ud("FCONST_A", null, SI.NEWTON);
		ud("FCONST_B", null, M);
		dbl("L_NON_SP", null);
		ud("C_YOUNG", null, SI.NEWTON);
		ud("KAPPA", null, SI.NEWTON);
		ud("D_TORSO_MEAN", null, M);
		ud("D_SHOULDER_MEAN", null, M);
		ud("TAU_ROT", null, S);
		ud("M_INERTIA", null, SIUS.unit(66));
		dbl("FAC_A_WALL", null);
		dbl("FAC_B_WALL", null);
		dbl("LAMBDA_WALL", null);
		ud("FC_DAMPING", null, SIUS.unit(69));
		ud("V_ANGULAR", null, SIUS.unit(70));
		dbl("NOISEME", null);
		dbl("NOISETH", null);
		dbl("NOISECM", null);
		ud("HUMAN_SMOKE_HEIGHT", null, M);
		ud("TDET_SMOKE_DENS", null, SIUS.unit(40));
		dbl("FED_DOOR_CRIT", null);
		ud("SMOKE_MIN_SPEED", null, SIUS.unit(8));
		ud("DENS_INIT", null, SIUS.unit(71));
		ud("EVAC_DT_MAX", null, S);
		ud("EVAC_DT_MIN", null, S);
		bool("NOT_RANDOM", null);
		num("COLOR_METHOD", null);
		bool("OUTPUT_SPEED", null);
		bool("OUTPUT_FED", null);
		bool("OUTPUT_CONTACT_FORCE", null);
		bool("OUTPUT_TOTAL_FORCE", null);
		color("AVATAR_RGB", "AVATAR_COLOR", null);
		color("DEAD_RGB", "DEAD_COLOR", null);

		// TAIL has only FYI.
		rec("TAIL", "FYI");
	}
}
