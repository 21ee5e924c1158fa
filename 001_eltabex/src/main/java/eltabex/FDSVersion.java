/*
 * Models an FDS version as a major.minor.maintenance triple that can be compared, parsed from text
 * of the form "Version: 5.5.3" and printed back in that same form. detectCompability runs an FDS
 * executable and starts two TextMonitor threads, one reading its error stream and one reading its
 * output stream. The threads share a one-slot array that holds the result and also serves as the
 * lock; the calling thread waits on it until a version is found, both streams end, or the timeout
 * passes.
 */
package eltabex;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FDSVersion implements Comparable<FDSVersion> {
    public static final FDSVersion V5_0_0 = new FDSVersion(5,0,0);
    public static final FDSVersion V5_5_0 = new FDSVersion(5,5,0);
    public static final FDSVersion V5_5_2 = new FDSVersion(5,5,2);
    public static final FDSVersion V5_5_3 = new FDSVersion(5,5,3);
    
    /**
     * Arrays.asList returns a fixed-size list view, so callers cannot add to or remove from the
     * result.
     */
    public static Collection<FDSVersion> getSupported() {
    	return Arrays.asList(Version.FDS_DESIGN);
    }
    
    public final int major, minor, maintenance;

    public FDSVersion(int major, int minor, int maintenance) {
        this.major = major;
        this.minor = minor;
        this.maintenance = maintenance;
    }
    
    public boolean equals(Object o){
        if(o==this)
            return true;
        
        if(!(o instanceof FDSVersion))
            return false;
        
        FDSVersion d = (FDSVersion) o;
        return d.major == this.major && d.minor == this.minor && d.maintenance == this.maintenance;
    }

    /**
     * Orders by major, then minor, then maintenance, using the difference of the first field that
     * differs; for example, 5.5.2 compared with 5.5.3 gives -1, and 5.0.0 compared with 5.5.0
     * gives -5.
     */
    public int compareTo(FDSVersion o) {
        if(this.major == o.major){
            if(this.minor == o.minor)
                return this.maintenance - o.maintenance;
            else
                return this.minor - o.minor;
        }else
            return this.major - o.major;
    }
    
    public static FDSVersion parse(String value) throws ParseException{
        try{
            // Each part must be a single digit, and the match may sit anywhere in the line; "FDS
            // Version: 5.5.3 ..." yields 5.5.3, while "Version: 10.0.0" finds no match.
            Matcher matcher = Pattern.compile("Version\\:\\s(\\d)\\.(\\d)\\.(\\d)").matcher(value);
            if(!matcher.find() || matcher.groupCount() != 3)
                throw new ParseException(Intl.__("Could not parse FDS version."), 0);
            
            int major = Integer.parseInt(matcher.group(1));
            int minor = Integer.parseInt(matcher.group(2));
            int maint = Integer.parseInt(matcher.group(3));
            
            return new FDSVersion(major, minor, maint);
        }catch(Exception ex){
            throw new ParseException(Intl.__("Could not parse FDS version."), 0);
        }
    }
    
    public String toString(){
        return String.format("Version: %d.%d.%d", major, minor, maintenance);
    }
    
    /**
     * Runs the given FDS executable and reads its version from the output,
     * waiting at most the given number of milliseconds.
     */        
    public static FDSVersion detectCompability(File fds, int timeout) throws IOException{
        if(!fds.exists())
            throw new IOException(String.format(Intl.__("File not found: %s"), fds.getAbsolutePath()));

        try{
            Process p = Runtime.getRuntime().exec(fds.getAbsolutePath()); 
    
            // Both monitors and this method share this array: slot 0 holds the result, and the
            // array itself is the monitor for wait and notify.
            FDSVersion[] holder = {null};

            TextMonitor errorMonitor = new TextMonitor(holder, p.getErrorStream());
            TextMonitor outputMonitor = new TextMonitor(holder, p.getInputStream());
            
            errorMonitor.start();
            outputMonitor.start();

            synchronized(holder){
                // May have already been set by the time we get here. One stream can end (and
                // notify) before the other has given the version, so wait on while either runs.
                long end = System.currentTimeMillis() + timeout;
                while(holder[0] == null && (errorMonitor.isAlive() || outputMonitor.isAlive())
                        && System.currentTimeMillis() < end){
                    try{
                        // Waits at least 1 ms, because wait(0) would block until notified with no
                        // time limit.
                        holder.wait(Math.max(1, end - System.currentTimeMillis()));
                    }catch(Exception e){
                        e.printStackTrace();
                        // On interruption, stops waiting and falls through to whatever result has
                        // been gathered so far.
                        break;
                    }
                }
            }

            if(holder[0] != null)
                return holder[0];

            // A read failure on the error stream is reported in preference to one on the output
            // stream.
            if(errorMonitor.d_caughtException != null)
                throw errorMonitor.d_caughtException;
            else if(outputMonitor.d_caughtException != null)
                throw outputMonitor.d_caughtException;

            throw new IOException(String.format(Intl.__("Could not determine FDS version from executable: %n%s."), fds.getAbsoluteFile()));
        }catch(IOException e){
            throw e;

        }catch (Exception e) {
            throw new IOException(e.getLocalizedMessage());
        }
    }
        
    /**
     * Reads one stream of the FDS process line by line and stores the first line that parses as a
     * version.
     */
    private static class TextMonitor extends Thread{
        private final FDSVersion[] d_result;
        private final InputStream d_stream;
        
        private IOException d_caughtException;
        
        public TextMonitor(FDSVersion[] result, InputStream stream){
            d_result = result;
            d_stream = stream;
        }

        public void run(){
            try{
                InputStreamReader isr = new InputStreamReader(d_stream);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                // The shared slot is checked before each line, so this thread stops reading once
                // either monitor has found the version.
                while ( d_result[0] == null && (line = br.readLine()) != null){
                    try{
                        FDSVersion version = FDSVersion.parse(line);
                        // Lines that fail to parse are ignored, and reading moves on to the next
                        // line.
                        d_result[0] = version;
                        return;
                    }catch(Exception e){
                        // Unable to parse the results.
                    }
                }
            
            }catch(IOException e){
                d_caughtException = e;

            }finally{
                // Notifies on every exit path (version found, end of stream, or error), so the
                // waiting thread re-checks its loop condition.
                synchronized(d_result){
                    try{ 
                        d_result.notify();
                    }catch(Exception ex){
                    }
                }
            }
        }
    }

}
