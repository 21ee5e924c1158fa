/*
 * Stores an optional name and implements the naming contract. Equality compares names only, with
 * null matching null. Renaming goes through a task whose setter raises a change event only when
 * the name really differs.
 */
package eltabex.domain;

import eltabex.domain.tasks.ASetNameTask;

import melvotra.util.Task;

/**
 * An abstract domain object that has a name.
 * 
 */
public class NamedPyroObject extends APyroObject implements INamed {

    static final long serialVersionUID = 1l;

    private String d_name;

    public NamedPyroObject() {
        this(null);
    }

    public NamedPyroObject(String name) {
        d_name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // Two objects created without a name are equal to each other.
        return obj instanceof NamedPyroObject ? (d_name == null ? ((NamedPyroObject) obj).d_name == null : d_name.equals(((NamedPyroObject) obj).d_name)) : false;
    }

    @Override
    public String getName() {
        return d_name;
    }

    @Override
    public Task taskSetName(String name) {
        return new ASetNameTask(name) {
            @Override
            protected String getName() {
                return d_name;
            }

            @Override
            protected void setName(String name) {
                // Setting the current name again does nothing and raises no change event. The
                // incoming name must be non-null for this comparison.
                if (!name.equals(d_name)) {
                    d_name = name;
                    NamedPyroObject.this.changedEvt();
                }
            }
        };
    }
}
