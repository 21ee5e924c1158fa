/*
 * An unchecked exception type with no message, fields or constructors of its own.
 */
package melvotra.util;

@SuppressWarnings("serial")
public class SampleIntervalMismatchException extends RuntimeException { }
