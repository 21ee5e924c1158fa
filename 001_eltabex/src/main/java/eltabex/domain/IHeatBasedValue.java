/*
 * Holds a value in one of two serializable forms, either a fixed unit quantity or a ramp. Each
 * form is equal only to the same form wrapping an equal value, and prints as that value.
 */
package eltabex.domain;

import java.io.Serializable;

import eltabex.domain.ramp.Ramp;

import melvotra.units.UnitDouble;

public interface IHeatBasedValue extends Serializable {

    public static class Constant implements IHeatBasedValue {

        static final long serialVersionUID = 1l;

        public final UnitDouble value;

        public Constant(UnitDouble value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            // Because the check matches the exact nested type, a Constant never equals a Custom,
            // even if both print the same text.
            return obj instanceof IHeatBasedValue.Constant && value.equals(((IHeatBasedValue.Constant) obj).value);
        }

        @Override
        public String toString() {
            return value.toString();
        }
    }

    public static class Custom implements IHeatBasedValue {

        static final long serialVersionUID = 1l;

        public final Ramp value;

        public Custom(Ramp value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            // Two Custom instances are equal exactly when Ramp.equals reports their ramps as
            // equal.
            return obj instanceof IHeatBasedValue.Custom && value.equals(((IHeatBasedValue.Custom) obj).value);
        }

        @Override
        public String toString() {
            return value.toString();
        }
    }
}
