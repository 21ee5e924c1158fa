/*
 * Collects warnings and renders them as a fixed-width text table, optionally sorted by one info
 * field. Warnings are kept in insertion order in d_allWarnings, and a sorted copy is cached in
 * d_sortedWarnings. That cache is built lazily by sortWarnings and dropped whenever a warning is
 * added or removed or the sort key or order changes. getWarnings chooses between the raw and
 * sorted lists. prepareReport reads through getWarnings, and writeReport sends the result to a
 * file.
 */
package melvotra.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

public class WarningReport<T extends IWarning>
{
    /**
     * Any order other than SORT_NONE or SORT_ASCENDING sorts descending, because the comparator
     * multiplier is -1 for every non-ascending value.
     */
    public static final int SORT_NONE       = 0;
    public static final int SORT_ASCENDING  = 1;
    public static final int SORT_DESCENDING = 2;

    private Collection<T>        d_allWarnings = new ArrayList<T>();
    private final Class<T>       d_warningType;
    /**
     * A null value means no sorted copy is currently valid, so the next sort with an order other
     * than SORT_NONE rebuilds it.
     */
    private Collection<T>        d_sortedWarnings;
    /**
     * These are the info type keys passed to getWarningInfo, one per report column, and they are
     * paired by index with d_warningInfoDescs.
     */
    private final int[]          d_warningInfoTypes;
    private final String[]       d_warningInfoDescs;
    private int                  d_sortType;
    private int                  d_sortOrder   = SORT_NONE;

    public WarningReport(Class<T> warningType, int[] warningInfoTypes, String[] warningInfoDescs, int sortType)
    {
        // The type and description arrays must be the same length; this is only checked when
        // assertions are enabled.
        assert warningInfoTypes.length == warningInfoDescs.length;
        d_warningType = warningType;
        d_warningInfoTypes = warningInfoTypes;
        d_warningInfoDescs = warningInfoDescs;
        d_sortType = sortType;
    }

    public Class<T> getType()
    {
        return d_warningType;
    }

    public void addWarning(T warning)
    {
        d_allWarnings.add(warning);
        // Dropping the cache makes the next getWarnings re-sort with the new warning included.
        d_sortedWarnings = null;
    }

    public void removeWarning(T warning)
    {
        d_allWarnings.remove(warning);
        d_sortedWarnings = null;
    }

    public int[] getInfoTypes()
    {
        return d_warningInfoTypes;
    }

    public String[] getInfoDescriptions()
    {
        return d_warningInfoDescs;
    }

    public Collection<T> getWarnings()
    {
        if (d_sortOrder == SORT_NONE)
        {
            return d_allWarnings;
        }
        // The cached list is rebuilt only if it was invalidated; otherwise it is returned as is.
        sortWarnings(d_sortOrder);
        return d_sortedWarnings;
    }

    public boolean isEmpty()
    {
        return d_allWarnings.isEmpty();
    }

    /**
     * 
     * @param sortType
     * @param sortNow if true, the existing sorted list (if any) is regenerated
     *             and sorted. Otherwise, it is discarded.
     */
    public void setSortInfoType(int sortType, boolean sortNow)
    {
        d_sortType = sortType;
        // If sortNow is true but the order is SORT_NONE, nothing is rebuilt and getWarnings
        // returns insertion order.
        d_sortedWarnings = null;
        if (sortNow)
        {
            sortWarnings(d_sortOrder);
        }
    }

    public void sortWarnings(int sortOrder)
    {
        sortWarnings(d_sortType, sortOrder);
    }

    public void sortWarnings(int sortType, final int sortOrder)
    {
        // Any change of key or order discards the cached list and records the new settings.
        if (sortType != d_sortType || sortOrder != d_sortOrder)
        {
            d_sortedWarnings = null;
            d_sortType = sortType;
            d_sortOrder = sortOrder;
        }
        if (d_sortedWarnings == null && d_sortOrder != SORT_NONE)
        {
            // The array is created from the runtime class so it really holds T, and toArray fills
            // it in place because its size matches.
            T[] warnings = (T[]) Array.newInstance(d_warningType,
                    d_allWarnings.size());
            d_allWarnings.toArray(warnings);
            final int mult = d_sortOrder == SORT_ASCENDING ? 1 : -1;
            Arrays.sort(warnings, new Comparator<T>()
            {
                @Override
                public int compare(T w1, T w2)
                {
                    Comparable info1 = w1.getWarningInfo(d_sortType);
                    Comparable info2 = w2.getWarningInfo(d_sortType);
                    // String values compare case-insensitively, so "abc" sorts before "ABD". Other
                    // values use natural order, so both warnings must return mutually comparable
                    // values for the key.
                    if (info1 instanceof String)
                    {
                        return ((String) info1)
                                .compareToIgnoreCase((String) info2)
                                * mult;
                    }
                    return info1.compareTo(info2) * mult;
                }
            });
            // The cached list is a fixed-size view over the sorted array.
            d_sortedWarnings = Arrays.asList(warnings);
        }
    }

    public String prepareReport()
    {
        // Generate each column
        Collection<T> sortedWarnings = getWarnings();
        // Each column width starts at its header length and grows to its longest cell text.
        int[] colLength = new int[d_warningInfoTypes.length];
        for (int j = 0; j < d_warningInfoTypes.length; ++j)
        {
            if (d_warningInfoDescs[j].length() > colLength[j])
            {
                colLength[j] = d_warningInfoDescs[j].length();
            }
        }
        for (IWarning warn : sortedWarnings)
        {
            for (int j = 0; j < d_warningInfoTypes.length; ++j)
            {
                int inc = warn.getWarningInfo(d_warningInfoTypes[j]).toString()
                        .length();
                if (inc > colLength[j])
                {
                    colLength[j] = inc;
                }
            }
        }
        int totalLength = 0;
        for (int j = 0; j < colLength.length; ++j)
        {
            // Each column is 3 wider than its widest content, so every cell has at least 3
            // trailing spaces.
            colLength[j] += 3;
            totalLength += colLength[j];
        }
        totalLength++;
        // With widths 10 and 8, totalLength is 19 and rowLength is 22. The '=' line of rowLength -
        // 1 = 21 characters then equals a table row: 10 + 8 plus two '|' separators plus the
        // closing '|'.
        int rowLength = totalLength + colLength.length + 1;
        String report = new String(new StringBuffer(rowLength
                * (sortedWarnings.size() + 2)));

        String lineSep = System.getProperty("line.separator");
        for (int j = 0; j < d_warningInfoTypes.length; ++j)
        {
            report += "|";
            report += d_warningInfoDescs[j];

            report += padding(colLength[j] - d_warningInfoDescs[j].length(),
                    ' ');
        }

        report += "|" + lineSep;

        // The '=' line separates the header row from the warning rows.
        report += padding(rowLength - 1, '=');
        report += lineSep;

        for (IWarning warn : sortedWarnings)
        {
            for (int j = 0; j < d_warningInfoTypes.length; ++j)
            {
                report += "|";
                String s = warn.getWarningInfo(d_warningInfoTypes[j])
                        .toString();
                report += s;
                report += padding(colLength[j] - s.length(), ' ');
            }
            report += "|" + lineSep;
        }

        return report;
    }

    /**
     * Build a string of 'len' characters, all using the specified character.
     * @param len
     * @param padChar
     * @return the padding string
     */
    private static String padding(int len, char padChar)
    {
        // len is never negative here, since every width exceeds its content by at least 3.
        char[] padding = new char[len];
        Arrays.fill(padding, padChar);
        return new String(padding);
    }

    public void writeReport(String filename) throws IOException
    {
        // FileWriter replaces any existing file, and close flushes the buffered text.
        PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(
                filename)));

        pw.print(prepareReport());
        pw.close();
    }
}
