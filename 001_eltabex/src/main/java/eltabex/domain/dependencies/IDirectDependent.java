/*
 * Lets an object report its dependencies into a snapshot and supply the task that swaps one
 * dependency for a replacement.
 */
package eltabex.domain.dependencies;

import java.util.Set;

import eltabex.domain.IPyroObject;

import melvotra.util.Task;

public interface IDirectDependent {
    boolean takeDepSnapshot(DepSnapshot snapshot);
    <T extends IPyroObject> void removeInvalidReplacements(T objChanging, Set<T> replacements);
    Task taskReplaceDep(IPyroObject objChanging, IPyroObject replacement);
}
