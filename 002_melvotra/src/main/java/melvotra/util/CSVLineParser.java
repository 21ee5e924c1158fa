package melvotra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a line on any of the delimiter characters, keeping delimiters that
 * appear inside quotes.  Empty fields are only included when they are
 * explicitly quoted, so `0.2 "" 0.1` gives ["0.2", "", "0.1"].
 * 
 * currently does not support backslash escaping.
 */
public class CSVLineParser 
{
    public static List<String> parse (String line, String delims, String quoteChars)
    {
        List<String> strs = new ArrayList<String>();
        if (line == null)
            return strs;
        
        char[] ca = line.toCharArray();
        StringBuffer word = new StringBuffer();
        boolean inQuote = false;
        boolean wordBeginsWithQuote = false;
        for (int i = 0; i < ca.length; i++)
        {
            char thisChar = ca[i];
            /* we keep empty quoted strings. so check if the current 
            block of chars had a quote before adding empty strings */            
            if (delims.indexOf (thisChar) != -1) {
                if (!inQuote) {
                    String s = word.toString().trim();
                    // Empty fields are dropped unless quoted, so runs of spaces do not produce
                    // empty entries.
                    if (s.length() > 0 || wordBeginsWithQuote) {
                        strs.add (s);
                        wordBeginsWithQuote = false;
                    }
                    word.delete (0, word.length());
                } else {
                    word.append (thisChar);
                }
            } else if (quoteChars.indexOf (thisChar) != -1) {
                // Set only on a closing quote, so a pair of quotes with nothing between them still
                // makes an empty field.
                wordBeginsWithQuote = inQuote;
                inQuote = !inQuote;                
            } else {
                // Quote characters themselves are never copied into the field.
                word.append (thisChar);
            }
        }
        
        // Flushes the last field, which has no trailing delimiter.
        if (word.length() > 0 || wordBeginsWithQuote) {
            strs.add (word.toString().trim());            
        }
        
        return strs;
    }
}
