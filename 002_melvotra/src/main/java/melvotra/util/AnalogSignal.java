/*
 * Holds evenly spaced double samples together with their spacing, and can move them onto a new
 * spacing by repeating the nearest earlier old sample. resample replaces the interval and the
 * array together, so every later read sees the new grid.
 */
package melvotra.util;

/**
 * analog signal that can be resampled at arbitrary resolution (discretely sampled analog signal)
 */
public class AnalogSignal  
    extends  DiscreteSignal 
{
    private double d_sampleInterval;
    private double[] d_data;

    protected AnalogSignal() {}
    public DiscreteSignal newSignal (double sampleInterval, int numSamples) { return new AnalogSignal (sampleInterval, numSamples); }

    /**
     * @requires sampInterval > 0
     * @requires numSamples > 1
     */
    public AnalogSignal (double sampInterval, int numSamples) {
        d_sampleInterval = sampInterval;
        d_data = new double[numSamples];
    }

    /**
     * Keeps the given array itself, so later writes through the caller's array, or through
     * toArray, show up in this signal.
     */
    public AnalogSignal (double sampInterval, double[] data) {
        d_sampleInterval = sampInterval;
        d_data = data;
    }

    public Object clone () {
        final AnalogSignal rtval = new AnalogSignal (getSampleInterval(), getNumSamples());
        System.arraycopy (d_data, 0, rtval.d_data, 0, d_data.length);
        return rtval;
    }

    public int    getNumSamples()            { return d_data.length; }
    public double getSampleInterval()        { return d_sampleInterval; }
    public void   setSample (int i, double val) { d_data[i] = val; }
    public double evaluateSample (int i)     { return d_data[i]; }
    public double[] toArray()                { return d_data; }
    
    public void resample (double newSampleInterval) {
        // Only an exact match skips the work; any other interval, however close, rebuilds the
        // array.
        if (newSampleInterval == d_sampleInterval)
            return;

        // Example: 4 samples at 1.0 resampled to 0.5 gives 8 samples, and n=3 reads old index
        // floor(1.5)=1; to 2.0 it gives 2 samples reading old indices 0 and 2. Rounding the count
        // up keeps every read index below the old length.
        final int newNumSamples = (int)java.lang.Math.ceil (getNumSamples() * d_sampleInterval / newSampleInterval);
        final double[] newData = new double[newNumSamples];
        for (int n = 0;  n < newNumSamples;  n++)
            newData[n] = evaluateSample ((int)java.lang.Math.floor (n * newSampleInterval / d_sampleInterval));

        d_sampleInterval = newSampleInterval;
        d_data = newData;
    }
}
