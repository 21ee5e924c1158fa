package eltabex.unitsystem;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/**
 * The English (US customary) unit system, for showing and entering values; the model keeps them
 * in {@link SIUS}.
 */
public final class EnglishUS extends UnitSystem {

    /**
     * A single instance is built when the class loads; the unit table is made once, in the
     * constructor.
     */
    private static final EnglishUS s_instance = new EnglishUS();

    public static EnglishUS getInstance() {
        return s_instance;
    }

    /** The English unit of a unit type. */
    public static Unit unit(int type) {
        // Returns null for a type with no unit, or one outside 0 to 76.
        return s_instance.getUnit(type);
    }

    /**
     * "English" is the name shown in the menu and stored in the preferences, so saved preferences
     * refer to it.
     */
    private EnglishUS() {
        super("English", units());
    }

    private static Unit[] units() {
        final Unit ft = NonSI.FOOT, in = NonSI.INCH, s = SI.SECOND, min = NonSI.MINUTE;
        final Unit ft2 = ft.pow(2), ft3 = ft.pow(3);
        // 1 lb = 0.45359237 kg, so 10 kg shows as about 22.05 lb.
        final Unit lb = SI.KILOGRAM.multiply(0.45359237).alternate("lb");
        // A pound-mole is 453.59237 mol, which keeps lb/lbmol equal in value to g/mol.
        final Unit lbmol = SI.MOLE.multiply(453.59237).alternate("lbmol");
        final Unit btu = SI.JOULE.multiply(1055.05585262).alternate("Btu");
        final Unit hour = s.multiply(3600.0).alternate("h");
        final Unit lbf = SI.NEWTON.multiply(4.4482216152605).alternate("lbf");
        // psi is built as lbf per square inch, so it follows the lbf factor.
        final Unit psi = lbf.divide(in.pow(2)).alternate("psi");
        // One US gallon is 231 cubic inches.
        final Unit gal = in.pow(3).multiply(231.0).alternate("gal");
        // A temperature difference of one degree Fahrenheit.
        final Unit degF = SI.KELVIN.multiply(5.0 / 9.0);
        // A fraction of 0.5 shows as 50 %.
        final Unit percent = Unit.ONE.multiply(0.01).alternate("%");

        // 77 slots indexed by unit type, the same layout as SIUS. Slots 14, 34, 42, 43, 49, 53, 67
        // and 72 are never set and stay null, so getUnit returns null for them.
        final Unit[] u = new Unit[77];
        u[0]  = ft;                                  // length
        // An absolute scale: degF plus an offset of 459.67. 32 °F is (32 + 459.67) × 5/9 = 273.15
        // K, and 0 °F is about 255.37 K.
        u[1]  = degF.add(459.67).alternate("°F");    // temperature
        u[2]  = s;                                   // time
        // The label only sets the shown symbol; the unit is the square root of ft·s.
        u[3]  = ft.multiply(s).root(2).label("(ft·s)^½"); // RTI
        u[4]  = lb.divide(ft3);                      // density
        // A gradient is a difference, so it uses degF without the 459.67 offset. The same holds
        // for specific heat, conductivity and heating rate.
        u[5]  = degF.divide(ft).label("°F/ft");      // atmospheric temperature gradient
        u[6]  = ft.divide(s.pow(2));                 // acceleration
        u[7]  = psi;                                 // ambient pressure
        u[8]  = ft.divide(s);                        // velocity
        // Diameter keeps micrometres in both systems, as do soot density (40) and particle
        // diameter (61).
        u[9]  = SI.MICRO(SI.METER);                  // diameter
        u[10] = btu.divide(lb);                      // specific energy
        u[11] = btu.divide(lb.multiply(degF)).label("Btu/(lb·°F)"); // specific heat
        u[12] = psi;                                 // pipe pressure
        u[13] = Unit.ONE.divide(ft);                 // absorption coefficient
        u[15] = btu.divide(lbmol);                   // energy per mole
        u[16] = ft;                                  // visibility
        u[17] = lb.divide(lbmol);                    // molecular weight
        u[18] = Unit.ONE;                            // mass fraction
        u[19] = btu.divide(hour.multiply(ft).multiply(degF)).label("Btu/(h·ft·°F)"); // conductivity
        u[20] = lb.divide(ft2.multiply(s));          // burning rate
        u[21] = ft2.divide(lb.multiply(s));          // extinguishing coefficient
        u[22] = btu.divide(s.multiply(ft2));         // heat release rate per unit area
        u[23] = lb.divide(ft2);                      // surface density
        u[24] = ft3.divide(ft2.multiply(s));         // volume flux
        u[25] = btu.divide(s.multiply(ft3));         // heat release rate per unit volume
        u[26] = Unit.ONE;                            // mixture fraction
        u[27] = ft2.divide(s);                       // diffusion coefficient
        u[28] = Unit.ONE;                            // unitless
        u[29] = NonSI.DEGREE_ANGLE;                  // angle
        u[30] = gal.divide(min);                     // spray flow rate
        u[31] = percent.divide(ft);                  // obscuration
        u[32] = Unit.ONE;                            // volume fraction
        u[33] = btu.divide(s.multiply(ft2));         // heat flux
        u[35] = Unit.ONE.divide(s);                  // divergence
        u[36] = ft2.divide(s.pow(2));                // H
        u[37] = btu.divide(s);                       // heat release rate, heat flow
        u[38] = lb.divide(s);                        // mass flow rate
        // 1 inH2O = 249.08891 Pa. This pressure type differs from ambient pressure (7) and pipe
        // pressure (12), which are in psi.
        u[39] = SI.PASCAL.multiply(249.08891).alternate("inH2O"); // pressure
        u[40] = SI.MILLI(SI.GRAM).divide(SI.METER.pow(3)); // soot density
        u[41] = lb.divide(ft.multiply(s));           // viscosity
        u[44] = lb.divide(ft2.multiply(s));          // mass loss rate per unit area
        u[45] = lb.divide(ft2.multiply(s));          // mass flux
        u[46] = btu.divide(lb);                      // heat of vaporization
        u[47] = btu.divide(lb);                      // heat of reaction
        u[48] = btu.divide(lb);                      // heat of combustion
        u[50] = Unit.ONE.divide(s);                  // pre-exponential factor
        u[51] = Unit.ONE.divide(ft);                 // extinction coefficient
        u[52] = ft2.divide(lb);                      // mass extinction coefficient
        u[54] = btu.divide(lbmol);                   // activation energy
        u[55] = Unit.ONE.divide(ft3);                // droplet (number) density
        u[56] = ft3;                                 // volume
        u[57] = percent.divide(ft);                  // aspiration obscuration
        // The K factor divides by the square root of psi.
        u[58] = gal.divide(min.multiply(psi.root(2))).label("gal/(min·psi^½)"); // K factor
        u[59] = psi;                                 // operating pressure
        u[60] = ft.divide(s).root(2).label("(ft/s)^½"); // C factor
        u[61] = SI.MICRO(SI.METER);                  // particle diameter
        u[62] = btu;                                 // enthalpy
        u[63] = Unit.ONE.divide(ft);                 // optical density
        u[64] = percent;                             // relative humidity
        u[65] = btu.divide(lb);                      // specific enthalpy
        u[66] = lb.multiply(ft2);                    // moment of inertia
        u[68] = ft2;                                 // area
        u[69] = lbf;                                 // force
        u[70] = SI.RADIAN.divide(s);                 // angular velocity
        u[71] = Unit.ONE.divide(ft2);                // persons per area
        u[73] = lb.divide(ft2.multiply(s));          // initial vaporization flux
        u[74] = degF.divide(min).label("°F/min");    // heating rate
        u[75] = lb.divide(ft);                       // mass per length (cables)
        u[76] = lb.divide(s);                        // mass per time
        return u;
    }

    @Override
    public Unit getLJSigmaUnit() {
        // The Lennard-Jones units are the same as in SIUS (Ångström and kelvin); only kappa0 and
        // small lengths change with the system.
        return NonSI.ANGSTROM;
    }

    @Override
    public Unit getLJEpsilonKUnit() {
        return SI.KELVIN;
    }

    @Override
    public Unit getKappa0Unit() {
        return Unit.ONE.divide(NonSI.FOOT);
    }

    @Override
    public Unit getSmallLengthUnit() {
        return NonSI.INCH;
    }

    @Override
    public Unit getAgentInsertRate() {
        return Unit.ONE.divide(SI.SECOND);
    }
}
