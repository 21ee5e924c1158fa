package eltabex.domain.controls;

import java.util.ArrayList;

import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.ILogicOutPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSink;
import eltabex.domain.signals.ISignalSource;

/*
 * Miscellaneous utility functions relating to Controls.
 */

public class Util {
    /**
     * Search for noops connected to the given pin, and remove them. The
     * connection to the noop is then replaced with the first compatible
     * input of the noop; any other inputs of the noop are dropped, so it
     * needs to be used with care.
     * 
     * @return true if anything changed, false otherwise.
     */
    public static boolean deleteNoops(IInPin pin) {
        if (pin == null)
            return false;

        boolean anyChanges = false;
        // The connections are copied because the loop disconnects and connects on pin while
        // iterating.
        for (IOutPin srcPin : new ArrayList<IOutPin>(pin.getConnections())) {
            // Noops upstream are removed first, so the checks below see the source with its inputs
            // already simplified.
            if (srcPin.getAttachedSource() instanceof ISignalSink) {
                anyChanges |= deleteNoops(((ISignalSink) srcPin.getAttachedSource()).getInputPin());
            }
            
            if (srcPin.getAttachedSource() instanceof IControl) {
                IControl s = (IControl) srcPin.getAttachedSource();
                // ControlBridge instances are never removed, even when they report being a noop.
                if (s.isNoop() && !(s instanceof ControlBridge)) {
                    anyChanges = true;
                    pin.disconnect(srcPin);
                    // Only the first compatible input of the removed control is reconnected; if
                    // none fits, pin simply loses that connection.
                    for (IOutPin newConnec : s.getInputPin().getConnections()) {
                        if (pin.isCompatible(newConnec)) {
                            pin.connect(newConnec);
                            break;
                        }
                    }
                }
            }
        }
        return anyChanges;
    }

    public static boolean isNoop(IOutPin pin) {
        ISignalSource src = pin.getAttachedSource();
        return (src instanceof IControl) && ((IControl) src).isNoop();
    }

    /**
     * Counts the live inputs: a no-op control counts as one when it passes a live input on.
     */
    public static int countNumValidInputs(IInPin pin) {
        int result = 0;
        for (IOutPin p : pin.getConnections()) {
            if (!isNoop(p) || countNumValidInputs(((IControl) p.getAttachedSource()).getInputPin()) > 0)
                result++;
        }
        return result;
    }

    public static boolean inputLatches(IInPin pin) {
        for (IOutPin p : pin.getConnections()) {
            // Only the first logic output pin is considered; a pin with no logic connection gives
            // false.
            if (p instanceof ILogicOutPin)
                return ((ILogicOutPin) p).latches();
        }
        return false;
    }
}
