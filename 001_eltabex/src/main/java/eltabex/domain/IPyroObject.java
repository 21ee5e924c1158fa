package eltabex.domain;

import java.io.Serializable;
import java.util.Collection;

import eltabex.PyroMod;

import melvotra.gui.IDomainObject;
import melvotra.util.ICloneRequired;

/** Root of the model structure. */
public interface IPyroObject extends ICloneRequired, IDomainObject<PyroMod>, Serializable {

    /**
     * A constant declared in an interface is implicitly public, static and final.
     */
    static final long serialVersionUID = 1l;

    public boolean equals(Object o);

    /**
     * Helper method for calling
     * <code>changedEvent(this, source, info)</code> when
     * <code>this == source</code>.
     */
    public boolean changedEvt(Object... info);

    /**
     * Notifies listeners of changes to the domain graph of the root of the domain graph.
     * 
     * @param src The object that sent the event that is responsible for this call.
     * @param info Any additional information
     */
    public boolean changedEvt(IDomainObject<PyroMod> src, Object... info);

    /**
     * Issues ChangedEvent(this, src, [object], ...), where either object is this (if src is a newly added member of
     * this) or src (if this is no longer part of the domain tree)
     */
    public boolean changedEvt(Collection<?> src, Object... info);

    /**
     * True if this only affects mixtureFraction() input. False if this affects other devices.
     * 
     * This refers to an object's (recursive) impact on the mixture fraction boundary conditions.
     */
    public boolean isMixFracOnly();

    /**
     * True if this, or one of its child objects or referenced objects invokes true on isMixFracOnly() and the object is
     * enabled. False otherwise. (Objects that reference this object are not included).
     * 
     * Similar to isMixFracOnly except that it considers enabled property.
     */
    public boolean invokesMixFrac();

    public boolean isEnabled();

    /**
     * Set if an object is enabled. Only enabled objects produce effects. For instance, if a device is disabled
     * obstruction/measurement/etc won't be created for it.
     * 
     * Since an object can have multiple parent objects, this function has to handle the case where the object existed in
     * another location. Therefore, should only be called by the containing object.
     * 
     * Raises a change event.
     */
    public void setEnabled(boolean enable);
}
