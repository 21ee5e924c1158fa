/*
 * Tests DigitalSignal against a fixture that setUp rebuilds before each test: 60 samples 10 s
 * apart, high at samples 10 to 14, 18 to 29 and 57, so 18 samples are high.
 */
package melvotra.util;

import junit.framework.TestCase;

public class DigitalSignalTest extends TestCase {

	private DigitalSignal d_signal;

	/**
	 * Constructor for DigitalSignalTest.
	 * @param arg0
	 */
	public DigitalSignalTest(String arg0) {
		super(arg0);
	}
	
	protected void setUp() {
		d_signal = new DigitalSignal(10, 60);
		d_signal.setRangeHigh(10,30);
		// Clearing 15 to 17 inside the high run splits it in two.
		d_signal.setRangeLow(15,18);
		// End is exclusive, so only sample 57 goes high.
		d_signal.setRangeHigh(57,58);
	}

	/**
	 * c differs only in set bits, d only in interval, e only in sample count, so each must differ
	 * from a.
	 */
	public void testEquals(){
		DigitalSignal a = new DigitalSignal(3,15);
		DigitalSignal b = new DigitalSignal(3,15);
		DigitalSignal c = new DigitalSignal(3,15);
		DigitalSignal d = new DigitalSignal(5,15);
		DigitalSignal e = new DigitalSignal(3,20);
		a.setSample(6,true);
		a.setSample(14,true);
		
		b.setSample(6,true);
		b.setSample(14,true);

		c.setSample(5,true);
		c.setSample(14,true);
		
		d.setSample(6,true);
		d.setSample(14,true);

		e.setSample(6,true);
		e.setSample(14,true);
		
		//  Symmetric
		assertEquals(a,b);
		assertEquals(b,a);
		
		assertTrue(!a.equals(c));
		assertTrue(!a.equals(d));
		assertTrue(!a.equals(e));

		//anything should not equal an Object
		assertTrue(! a.equals(new Object()));
	}
	
	/**
	 * clone copies the BitSet, so the copy compares equal by value.
	 */
	public void testClone(){
		DigitalSignal s = (DigitalSignal) d_signal.clone();
		assertEquals(s, d_signal);
	}

	public void testSampleToTime() {
		assertEquals(d_signal.sampleToTime(7), 70.0, 0.0);
	}

	/**
	 * 79 s lies inside sample 7's span of 70 to 80 s, so it too is expected to give 7.
	 */
	public void testTimeToSample() {
		assertEquals(d_signal.timeToSample(70.0), 7);
		assertEquals(d_signal.timeToSample(79.0), 7);
	}

	public void testGetNumSamples() {
		assertEquals(60, d_signal.getNumSamples());
	}

	public void testGetSampleInterval() {
		assertEquals(10.0, d_signal.getSampleInterval(), 0.0);
	}

	public void testGetDuration() {
		assertEquals(600.0, d_signal.getDuration(), 0);
	}

	public void testEvaluateSample() {
		assertEquals(0.0, d_signal.evaluateSample(9), 0.0);
		assertEquals(1.0, d_signal.evaluateSample(10), 0.0);
		assertEquals(0.0, d_signal.evaluateSample(15), 0.0);
		assertEquals(0.0, d_signal.evaluateSample(17), 0.0);
		assertEquals(1.0, d_signal.evaluateSample(18), 0.0);
		assertEquals(0.0, d_signal.evaluateSample(56), 0.0);
		assertEquals(1.0, d_signal.evaluateSample(57), 0.0);
		assertEquals(0.0, d_signal.evaluateSample(58), 0.0);
	}

	public void testEvaluate() {
		assertEquals(d_signal.evaluateSample(0), d_signal.evaluate(d_signal.sampleToTime(0)), 0.0);
		assertEquals(d_signal.evaluateSample(1), d_signal.evaluate(d_signal.sampleToTime(1)), 0.0);
		assertEquals(d_signal.evaluateSample(24), d_signal.evaluate(d_signal.sampleToTime(24)), 0.0);
		assertEquals(d_signal.evaluateSample(59), d_signal.evaluate(d_signal.sampleToTime(59)), 0.0);
	}

	/**
	 * getTransitions waits for a high sample, then alternates, so the runs 10-14, 18-29 and 57
	 * give 10, 15, 18, 30, 57, 58.
	 */
	public void testGetTransitions() {
		int[] transitions = d_signal.getTransitions();
		assertEquals(6, transitions.length);
		assertEquals(10, transitions[0]);
		assertEquals(15, transitions[1]);
		assertEquals(18, transitions[2]);
		assertEquals(30, transitions[3]);
		assertEquals(57, transitions[4]);
		assertEquals(58, transitions[5]);
	}

	/**
	 * Expected values are high samples times 10: 18 overall, 3 in 28 to 57 (28, 29, 57), and 16 in
	 * 11 to 42.
	 */
	public void testIntegrate() {
		assertEquals(180.0, d_signal.integrate(),0.0);
		assertEquals(180.0, d_signal.integrate(0,60),0.0);
		assertEquals(30.0, d_signal.integrate(28,58),0.0);
		assertEquals(160.0, d_signal.integrate(11,43),0.0);
	}
	
	/**
	 * invert flips d_signal in place, so the left side is read first: 600 minus 180 gives the
	 * expected 420.
	 */
	public void testInvert() {
		assertEquals(600.0-d_signal.integrate(), d_signal.invert().integrate(),0.0);
	}

	/**
	 * The clone leaves d_signal's bits untouched; OR with their complement sets all 60 samples,
	 * and 60 times 10 is 600.
	 */
	public void testAdd() {
		DigitalSignal base = (DigitalSignal) this.d_signal.clone();
		DiscreteSignal inverted = base.invert();
		DiscreteSignal signal = d_signal.add(inverted);
		assertEquals(600.0, signal.integrate(), 0.0);
	}

	public void testMultiply() {
		
	}

	public void testResample() {
		
	}

	public void testSetRange() {
		
	}

	public void testSetRangeHigh() {
		
	}

	public void testSetRangeLow() {
		
	}

	public void testSetSample() {
		
	}

	public void testSetTransitions() {
		
	}

	public void testSet() {
		
	}

	public void testSetRangeOfSamples() {
		
	}

  }
