/*
 * Models a logic device with no geometry that holds a delay. It takes signals through a
 * multi-connection input pin and passes them on through a single output pin. Each pin is bound to
 * the pipe it was built with, which is why clone rebuilds both pins for the copy.
 */
package eltabex.domain.devices.sprayers;

import java.util.Arrays;
import java.util.List;

import org.jscience.physics.units.SI;

import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.ISinkDevice;
import eltabex.domain.devices.ISourceDevice;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.LogicOutPin;
import eltabex.domain.signals.MultiLogicInPin;

import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.units.UnitDouble;

public class DryPipe extends ADevice implements ISourceDevice, ISinkDevice {
    static final long serialVersionUID = 1L;

    public DryPipe(String name) {
        // The default delay is 30 seconds.
        this(name, new UnitDouble(30, SI.SECOND));
    }

    public DryPipe(String name, UnitDouble delay) {
        super(name);
        d_depressDelay = delay;
        
        // Both pins are bound to this instance when it is built.
        d_inPin  = new MultiLogicInPin(this, Integer.MAX_VALUE);
        d_outPin = new LogicOutPin(this);
    }

    @Override
    public Object clone() {
        DryPipe obj = (DryPipe) super.clone();
        // super.clone copies only the pin references, so each pin is cloned against the new
        // object. Without this, the copy would share pins that are still tied to the original.
        obj.d_inPin  = (MultiLogicInPin) d_inPin.clone(obj);
        obj.d_outPin = (LogicOutPin) d_outPin.clone(obj);
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DryPipe)) {
            return false;
        }
        DryPipe obj = (DryPipe) o;
        // Besides the base device state, only the delay and the input pin take part in equality.
        return super.equals(o)
                && d_depressDelay.equals(obj.d_depressDelay)
                && d_inPin.equals(obj.d_inPin);
    }
    
    //------------------------------------------------------------------------
    // Geometry
    //------------------------------------------------------------------------

    @Override
    public IGeom getGeom() {
        // With no geometry, setGeom below has nothing to store and does nothing.
        return EmptyGeom.INSTANCE;
    }

    @Override
    public void setGeom(IGeom geom) {}
    
    @Override
    public DisplayGeom getDisplayGeom(IDisplayProps display) {
        return DisplayGeom.EMPTY;
    }
    
    //------------------------------------------------------------------------
    // Delay
    //------------------------------------------------------------------------
    
    public UnitDouble getDelay() {
        return d_depressDelay;
    }
    
    /**
     * Replacing the delay fires changedEvt, so listeners see the edit.
     */
    public void setDelay(UnitDouble delay) {
        d_depressDelay = delay;
        changedEvt();
    }
    
    private UnitDouble d_depressDelay;

    //------------------------------------------------------------------------
    // Logic
    //------------------------------------------------------------------------
    
    @Override
    public MultiLogicInPin getInputPin() {
        return d_inPin;
    }

    public LogicOutPin getOutputPin() {
        return d_outPin;
    }

    @Override
    public List<? extends IOutPin> getOutputPins() {
        // Wraps the single output pin in a fixed-size list.
        return Arrays.asList(d_outPin);
    }
    
    private MultiLogicInPin d_inPin;
    private LogicOutPin d_outPin;
}
