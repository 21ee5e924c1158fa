package melvotra.geometry.search;

/**
 * A special checked type exception that should be thrown from mark methods, to indicate
 * that we wish to stop traversing the tree. The instance to throw is given by the 
 * static INSTANCE field, which can then be inspected for equality to the caught exception.
 */
public class HaltException extends Exception {
    
    /**
     * One shared instance is thrown each time, so callers can test for it by identity; its stack
     * trace reflects where it was created, not where it was thrown.
     */
    public static HaltException INSTANCE = new HaltException();
    
}
