/*
 * Provides the two fixed ramp inputs, time and temperature, as shared singletons whose display
 * names are localized.
 */
package eltabex.domain.ramp;

import java.io.ObjectStreamException;

import eltabex.Intl;

public class RampInputs
{
    public static final TimeInput TIME = new TimeInput();
    public static final HeatInput HEAT = new HeatInput();
    
    public static class TimeInput implements IRampInput
    {
        static final long serialVersionUID = 1L;
        
        /**
         * The private constructor means TIME is the only instance made here.
         */
        private TimeInput() { }
        
        @Override
        public String getName()
        {
            return Intl.__("Time");
        }
        
        @Override
        public int getUnitType()
        {
            return 2;
        }
        
        /**
         * Deserialization returns the shared constant instead of a copy; as equals is not
         * overridden, this keeps a deserialized ramp's input equal to TIME.
         */
        public Object readResolve() throws ObjectStreamException
        {
            return TIME;
        }
    }
    
    public static class HeatInput implements IRampInput
    {
        static final long serialVersionUID = 1L;
        
        private HeatInput() { }
        
        @Override
        public String getName()
        {
            return Intl.__("Temperature");
        }
        
        @Override
        public int getUnitType()
        {
            return 1;
        }
        
        /**
         * Same singleton rule as TimeInput.readResolve, for HEAT.
         */
        public Object readResolve() throws ObjectStreamException
        {
            return HEAT;
        }
    }
}
