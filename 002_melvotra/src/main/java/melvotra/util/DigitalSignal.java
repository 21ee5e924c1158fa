package melvotra.util;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Vector;

/**
 *  The <code>DigitalSignal</code> class represents
 *  sampled digital signal which can be created from
 *  ranges of high/low values.
 */
public class DigitalSignal extends DiscreteSignal implements Serializable {

	/**
	 * Fixed serial id, kept so that stored signals can still be read back.
	 */
	static final long serialVersionUID = 6908817182133350577L;

  	/**
   	 * Time between samples in seconds
	 */
	private double d_sampleInterval;

  	/**
  	 * Number of samples making up signal
	 */
	private int d_numSamples;

  	/**
   	 * Array of samples, samples have value 1.0 or 0.0.
	 */
	private BitSet d_bits;


  	/**
   	 * Protected no-argument constructor.
	 */
	protected DigitalSignal() {
    }

    /**
     * Factory used through DiscreteSignal to create a blank signal of the same kind.
     */
    public DiscreteSignal newSignal(double interval, int numSamples){
        return new DigitalSignal(interval, numSamples);
    }

  	/**
   	 * Build a new digital signal with <code>length</code> samples spaced
   	 * <code>interval</code> seconds apart. 
	 *
	 *@param  interval     time between samples
	 *@param  length       number of samples
	 */
	public DigitalSignal(double interval, int length) {
		d_sampleInterval = interval;
		d_bits = new BitSet(length);
		d_numSamples = length;
	}


  	/**
  	 *  Set value of sample. If value is >= 1 the bit will
  	 *  be set 'high', otherwise it  will be set low.
   	 *  @param  sample index of sample
   	 *  @param  value  high if greater than or equal to 1
	 */
	public void setSample(int sample, double value) {
		// Indexes outside 0 to numSamples-1 are ignored without error.
		if (sample < 0 || sample >= d_numSamples) {
			return;
		}
		// Any value of 1 or more sets the bit high, so 0.99 counts as low.
		if (value >= 1) {
			d_bits.set(sample);
		}
		else {
			d_bits.clear(sample);
		}
	}


  	/**
  	 *  Set value of sample. Bit represents value
  	 *  of digital sample.
   	 *  @param  sample index of sample
   	 *  @param  value  high or low?
	 */
	public void setSample(int sample, boolean value) {
		if (sample < 0 || sample >= d_numSamples) {
			return;
		}

		if (value) {
			d_bits.set(sample);
		}
		else {
			d_bits.clear(sample);
		}
    }


	/**
 	 * Set a range of samples to high (1).
 	 *
 	 *@param  start  inclusive sample index to start at
 	 *@param  end    exclusive sample index to end at
	 */
	public void setRangeHigh(int start, int end) {
		// Negative starts are moved to 0 and ends past the signal are cut off; start >= end does
		// nothing.
		if (start < 0) {
			start = 0;
		}
		for (int i = start; i < end && i < d_numSamples; i++) {
			d_bits.set(i);
		}
    }


  	/**
  	 * Set a range of samples to low (0).
   	 * @param  start  inclusive sample index to start at
   	 * @param  end    exclusive sample index to end at
 	 */
	public void setRangeLow(int start, int end) {
		if (start < 0) {
			start = 0;
		} 
		for (int i = start; i < end && i < d_numSamples; i++) {
			d_bits.clear(i);
		}
	}


  	/**
  	 * Set the sample index <code>start</code> to <code>end</code>
  	 * 
  	 * @param start inclusive sample index to start at
  	 * @param end exclusive sample index to end at 
  	 * @param value 1 sets range high, else range low
 	 */
	public void setRange(int start, int end, double value) {
		if (value >= 1) {
			setRangeHigh(start, end);
		}
		else {
			setRangeLow(start, end);
        }
    }


  	/**
  	 *  get the value at <code>sample</code> as a double.
  	 *
  	 * @param  sample index of sample 
  	 * @return      returns 1 for bit high or 0 for bit set low. 
  	 */
	public double evaluateSample(int sample) {
		// Only the upper bound is checked here; a negative index is passed on to BitSet.get.
		if (sample >= d_numSamples) {
			throw new IndexOutOfBoundsException("Index " + sample + " is above " + d_numSamples + ", the range of this DigitalSignal.");
		}
		return d_bits.get(sample) ? 1 : 0;
	}


  	/**
   	 * Invert this digital signal.
	 *
	 * @return inverted signal
	 */
	public DiscreteSignal invert() {
		int N = getNumSamples();
		for (int i = 0; i < N; i++) {
			if (d_bits.get(i)) {
				d_bits.clear(i);
			}
			else {
				d_bits.set(i);
			}
		}
		// Inverts in place and returns this object, not a copy.
		return this;
    }


  	/**
   	 * Add this digital signal to <code>s</code>.
   	 * Typically that is net logical-or this signal with <code>s</code>.
   	 *
   	 * @param  s  DiscreteSignal to add
   	 * @return resulting signal
 	 */
	public DiscreteSignal add(DiscreteSignal s) {
		DigitalSignal arg = (DigitalSignal) s;
		if (getSampleInterval() != arg.getSampleInterval()) {
			// A different sample interval is resampled on a clone, so the argument is left
			// unchanged.
			DigitalSignal sb = (DigitalSignal) arg.clone();
			sb.resample(getSampleInterval());
			// Bits past this signal's length can still be set here, because the BitSet is not cut
			// to numSamples.
			d_bits.or(sb.d_bits);
		}
		else {
			d_bits.or(arg.d_bits);
		}
		return this;
    }


  	/**
   	 * Multiply this digital signal with <code>s</code>.
   	 * Typically that is net logical-and this signal with <code>s</code>.
   	 *
   	 * @param  s  DiscreteSignal to multiply with
   	 * @return resulting signal
 	 */
	public DiscreteSignal multiply(DiscreteSignal s) {
		DigitalSignal arg = (DigitalSignal) s;
		if (getSampleInterval() != arg.getSampleInterval()) {
			DigitalSignal sb = (DigitalSignal) arg.clone();
			sb.resample(getSampleInterval());
			d_bits.and(sb.d_bits);
		}
		else {
			d_bits.and(arg.d_bits);
		}
  		// Logical-and is done in place, like add.
  		return this;
    }


  	/**
  	 *  Change the sample interval of this digital signal. Ceiling to interval.
   	 *  @param  interval  time between samples (in seconds)
 	 */
	public void resample(double interval) {
		if (interval == d_sampleInterval) {
			return;
		}
		// Total duration in seconds, e.g. 60 samples at 10 s gives 600.
		double newDuration = d_numSamples * d_sampleInterval;
		double factor = newDuration / interval;
		// Rounded up so that the partial last interval is kept: 600 s at 7 s gives 86 samples.
		int newSamples = (int) Math.ceil(factor);
		BitSet newBits = new BitSet(newSamples);
		for (int i = 0; i < newSamples; i++) {
			// Each new sample takes the old sample that covers its start time, e.g. new sample 5
			// at 7 s maps to floor(35/10) = old 3.
			int oldSample = (int) Math.floor(i * interval / d_sampleInterval);
			// Reads the old sample by index, before the fields below are replaced.
			double eval = evaluateSample(oldSample);
			if (eval >= 1) {
				newBits.set(i);
			}
			else {
				newBits.clear(i);
			}
		}

		d_sampleInterval = interval;
		d_numSamples = newSamples;
		d_bits = newBits;
	}


  	/**
  	 *  get number of samples in this digital signal.
   	 *
	 *@return    number of samples 
	 */
	public int getNumSamples() {
		return d_numSamples;
	}


  	/**
  	 *  get sample spacing.
   	 *
   	 * @return time between samples in seconds
 	 */
	public double getSampleInterval() {
		return d_sampleInterval;
	}


  	/**
  	 *  get the sample indices where this digital signal changes value.
   	 *
   	 * @return array of transitions
 	 */
	public int[] getTransitions() {
		// The first transition found is the first high sample; after that, each change of value is
		// recorded.
		double value = 1;
		Vector changes = new Vector();
    	for(int i=0; i < d_numSamples; i++) {
			if (evaluateSample(i) == value) {
				changes.add(new Integer(i));
				value = value == 1.0 ? 0 : 1;
			}
		}
		int[] trans = new int[changes.size()];
		for (int i = 0; i < trans.length; i++) {
			trans[i] = ((Integer) changes.get(i)).intValue();
		}
		return trans;
    }


  	/**
  	 * Fill samples between the transition times with 1 or 0.
   	 * If the array size is odd, the last value is assumed 1.
   	 *
   	 * @param  transitions array
 	 */
	public void setTransitions(int[] transitions) {
		int nextT = 0;
		int idx;
		int value = 0;

    	// Stops when the transitions run out or the signal ends, whichever comes first.
    	for(idx = 0; nextT < transitions.length && idx < d_numSamples; idx ++) {
			// Transitions must be in ascending order; one that is missed is never reached, and
			// later ones are ignored.
			if (idx == transitions[nextT]) {
				value = value == 0 ? 1 : 0;
				nextT++;
			}
			if (value != 0) {
				d_bits.set(idx);
			}
			else {
				d_bits.clear(idx);
			}
		}

		// The rest of the signal keeps the last value, so an odd count leaves it high to the end.
		if (value != 0) {
			setRangeHigh(idx, d_numSamples);
		}
		else {
			setRangeLow(idx, d_numSamples);
        }
    }


	/**
	 *  Clone the digital signal, including a copy of its samples.
	 *
	 *@return    clone of this DigitalSignal
	 */
	public Object clone(){
		DigitalSignal signal = null;
		try {
			signal = (DigitalSignal) super.clone();
			// The BitSet is copied so that the clone and the original do not share bits.
			signal.d_bits = (BitSet) this.d_bits.clone();
		}
		catch (CloneNotSupportedException cnse) {
			// On failure the error is printed and null is returned.
			System.out.println("CloneNotSupportedException caught: " + cnse.toString());
		}
		return signal;
    }

	
	/**
 	 * Compare to signal for equality (not identity).
 	 *
 	 *@param  o the other object
 	 *@return   true if they are equal
	 */
	public boolean equals(Object o) {
		if(!(o instanceof DigitalSignal)) {
			return false;
		}
		
		if(this == o) {
			return true;
		}

		DigitalSignal ds = (DigitalSignal) o;

		// Equal only when length, interval and every bit match.
		return d_numSamples == ds.d_numSamples &&
			   d_sampleInterval == ds.d_sampleInterval &&
			   d_bits.equals(ds.d_bits);
    }
}
