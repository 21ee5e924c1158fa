/*
 * Measures frame rate from timed start/stop pairs. Each start counts a frame and stamps the clock,
 * and each stop adds the elapsed nanoseconds. Once the summed time reaches the interval, the rate
 * is printed to the stream and both counters reset. Only time between start and stop is summed, so
 * the calls must alternate.
 */
package melvotra.scene3d;

import java.io.PrintStream;

public class FPSTimer
{
    private long d_updateIntervalNS;
    private double d_updateIntervalS;

    private long d_timeElapsed = 0;
    
    private long d_timeStart;
    private long d_timeEnd;
    
    private int d_numFrames = 0;
    private PrintStream d_stream;
    
    public FPSTimer()
    {
        this(1.0);
    }

    public FPSTimer(double updateIntervalS)
    {
        this(updateIntervalS, System.out);
    }
    
    public FPSTimer(double updateIntervalS, PrintStream stream)
    {
        d_updateIntervalNS = (long) (updateIntervalS*1.0E9);
        d_updateIntervalS = updateIntervalS;
        d_stream = stream;
    }
    
    public void start()
    {
        d_numFrames++;
        d_timeStart = System.nanoTime();
    }
    
    public void stop()
    {
        d_timeEnd = System.nanoTime();
        
        d_timeElapsed += (d_timeEnd - d_timeStart);
        
        if (d_timeElapsed >= d_updateIntervalNS)
        {
            // Frames per summed second: 120 frames over 1.0E9 ns gives 120.0.
            double fps = (d_numFrames*1.0E9)/d_timeElapsed;
            
            d_stream.println("FPS: " + fps);
            
            d_timeElapsed = 0;
            d_numFrames = 0;
        }
    }
}
