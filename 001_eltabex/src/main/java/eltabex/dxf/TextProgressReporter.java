package eltabex.dxf;

import de.caff.dxf.file.DxfReporter;

/**
 * Prints reports to standard output; resource keys are printed as given and their parameters are
 * ignored.
 */
public class TextProgressReporter implements DxfReporter {
    /**
     * Starts at -1 so the very first progress report always prints, even at 0 percent.
     */
    private int lastDone = -1;

    
    /** Sets up a loader which prints progress reports to the standard output.
     */
    public TextProgressReporter() {
    }
    
    /** Report a general status.
     *  @param s character string
     *  @return the printed message
     */
    public String showStatus(String s) {
        StringBuffer sb = new StringBuffer("[status]");
        sb.append(s);
        System.out.println(sb);
        return sb.toString();
    }
    /** Report a general status from a resource.
     *  @param s resource key
     *  @return the printed message
     */
    public String showStatusRes(String s) {
        StringBuffer sb = new StringBuffer("[status]");
        sb.append(s);
        System.out.println(sb);
        return sb.toString();
    }
    /** Report a general status from a resource with parameter.
     *  @param s resource key
     *  @param o parameter object
     *  @return the printed message
     */
    public String showStatusRes(String s, Object o[]) {
        StringBuffer sb = new StringBuffer("[status]");
        sb.append(s);
        System.out.println(sb);
        return sb.toString();
    }

    /** Report a warning.
     *  @param s character string
     *  @return the printed message
     */
    public String showWarning(String s) {
        StringBuffer sb = new StringBuffer("[warning]");
        sb.append(s);
        System.out.println(sb);
        return sb.toString();
    }
    /** Report a warning from a resource.
     *  @param s resource key
     *  @return the printed message
     */
    public String showWarningRes(String s) {
        StringBuffer sb = new StringBuffer("[warning]");
        sb.append(s);
        System.out.println(sb);
        return sb.toString();
    }
    /** Report a warning from a resource with parameter.
     *  @param s resource key
     *  @param o parameter object
     *  @return the printed message
     */
    public String showWarningRes(String s, Object o[]) {
        StringBuffer sb = new StringBuffer("[warning]");
        sb.append(s);
        System.out.println(sb);
        return sb.toString();
    }

    /** Shows one iteration of the progress.
     */
    public void showProgress() {
        System.out.println ("progress...");
    }
    /** Shows the progress of the conversion.
     *  @param d progress in range 0<=d<=1
     */
    public void showProgress(double d) {
        showProgress(d, 1.0);
    }
    /** Shows the progress of the conversion as a bar of ten steps.
     *  @param d progress in range 0<=d<=max
     *  @param max maximum value, representing 100%
     */
    public void showProgress(double d, double max) {
        // Truncates to tenths; e.g. d=0.37 of max=1 gives 3 marks and 7 spaces. A value above max
        // gives more than 10 marks and a negative count of spaces, which adds none; max of 0 makes
        // the division infinite or NaN.
        int done = (int)(d / max * 10.0);
        // Skips output until the bar gains or loses a step, so at most eleven lines print over a
        // normal run from 0 to max.
        if (lastDone == done) return;
        int waiting = 10-done;
        StringBuffer sb = new StringBuffer("DXF Progress: [");
        for (int i=0; i<done; ++i) sb.append("#");
        for (int i=0; i<waiting; ++i) sb.append(" ");
        sb.append("]");
        System.out.println(sb);
        lastDone = done;
    }
    /** Shows the progress of the conversion.
     *  @param l progress in range 0<=l<=max
     *  @param max maximum value, representing 100%
     */
    public void showProgress(long l, long max) {
        showProgress((double)l, (double)max);
    }
}
