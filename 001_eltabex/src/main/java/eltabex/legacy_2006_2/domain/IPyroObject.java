package eltabex.legacy_2006_2.domain;

import eltabex.legacy_2006_2.PyroMod;
import eltabex.legacy_2006_2.melvotra.gui.IDomainObject;

/**
 * An object of a EltaBex model, reporting to the models it belongs to.
 */
public interface IPyroObject extends IDomainObject<PyroMod> {
}
