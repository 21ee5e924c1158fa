/*
 * Counts from zero to a given maximum as a trackable background task whose progress is read
 * through getCurrent against getTotal.
 */
package melvotra.gui;

public class CountToMaxInt extends TrackableSwingWorker {

  private int d_count = 0;
  private int d_max;
  
  public CountToMaxInt(int max) {
    
    d_max = max;
    
  }
  
  public int getTotal() {
    return d_max;
  }
  
  public int getCurrent() {
    return d_count;
  }
  
  public Object construct() {

    d_count = 0;
    while (d_count < getTotal()) {

      // Sleeps 200 ms at counts 0, 100, 200 and so on.
      if (d_count % 100 == 0) {
        try {
          Thread.sleep(200);
        }
        catch (InterruptedException e) {
          System.out.println("Thread interrupted!");
        }
      }
      d_count++;

    }

    return null;

  }
  
}
