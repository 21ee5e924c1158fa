/*
 * Run counts from zero up to the constructor's limit; getTotal and getCurrent report the limit and
 * the count so far.
 */
package melvotra.util;

import melvotra.gui.Trackable;

public class CountToMaxInt implements Trackable {
	private int d_count = 0;
	private int d_max = 0;
	private volatile boolean d_isDone;
	public CountToMaxInt(int max){
		d_max = max;
		d_isDone = false;
	}
	public int getTotal() {
		return d_max;
	}

	public int getCurrent() {
		return d_count;
	}

	public void run() {
		d_count = 0;
		while(d_count < getTotal()) {
			// Pauses 200 ms at counts 0, 100, 200 and so on.
			if(d_count % 100 ==0){
				try {
				    Thread.sleep(200);
				} catch(InterruptedException ex) {
				    System.out.println("Thread interrupted!");
				}
			}
			d_count ++;
		}
		d_isDone = true;
	}

}
