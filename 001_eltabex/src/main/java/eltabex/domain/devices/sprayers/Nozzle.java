/*
 * Models a sprayer that also receives logic signals through a single input pin, adding that pin to
 * the location and spray model from ASprayer.
 */
package eltabex.domain.devices.sprayers;

import eltabex.domain.devices.ISinkDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.OneLogicInPin;

public class Nozzle extends ASprayer implements ISinkDevice {
    static final long serialVersionUID = 1L;

    public Nozzle(String name, SprayModel ds) {
        this(name, ds, new FreePointLoc());
    }

    public Nozzle(String name, SprayModel ds, FreePointLoc loc) {
        super(name, ds, loc);
    }

    @Override
    public Object clone() {
        Nozzle obj = (Nozzle) super.clone();
        // The pin copied by super.clone still belongs to the original, so it is replaced by a
        // clone bound to the new nozzle.
        obj.d_inPin = (IInPin) d_inPin.clone(obj);
        return obj;
    }

    @Override
    public IInPin getInputPin() {
        return d_inPin;
    }
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Nozzle)) {
            return false;
        }
        Nozzle that = (Nozzle) o;
        // Equality needs the ASprayer checks plus equal input pins.
        return super.equals(o) && d_inPin.equals(that.d_inPin);
    }

    /**
     * Created when the field initializers run, just after the ASprayer constructor returns.
     */
    private IInPin d_inPin = new OneLogicInPin(this);
}
