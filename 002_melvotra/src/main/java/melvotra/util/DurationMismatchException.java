package melvotra.util;

/**
 * Runtime exception for when operations are attempted on time signals having
 * different durations.
 */
public class DurationMismatchException extends RuntimeException {

}
