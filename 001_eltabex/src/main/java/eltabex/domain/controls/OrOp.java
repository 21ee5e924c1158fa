/*
 * Defines the logical OR control, built on ALogicOp's inputs and output.
 */
package eltabex.domain.controls;

import eltabex.Intl;

public class OrOp extends ALogicOp {
    static final long serialVersionUID = 1L;

    public boolean equals(Object o) {
        return (o instanceof OrOp) && super.equals(o);
    }

    public int hashCode() {
        return super.hashCode() + 137567;
    }

    protected String getDefaultName() {
        return Intl.__("or");
    }
    
    public boolean isNoop(){
        // With one live input plus a noop that has no inputs, the count is 1, so the OR is a noop.
        return Util.countNumValidInputs(getInputPin()) < 2;
    }
}
