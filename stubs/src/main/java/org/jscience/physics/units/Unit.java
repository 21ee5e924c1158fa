/*
 * Stand-in for the old JScience units API (org.jscience.physics.units).
 * A unit is a dimension (powers of metre, kilogram, second, kelvin and mole), a
 * scale and offset to the coherent SI unit of that dimension, and the symbols it is a product of.
 * Units of the same dimension are compatible; equal units have the same dimension, scale, offset
 * and symbols.
 */
package org.jscience.physics.units;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Unit<Q> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only five base dimensions exist here. JScience's SI also has the ampere and the candela as
     * base units, so currents and luminous quantities cannot be built or told apart in this stub.
     */
    static final int DIMS = 5;

    /** Units by symbol, label and alias, for valueOf and for resolving deserialized units. */
    private static final Map<String, Unit<?>> s_bySymbol = new LinkedHashMap<String, Unit<?>>();

    public static final Unit ONE = new Unit(new double[DIMS], 1.0, 0.0, new LinkedHashMap<String, Double>(), null);

    private final double[] d_dim;
    private final double d_factor;
    private final double d_offset;
    private final LinkedHashMap<String, Double> d_terms;
    private final String d_label;

    Unit(int[] dim, double factor, double offset, String symbol) {
        this(toDoubles(dim), factor, offset, single(symbol), null);
        register(symbol, this);
    }

    private Unit(double[] dim, double factor, double offset, LinkedHashMap<String, Double> terms, String label) {
        d_dim = dim;
        d_factor = factor;
        d_offset = offset;
        d_terms = terms;
        d_label = label;
    }

    private static double[] toDoubles(int[] dim) {
        double[] d = new double[DIMS];
        for (int i = 0; i < DIMS; i++) d[i] = dim[i];
        return d;
    }

    private static LinkedHashMap<String, Double> single(String symbol) {
        LinkedHashMap<String, Double> terms = new LinkedHashMap<String, Double>();
        terms.put(symbol, 1.0);
        return terms;
    }

    static void register(String symbol, Unit<?> unit) {
        synchronized (s_bySymbol) {
            if (!s_bySymbol.containsKey(symbol)) s_bySymbol.put(symbol, unit);
        }
    }

    /** A unit of the same dimension as this one, 'factor' times this one and without offset. */
    Unit scaled(double factor, String symbol) {
        Unit u = new Unit(d_dim, d_factor * factor, 0.0, single(symbol), null);
        register(symbol, u);
        return u;
    }

    /** A unit of the same dimension and scale as this one, with values shifted by 'offset'. */
    Unit shifted(double offset, String symbol) {
        Unit u = new Unit(d_dim, d_factor, d_offset + offset, single(symbol), null);
        register(symbol, u);
        return u;
    }

    /** A unit in the same dimension, 'factor' times this one, shown with 'prefix' before its symbol. */
    static Unit prefixed(Unit<?> unit, double factor, String prefix) {
        String sym = unit.toString();
        if (unit.d_terms.size() != 1 || unit.d_terms.values().iterator().next() != 1.0 || unit.d_label != null)
            sym = "(" + sym + ")";
        Unit u = new Unit(unit.d_dim, unit.d_factor * factor, 0.0, single(prefix + sym), null);
        register(prefix + sym, u);
        return u;
    }

    /**
     * Parses a unit from its symbols: registered symbols (with an SI prefix where wanted), joined by
     * '*' or '·', divided by '/', raised by '^n' or superscript digits, grouped by parentheses.
     */
    public static Unit valueOf(String text) {
        SI.METER.hashCode(); // registers the SI and NonSI units
        NonSI.FOOT.hashCode();
        Parser p = new Parser(text.trim());
        if (p.s.length() == 0) return ONE;
        Unit u = p.product();
        if (p.pos != p.s.length())
            throw new IllegalArgumentException("Unrecognized unit: " + text);
        return u;
    }

    public Converter getConverterTo(Unit<?> that) throws ConversionException {
        if (!isCompatible(that))
            throw new ConversionException(this + " is not compatible with " + that);
        if (this.equals(that)) return new Converter(1.0, 0.0);
        return new Converter(this.d_factor / that.d_factor, (this.d_offset - that.d_offset) / that.d_factor);
    }

    public boolean isCompatible(Unit<?> that) {
        return that != null && Arrays.equals(d_dim, that.d_dim);
    }

    /** The coherent SI unit of this unit's dimension (this unit itself when it is one). */
    public Unit getSystemUnit() {
        if (d_factor == 1.0 && d_offset == 0.0) return this;
        Unit u = ONE;
        for (int i = 0; i < DIMS; i++)
            if (d_dim[i] != 0) u = u.multiply(systemBase(i).raise(d_dim[i]));
        return u;
    }

    private static Unit<?> systemBase(int i) {
        switch (i) {
            case 0: return SI.METER;
            case 1: return SI.KILOGRAM;
            case 2: return SI.SECOND;
            case 3: return SI.KELVIN;
            default: return SI.MOLE;
        }
    }

    public Unit multiply(Unit<?> that) {
        double[] dim = new double[DIMS];
        for (int i = 0; i < DIMS; i++) dim[i] = d_dim[i] + that.d_dim[i];
        LinkedHashMap<String, Double> terms = new LinkedHashMap<String, Double>(d_terms);
        for (Map.Entry<String, Double> e : that.d_terms.entrySet()) {
            Double old = terms.get(e.getKey());
            double exp = (old == null ? 0.0 : old) + e.getValue();
            if (exp == 0.0) terms.remove(e.getKey());
            else terms.put(e.getKey(), exp);
        }
        return new Unit(dim, d_factor * that.d_factor, 0.0, terms, null);
    }

    public Unit multiply(double factor) {
        String sym = toString();
        if (d_terms.size() > 1 || (d_terms.size() == 1 && d_terms.values().iterator().next() != 1.0))
            sym = "(" + sym + ")";
        return new Unit(d_dim, d_factor * factor, d_offset, single(sym + "*" + factor), null);
    }

    /** A unit of this dimension and scale whose values are shifted: x in it is x + offset in this one. */
    public Unit add(double offset) {
        return new Unit(d_dim, d_factor, d_offset + d_factor * offset, d_terms, d_label);
    }

    public Unit divide(Unit<?> that) {
        return multiply(that.pow(-1));
    }

    public Unit pow(int n) {
        return raise(n);
    }

    public Unit root(int n) {
        return raise(1.0 / n);
    }

    private Unit raise(double n) {
        double[] dim = new double[DIMS];
        // + 0.0 turns the -0.0 of an absent dimension raised to a negative power back into 0.0,
        // which isCompatible (Arrays.equals) would otherwise tell apart.
        for (int i = 0; i < DIMS; i++) dim[i] = d_dim[i] * n + 0.0;
        LinkedHashMap<String, Double> terms = new LinkedHashMap<String, Double>();
        for (Map.Entry<String, Double> e : d_terms.entrySet())
            terms.put(e.getKey(), e.getValue() * n);
        return new Unit(dim, Math.pow(d_factor, n), 0.0, terms, null);
    }

    /** A unit of this dimension and scale for quantities of another nature, shown as 'symbol'. */
    public Unit alternate(String symbol) {
        Unit u = new Unit(d_dim, d_factor, d_offset, single(symbol), null);
        register(symbol, u);
        return u;
    }

    /** This unit, also recognized under the name 'alias' by valueOf. */
    public Unit alias(String alias) {
        register(alias, this);
        return this;
    }

    /** This unit, shown as 'label'. */
    public Unit label(String label) {
        Unit u = new Unit(d_dim, d_factor, d_offset, d_terms, label);
        register(label, u);
        return u;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Unit)) return false;
        Unit<?> u = (Unit<?>) obj;
        return Arrays.equals(d_dim, u.d_dim) && d_factor == u.d_factor && d_offset == u.d_offset
            && d_terms.equals(u.d_terms);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(d_dim) * 31 + d_terms.hashCode();
    }

    @Override
    public String toString() {
        if (d_label != null) return d_label;
        StringBuilder num = new StringBuilder(), den = new StringBuilder();
        int nden = 0;
        for (Map.Entry<String, Double> e : d_terms.entrySet()) {
            double exp = e.getValue();
            StringBuilder sb = exp > 0 ? num : den;
            if (sb.length() > 0) sb.append('·');
            sb.append(e.getKey()).append(exponent(Math.abs(exp)));
            if (exp < 0) nden++;
        }
        if (nden == 0) return num.toString();
        if (num.length() == 0) num.append('1');
        return num + "/" + (nden > 1 ? "(" + den + ")" : den.toString());
    }

    private static String exponent(double exp) {
        if (exp == 1.0) return "";
        if (exp == 2.0) return "²";
        if (exp == 3.0) return "³";
        if (exp == Math.rint(exp)) return "^" + (long) exp;
        return "^" + exp;
    }

    /** Deserialized units that equal a known unit come back as that unit. */
    protected Object readResolve() throws ObjectStreamException {
        Unit<?> known;
        synchronized (s_bySymbol) {
            known = s_bySymbol.get(toString());
        }
        return equals(known) ? known : this;
    }

    private static final class Parser {
        final String s;
        int pos;

        Parser(String s) {
            this.s = s;
        }

        Unit product() {
            Unit u = factor();
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (c == '*' || c == '·' || c == '.') {
                    pos++;
                    u = u.multiply(factor());
                } else if (c == '/') {
                    pos++;
                    u = u.divide(factor());
                } else break;
            }
            return u;
        }

        Unit factor() {
            Unit u;
            if (pos < s.length() && s.charAt(pos) == '(') {
                pos++;
                u = product();
                if (pos >= s.length() || s.charAt(pos) != ')')
                    throw new IllegalArgumentException("Missing ')' in unit: " + s);
                pos++;
            } else {
                int start = pos;
                while (pos < s.length() && "*·./()^²³ ".indexOf(s.charAt(pos)) < 0) pos++;
                u = symbol(s.substring(start, pos));
            }
            if (pos < s.length() && s.charAt(pos) == '^') {
                int start = ++pos;
                if (pos < s.length() && s.charAt(pos) == '-') pos++;
                while (pos < s.length() && Character.isDigit(s.charAt(pos))) pos++;
                u = u.pow(Integer.parseInt(s.substring(start, pos)));
            } else if (pos < s.length() && s.charAt(pos) == '²') {
                pos++;
                u = u.pow(2);
            } else if (pos < s.length() && s.charAt(pos) == '³') {
                pos++;
                u = u.pow(3);
            }
            return u;
        }

        Unit symbol(String sym) {
            if (sym.equals("1")) return ONE;
            Unit<?> u;
            synchronized (s_bySymbol) {
                u = s_bySymbol.get(sym);
                // Only the prefixes k, c, m, µ or u, and n are tried. A unit such as "Mm" or "pm"
                // is therefore unrecognized here, whereas JScience's unit format knows every SI
                // prefix.
                if (u == null && sym.length() > 1) {
                    Unit<?> base = s_bySymbol.get(sym.substring(1));
                    if (base != null) {
                        switch (sym.charAt(0)) {
                            case 'k': return SI.KILO(base);
                            case 'c': return SI.CENTI(base);
                            case 'm': return SI.MILLI(base);
                            case 'µ': case 'u': return SI.MICRO(base);
                            case 'n': return SI.NANO(base);
                        }
                    }
                }
            }
            if (u == null) throw new IllegalArgumentException("Unrecognized unit: " + sym);
            return u;
        }
    }
}
