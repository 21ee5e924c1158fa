/*
 * Holds the settings used when writing FDS records. These are the number formatter, the multi-line
 * flag and the field separator that follows from it, the cell-merging flag and the InvokeMixFrac
 * flag. pushProps and popProps save and restore the settings in nested fashion on one shared
 * stack, so calls must come in matched pairs. The nested formatter classes implement
 * IDecimalFormatter and are plugged in through setDecimalFormatter. renderDouble hands every
 * number to whichever formatter is current.
 */
package eltabex.io.fds;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Stack;

import melvotra.util.Formatter;

public class FDSRenderProps {
	
	/**
	 * Saved settings as untyped entries, five per pushProps call: a formatter, three Booleans and
	 * a String.
	 */
	private final Stack<Object> d_propStack;
	private IDecimalFormatter d_formatter;
	private final String d_newline;
	private boolean d_mergeFDSCells;
	private boolean d_forcefullyInvokeMixFrac;
	private boolean d_renderMultiLine;
	private String d_fieldSep;
	
	
	public FDSRenderProps() {
		d_formatter = new ScientificFormatter();
		d_forcefullyInvokeMixFrac = false;
		d_renderMultiLine = false;
		d_fieldSep = ", ";
		d_propStack = new Stack<Object>();
		// The platform line separator; it is final, so it is not saved or restored by push/pop.
		d_newline = System.getProperty("line.separator");
		
		d_mergeFDSCells = true;
	}
	
	
	public String getNewline() {
		return d_newline;
	}
	
	
	/**
	 * Pushes the five mutable settings. popProps must take them off in exactly reverse order,
	 * because the entries are untyped and a different order would cast the wrong value.
	 */
	public void pushProps() {
		d_propStack.push(d_formatter);
		d_propStack.push(d_renderMultiLine);
		d_propStack.push(d_fieldSep);
		d_propStack.push(d_mergeFDSCells);
		d_propStack.push(d_forcefullyInvokeMixFrac);
	}
	
	
	/**
	 * Calling this without a matching pushProps throws EmptyStackException from java.util.Stack.
	 */
	public void popProps() {
		d_forcefullyInvokeMixFrac = ((Boolean)d_propStack.pop()).booleanValue();
		d_mergeFDSCells = ((Boolean)d_propStack.pop()).booleanValue();
		d_fieldSep = (String)d_propStack.pop();
		d_renderMultiLine = ((Boolean)d_propStack.pop()).booleanValue();
		d_formatter = (IDecimalFormatter)d_propStack.pop();
	}
	
	
	public boolean mergeFDSCells() {
		return d_mergeFDSCells;
	}
	
	
	public void setMergeFDSCells(boolean b) {
		d_mergeFDSCells = b;
	}
	
	
	public void setDecimalFormatter(IDecimalFormatter formatter) {
		d_formatter = formatter;
	}
	
	
	public IDecimalFormatter getDecimalFormatter() {
		return d_formatter;
	}
	
	
	public boolean renderMultiLine() {
		return d_renderMultiLine;
	}

	
	public void setRenderMultiLine(boolean b) {
		d_renderMultiLine = b;
		// Keeps the separator in step with the flag. Multi-line uses a comma, newline and six
		// spaces, so each field starts on an indented line; single-line uses a comma and a space.
		d_fieldSep = (d_renderMultiLine ? "," + d_newline + "      " : ", ");
	}

	
	public String getFieldSep() {
		return d_fieldSep;
	}

	
	public String renderDouble(double d) {
		return d_formatter.format(d);
	}
	
	
	public void setInvokeMixFrac(boolean val) {
		d_forcefullyInvokeMixFrac = val;
	}
	
	
	public boolean shouldInvokeMixFrac() {
		return d_forcefullyInvokeMixFrac;
	}
	

	public static interface IDecimalFormatter {
		String format(double d);
	}
	

    public static class ScientificFormatter implements IDecimalFormatter {
    	private static final DecimalFormat SCIENTIFIC_FORMAT = 
    			(DecimalFormat)DecimalFormat.getInstance(Locale.US);
    	
    	static {
    		// One integer digit, seven decimals and an exponent of at least three digits, e.g.
    		// 1234.5 becomes 1.2345000E003 and 0.001 becomes 1.0000000E-003.
    		SCIENTIFIC_FORMAT.applyPattern("0.0000000E000");
    	}
    	
		public String format(double d) {
			return SCIENTIFIC_FORMAT.format(d);
		}
    }
    
    
    @Deprecated
    public static class EasyReadFormatter implements IDecimalFormatter {
    	private static final DecimalFormat DECIMAL_FORMAT_4 = 
    			(DecimalFormat)DecimalFormat.getInstance(Locale.US);
    	private static final DecimalFormat DECIMAL_FORMAT_2 = 
    			(DecimalFormat)DecimalFormat.getInstance(Locale.US);
    	
    	static {
    		DECIMAL_FORMAT_4.applyPattern("0.0000");
    		DECIMAL_FORMAT_2.applyPattern("0.00");
    	}
    	
		public String format(double d) {
			// Magnitudes from 0.01 to 0.4999 get four decimals (0.25 gives 0.2500). Magnitudes
			// from 0.5 to 999, and exact zero, get two (12.5 gives 12.50). Everything else,
			// including magnitudes strictly between 0.4999 and 0.5, uses the scientific pattern.
			if (Math.abs(d) >= 0.01 && Math.abs(d) <= 0.4999) {
	            return DECIMAL_FORMAT_4.format(d);
			} else if ((Math.abs(d) >= 0.5 && Math.abs(d) <= 999.0) || d == 0.0) {
	            return DECIMAL_FORMAT_2.format(d);
			} else {
	            return ScientificFormatter.SCIENTIFIC_FORMAT.format(d);
			}
		}
    }
    
    /**
     *  Uses Formatter to render a number with the given 'precision'.
     */
    public static class GeneralFormatter implements IDecimalFormatter {
    	private final Formatter d_formatter;
    	public final int precision;

    	public GeneralFormatter(int precision) {
    		this.precision = precision;
    		d_formatter = new Formatter(java.util.Locale.US);
    	}
    	
		public String format(double d) {
			return d_formatter.format(d, precision);
		}
    }

    public static class AlignedFormatter implements IDecimalFormatter {
        public final int width, numDecimals;

        private final DecimalFormat d_format;

        public AlignedFormatter(int width, int numDecimals) {
            this.width = width;
            this.numDecimals = numDecimals;
            d_format = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
            // Builds the pattern "0." followed by numDecimals zeros; with numDecimals 3 the
            // five-char buffer becomes "0.000".
            char[] buf = new char[numDecimals + 2];
            Arrays.fill(buf, '0');
            buf[1] = '.';
            d_format.applyPattern(new String(buf));
        }

        public String format(double d) {
            String s = d_format.format(d);
            // Text as long as width or longer is returned unchanged, so width is a minimum, not a
            // cap.
            if (s.length() >= width) return s;

            char[] buf = new char[width];
            // Left-pads with spaces to right-align, e.g. width 8, numDecimals 2 and d 3.14159 give
            // "3.14", s0 4 and the result "    3.14".
            int s0 = width - s.length();
            for (int i = 0; i < s0; ++i)
                buf[i] = ' ';
            for (int i = s0; i < width; ++i)
                buf[i] = s.charAt(i - s0);
            return new String(buf);
        }
    }
}
