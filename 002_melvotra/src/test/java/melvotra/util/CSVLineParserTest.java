package melvotra.util;

import java.util.List;

import junit.framework.TestCase;

public class CSVLineParserTest extends TestCase 
{
    public void test_csvUsageWithNoQuotes()
    {
        // With no quote characters, double quotes are plain text and the comma inside them still
        // splits.
        List<String> words = CSVLineParser.parse ("steve, fran, 4, 92.8, a horse, is a \"horse, of\" cores", ",", "");
        
        assertEquals (7, words.size());
        
        assertEquals ("steve",    words.get(0));
        assertEquals ("fran",     words.get(1));
        assertEquals ("4",        words.get(2));
        assertEquals ("92.8",     words.get(3));
        assertEquals ("a horse",  words.get(4));
        assertEquals ("is a \"horse",    words.get(5));
        assertEquals ("of\" cores", words.get(6));
    }
         
    /**
     * implementation notes:
     * this CSVLineParser is used to parse the reactions string 
     * (i.e. `"0.2 brick 0.4 air gap 0.2 brick"` ) into
     * segments by spaces and other delimeters, and quotes used
     * around "air gap" are not only used to keep the word air gap together,
     * but also to group inputs together
     * 
     */
    public void test_forUseWithReactionsParsing()
    {
        // seperate by spaces, commas or semicolons
        // and handle fields in quotes (without escapes for now)
        List<String> words = CSVLineParser.parse ("0.2 brick 0.4 \"air gap\" 0.2 brick", " ,;", "\"");
        assertEquals (6, words.size());
        assertEquals ("0.2",      words.get(0));
        assertEquals ("brick",    words.get(1));
        assertEquals ("0.4",      words.get(2));
        assertEquals ("air gap",  words.get(3));
        assertEquals ("0.2",      words.get(4));
        assertEquals ("brick",    words.get(5));
    }
    
    public void test_emptyStringsArePeopleToo() {
        // The empty quoted field is kept as "" while the spaces around it are dropped.
        List<String> words = CSVLineParser.parse ("0.2 \"\" 0.1", " ,", "\"");
        assertEquals (3, words.size());
        assertEquals ("0.2", words.get(0));
        assertEquals ("", words.get(1));
        assertEquals ("0.1", words.get(2));
    }
}
