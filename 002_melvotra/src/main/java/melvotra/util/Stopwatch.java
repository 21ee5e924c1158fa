package melvotra.util;

import java.util.Vector;

public class Stopwatch
{
  private long d_start;
  private boolean d_running;
  private Vector d_splits;
  
  public Stopwatch()
  {
    reset();
  }
  
  /**
   * Starts the stopwatch.
   * @return a zero split, or null if already running
   */
  public Split start()
  {
    if(!d_running) {
      d_start = System.currentTimeMillis();
      // Seeds the split list with 0 so the first split's lap time equals its split time.
      d_splits.add(new Long(0));
      d_running = true;
      return new Split(0, 0);
    }
    return null;
  }
  
  /**
   * Stops the stopwatch.
   * @return the final split, or null if not running
   */
  public Split stop()
  {
    if(d_running) {
      long stop = System.currentTimeMillis();
      
      long time = stop - d_start;
      long lastTime = ((Long) d_splits.lastElement()).longValue();
      
      d_splits.add(new Long(time));
      d_running = false;
      
      return new Split(time - lastTime, time);
    }
    
    return null;
  }
  
  /**
   * Splits the stopwatch.
   * @return the lap and split times<br/>
   * <br/>
   * Lap time is the elapsed time since last split or start of timer<br/>
   * Split time is total elapsed time since stopwatch started.
   * @see Split#getLapTime()
   * @see Split#getSplitTime()
   */
  public Split split()
  {
    // This does not check d_running. Before start, d_start is 0 and the split list is empty, so
    // lastElement throws.
    long split = System.currentTimeMillis() - d_start;
    long lastTime = ((Long) d_splits.lastElement()).longValue();
    
    d_splits.add(new Long(split));
    
    // For example, splits at 120 ms and then 300 ms give lap 180 and split 300.
    return new Split(split - lastTime, split);
  }
  
  public void reset()
  {
    d_start = 0;
    d_running = false;
    d_splits = new Vector();
  }
  
  public static void main(String[] args)
  {
    Stopwatch s = new Stopwatch();
    System.out.println(s.start());
    System.out.println(s.split());
    
    for(int i = 0; i < 10000000; i++) {
    }
    
    System.out.println(s.split());
    
    for(int i = 0; i < 5000000; i++) {
    }
    
    System.out.println(s.split());
    System.out.println(s.stop());
  }
  
  public static class Split
  {
    private long d_lap;
    private long d_split;
    
    private Split(long lap, long split)
    {
      d_lap = lap;
      d_split = split;
    }
    
    public long getLapTime()
    {
      return d_lap;
    }
    public long getSplitTime()
    {
      return d_split;
    }
    
    public String toString()
    {
      return d_lap + "\t" + d_split;
    }
  }
}
