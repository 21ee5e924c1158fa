/*
 * Domain object that exposes a name, which is changed through a task.
 */
package eltabex.domain;

import melvotra.util.Task;

public interface INamed extends IPyroObject {

    String getName();

    Task taskSetName(String name);
}
