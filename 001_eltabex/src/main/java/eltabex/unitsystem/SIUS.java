package eltabex.unitsystem;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;

/**
 * The SI unit system, in the units FDS takes its input in. Values of the model are kept in it.
 */
public final class SIUS extends UnitSystem {

    /**
     * A single instance is built when the class loads; the unit table is made once, in the
     * constructor.
     */
    private static final SIUS s_instance = new SIUS();

    public static SIUS getInstance() {
        return s_instance;
    }

    /** The SI unit of a unit type. */
    public static Unit unit(int type) {
        return s_instance.getUnit(type);
    }

    /** A value in the SI unit of a unit type. */
    public static UnitDouble newud(double value, int type) {
        // unit(type) is null for a type with no unit or one outside 0 to 76, and that null is
        // passed to UnitDouble.
        return new UnitDouble(value, unit(type));
    }

    private SIUS() {
        // "SI" is the name shown in the menu and stored in the preferences.
        super("SI", units());
    }

    private static Unit[] units() {
        final Unit m = SI.METER, s = SI.SECOND, kg = SI.KILOGRAM, K = SI.KELVIN;
        final Unit m2 = m.pow(2), m3 = m.pow(3);
        // Energies are in kJ and heat release rates in kW, so 22 is kW/m² and 37 is kW;
        // conductivity (19) alone uses W.
        final Unit kJ = SI.KILO(SI.JOULE);
        final Unit W = SI.JOULE.divide(s).alternate("W");
        final Unit kW = SI.KILO(W);
        final Unit kmol = SI.KILO(SI.MOLE);
        final Unit percent = Unit.ONE.multiply(0.01).alternate("%");
        // 1 L = 0.001 m³, so 60 L/min is 0.001 m³/s.
        final Unit litre = m3.multiply(0.001).alternate("L");
        // 1 bar = 1e5 Pa, used for pipe pressure, the K factor and operating pressure; ambient
        // pressure (7) and pressure (39) stay in Pa.
        final Unit bar = SI.PASCAL.multiply(1e5).alternate("bar");

        // 77 slots indexed by unit type, the same layout as EnglishUS. Slots 14, 34, 42, 43, 49,
        // 53, 67 and 72 stay null.
        final Unit[] u = new Unit[77];
        u[0]  = m;                                   // length
        // Temperature is absolute in °C, while gradients and per-kelvin quantities (5, 11, 19, 74)
        // use K, since they are differences.
        u[1]  = SI.CELSIUS;                          // temperature
        u[2]  = s;                                   // time
        u[3]  = m.multiply(s).root(2).label("(m·s)^½"); // RTI
        u[4]  = kg.divide(m3);                       // density
        u[5]  = K.divide(m);                         // atmospheric temperature gradient
        u[6]  = m.divide(s.pow(2));                  // acceleration
        u[7]  = SI.PASCAL;                           // ambient pressure
        u[8]  = m.divide(s);                         // velocity
        u[9]  = SI.MICRO(m);                         // diameter
        u[10] = kJ.divide(kg);                       // specific energy
        u[11] = kJ.divide(kg.multiply(K));           // specific heat
        u[12] = bar;                                 // pipe pressure
        u[13] = Unit.ONE.divide(m);                  // absorption coefficient
        u[15] = kJ.divide(kmol);                     // energy per mole
        u[16] = m;                                   // visibility
        // g/mol is equal in value to kg/kmol.
        u[17] = SI.GRAM.divide(SI.MOLE);             // molecular weight
        u[18] = Unit.ONE;                            // mass fraction
        u[19] = W.divide(m.multiply(K)); // conductivity
        u[20] = kg.divide(m2.multiply(s));           // burning rate
        u[21] = m2.divide(kg.multiply(s));           // extinguishing coefficient
        u[22] = kW.divide(m2);                       // heat release rate per unit area
        u[23] = kg.divide(m2);                       // surface density
        u[24] = m3.divide(m2.multiply(s));           // volume flux
        u[25] = kW.divide(m3);                       // heat release rate per unit volume
        u[26] = Unit.ONE;                            // mixture fraction
        u[27] = m2.divide(s);                        // diffusion coefficient
        u[28] = Unit.ONE;                            // unitless
        u[29] = NonSI.DEGREE_ANGLE;                  // angle
        u[30] = litre.divide(NonSI.MINUTE);          // spray flow rate
        u[31] = percent.divide(m);                   // obscuration
        u[32] = Unit.ONE;                            // volume fraction
        u[33] = kW.divide(m2);                       // heat flux
        u[35] = Unit.ONE.divide(s);                  // divergence
        u[36] = m2.divide(s.pow(2));                 // H
        u[37] = kW;                                  // heat release rate, heat flow
        u[38] = kg.divide(s);                        // mass flow rate
        u[39] = SI.PASCAL;                           // pressure
        u[40] = SI.MILLI(SI.GRAM).divide(m3);        // soot density
        u[41] = kg.divide(m.multiply(s));            // viscosity
        u[44] = kg.divide(m2.multiply(s));           // mass loss rate per unit area
        u[45] = kg.divide(m2.multiply(s));           // mass flux
        u[46] = kJ.divide(kg);                       // heat of vaporization
        u[47] = kJ.divide(kg);                       // heat of reaction
        u[48] = kJ.divide(kg);                       // heat of combustion
        u[50] = Unit.ONE.divide(s);                  // pre-exponential factor
        u[51] = Unit.ONE.divide(m);                  // extinction coefficient
        u[52] = m2.divide(kg);                       // mass extinction coefficient
        u[54] = kJ.divide(kmol);                     // activation energy
        u[55] = Unit.ONE.divide(m3);                 // droplet (number) density
        u[56] = m3;                                  // volume
        u[57] = percent.divide(m);                   // aspiration obscuration
        // The K factor divides by the square root of bar; the label sets the shown symbol.
        u[58] = litre.divide(NonSI.MINUTE.multiply(bar.root(2))).label("L/(min·bar^½)"); // K factor
        u[59] = bar;                                 // operating pressure
        u[60] = m.divide(s).root(2).label("(m/s)^½"); // C factor
        u[61] = SI.MICRO(m);                         // particle diameter
        u[62] = kJ;                                  // enthalpy
        u[63] = Unit.ONE.divide(m);                  // optical density
        u[64] = percent;                             // relative humidity
        u[65] = kJ.divide(kg);                       // specific enthalpy
        u[66] = kg.multiply(m2);                     // moment of inertia
        u[68] = m2;                                  // area
        u[69] = SI.NEWTON;                           // force
        u[70] = SI.RADIAN.divide(s);                 // angular velocity
        u[71] = Unit.ONE.divide(m2);                 // persons per area
        u[73] = kg.divide(m2.multiply(s));           // initial vaporization flux
        u[74] = K.divide(NonSI.MINUTE);              // heating rate
        u[75] = kg.divide(m);                        // mass per length (cables)
        u[76] = kg.divide(s);                        // mass per time
        return u;
    }

    @Override
    public Unit getLJSigmaUnit() {
        return NonSI.ANGSTROM;
    }

    @Override
    public Unit getLJEpsilonKUnit() {
        return SI.KELVIN;
    }

    @Override
    public Unit getKappa0Unit() {
        return Unit.ONE.divide(SI.METER);
    }

    @Override
    public Unit getSmallLengthUnit() {
        // Small lengths are in millimetres, and in inches in EnglishUS.
        return SI.MILLI(SI.METER);
    }

    @Override
    public Unit getAgentInsertRate() {
        return Unit.ONE.divide(SI.SECOND);
    }
}
