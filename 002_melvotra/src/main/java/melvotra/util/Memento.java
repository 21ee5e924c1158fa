package melvotra.util;

/**
 * marker interface to identify safe snapshots of state.
 */
public interface Memento<T> { }
