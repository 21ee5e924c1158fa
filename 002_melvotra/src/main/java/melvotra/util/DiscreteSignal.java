package melvotra.util;

import java.io.Serializable;

/**
 * Discrete representation of a time signal.
 * <p>
 * Add basic functionality for representing a signal at discrete values in time,
 * and provide operations on those signals. Concrete implementations of this class
 * provide methods for manipulating and storing the value of that signal
 * at the discrete values in time.
 */
public abstract class DiscreteSignal implements Serializable, Cloneable {
    static final long serialVersionUID = -4339998604821941944L;
    
    public abstract DiscreteSignal newSignal(double deltaT, int numberSamples);
    
    public void set(double time, double value) {
        // The time is floored to a sample index, so with an interval of 0.5, times 1.0 to 1.49 all
        // write sample 2.
        setSample(timeToSample(time), value);
    }
	
	public abstract void setSample(int iSample, double value);

	public void setRange(double startTime, double endTime, double value) {
	    setRangeOfSamples(timeToSample(startTime), timeToSample(endTime), value);
	}
	
	/**
	 * Samples from rangeStart up to but not including rangeEnd are set; indices at or past
	 * getNumSamples() are skipped, but a negative rangeStart is passed straight to setSample.
	 */
	public void setRangeOfSamples(int rangeStart, int rangeEnd, double value) {
	    int numberSamples = getNumSamples();
        for (int seqIndex=rangeStart; seqIndex < rangeEnd && seqIndex < numberSamples; seqIndex++) {
            setSample(seqIndex, value);
        }
	}
	
	public double evaluate(double time) {
	    return evaluateSample(timeToSample(time));
	}
	
	public double[] toArray() {
		double[] array = new double[getNumSamples()];
		
		for (int i = 0; i < array.length; ++i)
		{
			array[i] = evaluateSample(i);
		}
		
		return array;
	}
	
	public abstract double evaluateSample(int iSample);
	
	public abstract int getNumSamples();
	
	public abstract double getSampleInterval();
	
	public double getDuration()
	{
		return getNumSamples() * getSampleInterval();
	}
	
	public DiscreteSignal extractRange(double rangeStart, double rangeEnd) {
	    int sampleRangeStart = timeToSample(rangeStart);
	    int sampleRangeEnd = timeToSample(rangeEnd);
	    // The result holds sampleRangeEnd - sampleRangeStart samples; with an interval of 0.5,
	    // extracting 1.0 to 3.0 gives samples 2 to 5, four in all.
	    DiscreteSignal result = newSignal(getSampleInterval(), sampleRangeEnd - sampleRangeStart);
	    int myIndex = sampleRangeStart;
	    int newIndex = 0;
	    // Indices before zero lie before the signal starts and are filled with 0.0, so a range
	    // starting at negative time is padded at the front.
	    int endZeroRange = Math.min(sampleRangeEnd, 0);
	    for (; myIndex < endZeroRange; myIndex++) {
	        result.setSample(newIndex++, 0.0);
	    }
	    // Samples inside the signal are copied; anything past getNumSamples() is padded with 0.0
	    // by the loop that follows.
	    int endMyRange = Math.min(sampleRangeEnd, getNumSamples());
	    while (myIndex < endMyRange) {
	        result.setSample(newIndex++, evaluateSample(myIndex++));
	    }
	    for (; myIndex < sampleRangeEnd; myIndex++) {
	        result.setSample(newIndex++, 0.0);
	    }
	    return result;
	}
	
	/**
	 * Convert an index in the array into the time it corresponds to
	 * for this time signal.
	 * 
	 * @param rIndex Index into the array representing the signal.
	 * 
	 * @return Time
	 */
	public double sampleToTime(int rIndex)
	{
		// This is the start time of the sample; index 3 with an interval of 0.5 gives 1.5.
		return rIndex * getSampleInterval();
	}
	
	public int timeToSample(double time) {
	    // Floor rather than truncation keeps negative times on the earlier sample, so -0.1 with an
	    // interval of 1 maps to -1, not 0.
	    return (int)Math.floor(time / getSampleInterval()); 
	}
	
	/**
	 * @return Integral of this signal over its whole range
	 * @see #integrate(int, int)
	 */
	public double integrate() {
		return integrate(0, getNumSamples());
	}

	
	/**
	 * @return Integral of this signal over the range [rLowerBoundIndex, rUpperBoundIndex)
	 * 
	 * (Left-hand rule is used.)
	 * 
	 * @see #integrate()
	 */
	public double integrate(int rLowerBoundIndex, int rUpperBoundIndex)
	{
		double sum = 0;
		
		for (int i = rLowerBoundIndex; i < rUpperBoundIndex; ++i)
		{
			sum += evaluateSample(i);
		}
		
		// Each sample counts as a rectangle one interval wide, so samples 1, 2, 3 at interval 0.5
		// integrate to 3.0.
		return sum * getSampleInterval();
	}
	
	/**
	 * Negate each data value in this signal.
	 */
	public DiscreteSignal invert() {
		for (int i=0, max=getNumSamples(); i < max; ++i) {
			setSample(i, -evaluateSample(i));
		}
		return this;
	}
	
	/**
	 * This signal is changed in place and returned; other is left as it is.
	 */
	public DiscreteSignal multiply(DiscreteSignal other) {
		// Durations must match exactly as doubles, or a DurationMismatchException is thrown.
		if (getDuration() != other.getDuration()) {
		    throw new DurationMismatchException();
	    }
		if (getSampleInterval() != other.getSampleInterval()) {
		    // A differing interval is resampled on a clone, so the caller's signal is not changed.
		    try {
                other = (DiscreteSignal)other.clone();
                other.resample(getSampleInterval());
            }
            catch (CloneNotSupportedException e) {
            }
		}
		for (int i=0; i < getNumSamples(); ++i) {
			setSample(i, evaluateSample(i)*other.evaluateSample(i));
		}
		return this;
	}
	
	/**
	 * Same rules as multiply(DiscreteSignal): equal durations are required, and other is resampled
	 * on a clone only when the intervals differ.
	 */
	public DiscreteSignal add(DiscreteSignal other) {
		if (getDuration() != other.getDuration()) {
            throw new DurationMismatchException();
        }
	    if (getSampleInterval() != other.getSampleInterval()) {
	        try {
	            other = (DiscreteSignal)other.clone();
	            other.resample(getSampleInterval());
	        }
	        catch (CloneNotSupportedException e) {
	        }
	    }
		for (int i=0, max=getNumSamples(); i < max; ++i) {
			setSample(i, evaluateSample(i)+other.evaluateSample(i));
		}
		return this;
	}
	
	public DiscreteSignal add(double delta) {
		for (int i=0, max=getNumSamples(); i < max; ++i) {
			setSample(i, evaluateSample(i)+delta);
		}
		return this;
	}
	
	public DiscreteSignal multiply(double scale) {
		for (int i=0, max=getNumSamples(); i < max; ++i) {
			setSample(i, evaluateSample(i)*scale);
		}
		return this;
	}
	
	public abstract void resample(double deltaT);
}
