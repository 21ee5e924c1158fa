package eltabex.legacy_2006_2.domain.dependencies;

import eltabex.legacy_2006_2.domain.IPyroObject;
import eltabex.legacy_2006_2.domain.UniqueElement;

/**
 * A model object other model objects depend on, known by a unique id.
 */
public interface IPyroDependedOn extends IDependedOn, UniqueElement, IPyroObject
{
}
