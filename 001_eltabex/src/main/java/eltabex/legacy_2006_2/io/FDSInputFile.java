package eltabex.legacy_2006_2.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import eltabex.Intl;
import eltabex.legacy_2006_2.PyroMod;

import melvotra.gui.Application;
import melvotra.gui.WarningDlg;
import melvotra.util.WarningReport;

/**
 * Reads an FDS 4 input file into a model.
 * <p>
 * The file is split into records (<code>&amp;TYPE KEY=value, ... / comment</code>); text outside
 * records is ignored and reading stops at <code>&amp;TAIL</code>. Each record processor (see
 * FDSRecordProcessorFactory), those of depended-on types first, is offered every record. Records
 * no processor takes are kept as the model's unprocessed records.
 */
public class FDSInputFile
{
    /** The FDS types a processor exists for. */
    private static final String[] FDS_TYPES = {
        "DATABASE_RECORD", "BNDF", "GRID", "HEAD", "HEAT", "HOLE", "ISOF", "MISC",
        "OBST", "PART", "PIPE", "PL3D", "RADI", "REAC", "SLCF", "SMOD", "SPRK",
        "SURF", "THCP", "TIME", "VENT" };

    /**
     * Reads the file into the model and shows the warnings.
     */
    public void parseFile(String fileName, PyroMod container)
        throws IOException, FDSRecordFormatException
    {
        // A TreeSet gives the types in sorted order. processRecords then moves processors into
        // dependency order.
        FDSParsingInfo info = new FDSParsingInfo(
            new TreeSet<String>(Arrays.asList(FDS_TYPES)), container, new Vector<PyroMod>());
        parseFile(fileName, info);

        WarningReport report = info.getWarningReport();
        // Warnings are shown in a dialog only when an application is running, otherwise printed.
        if (!report.isEmpty()) {
            Application app = Application.getApp();
            if (app != null) {
                new WarningDlg(app.getMainFrame(), Intl.__("FDS Import Warnings"),
                    Intl.__("There were some problems reading the FDS file.  The following table lists the problems and how they were resolved."),
                    report).doModal();
            }
            else {
                System.out.println("Warnings:\n" + report.prepareReport());
            }
        }
    }

    /**
     * Reads the file into the container of the parsing info. A file already read in this parse
     * (such as a database named twice) is skipped.
     */
    public void parseFile(String fileName, FDSParsingInfo info)
        throws IOException, FDSRecordFormatException
    {
        // Returns here when this parse has already read the file, so a file named twice is read
        // once.
        if (!info.fileParsingStarted(fileName))
            return;
        try {
            // ISO-8859-1 maps every byte to one char, so no byte sequence fails to decode.
            String text = new String(Files.readAllBytes(new File(fileName).toPath()), "ISO-8859-1");
            processRecords(readRecords(fileName, text), info);
        }
        finally {
            // Called even when reading or processing throws, so each started file is always
            // finished.
            info.fileParsingFinished();
        }
    }

    /**
     * Offers each record to each processor, in the order of their types' dependencies, then
     * keeps the records none took as unprocessed records of the container.
     */
    private static void processRecords(List<FDSInputRecord> records, FDSParsingInfo info)
        throws FDSRecordFormatException
    {
        List<FDSRecordProcessor> processors = new ArrayList<FDSRecordProcessor>();
        for (String type : info.getParsingTypes()) {
            // Types with no processor are skipped, and their records stay unprocessed.
            FDSRecordProcessor p = FDSRecordProcessorFactory.getProcessor(type, info);
            if (p == null)
                continue;
            // Insert before the first processor that depends on this one.
            int i = 0;
            // Each processor goes before the first one already listed whose type depends on its
            // own type. For example, if VENT depends on SURF and VENT is already listed, SURF goes
            // in front of it.
            while (i < processors.size()
                   && !FDSRecordProcessorFactory.type1ProcessorDependsOnType2Processor(
                         processors.get(i).getFDSTypeParsed(), type))
                ++i;
            processors.add(i, p);
        }

        // Every processor is offered every record, even one already taken. taken only records
        // whether any processor took it.
        boolean[] taken = new boolean[records.size()];
        for (FDSRecordProcessor p : processors) {
            for (int i = 0; i < records.size(); ++i) {
                FDSInputRecord rec = records.get(i);
                try {
                    if (p.process(rec))
                        taken[i] = true;
                }
                catch (FDSRecordFormatException e) {
                    // With DBL_FAIL_ON_ERROR the whole parse stops. Otherwise the error is a
                    // warning and the record stays unprocessed unless another processor takes it.
                    if (info.getDebugLevel() == FDSParsingInfo.DBL_FAIL_ON_ERROR)
                        throw e;
                    info.addWarning(new eltabex.io.fds.FDSParseWarning(
                        rec.getDebugInfo().getBeginLineNum(), e.getMessage(),
                        Intl.__("Adding to additional records section."),
                        rec.getDebugInfo().getOriginalText()));
                }
            }
            // done runs before the next processor starts, so processors of dependent types see its
            // results.
            p.done();
        }

        StringBuilder unprocessed = new StringBuilder();
        for (int i = 0; i < records.size(); ++i) {
            if (!taken[i])
                unprocessed.append(records.get(i).getDebugInfo().getOriginalText()).append('\n');
        }
        if (unprocessed.length() > 0) {
            PyroMod container = info.getContainer();
            String prev = container.getUnprocessedRecords();
            // Appended, not replaced, so records from a second file (such as a database) add to
            // those already kept.
            container.setUnprocessedRecords((prev == null ? "" : prev) + unprocessed);
        }
    }

    /**
     * Splits FDS input text into records. A record runs from '&amp;' to the first '/' outside
     * quotes; the rest of that line is its comment.
     */
    static List<FDSInputRecord> readRecords(String fileName, String text)
        throws FDSRecordFormatException
    {
        List<FDSInputRecord> records = new ArrayList<FDSInputRecord>();
        int line = 1;
        int pos = 0;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            // Counts the newlines passed between records, so beginLine is the line of the '&'.
            if (c == '\n')
                ++line;
            if (c != '&') {
                ++pos;
                continue;
            }

            int start = pos;
            int beginLine = line;
            // The open quote char, or 0. A '/' inside quotes does not end the record, so in &SURF
            // ID='A/B' / the record ends at the last slash.
            char quote = 0;
            int end = -1;
            for (pos = start + 1; pos < text.length(); ++pos) {
                c = text.charAt(pos);
                if (c == '\n')
                    ++line;
                if (quote != 0) {
                    if (c == quote)
                        quote = 0;
                }
                else if (c == '\'' || c == '"') {
                    quote = c;
                }
                else if (c == '/') {
                    end = pos;
                    break;
                }
            }
            // With no closing '/', pos is text.length() and eol becomes the end of the text.
            int eol = text.indexOf('\n', pos);
            if (eol < 0)
                eol = text.length();
            // The original text includes the comment after the slash.
            String original = text.substring(start, eol).trim();
            FDSInputRecordDebugInfo debug =
                new FDSInputRecordDebugInfo(fileName, beginLine, line, original);
            // Thrown straight out of readRecords, so the whole file is refused whatever the debug
            // level.
            if (end < 0) {
                throw new FDSRecordFormatException(new FDSInputRecord("", debug),
                                                   "The record has no closing '/'.");
            }

            String body = text.substring(start + 1, end);
            int nameEnd = 0;
            // The type is the leading letters and digits, upper-cased, so &obst and &OBST are both
            // OBST.
            while (nameEnd < body.length() && Character.isLetterOrDigit(body.charAt(nameEnd)))
                ++nameEnd;
            String type = body.substring(0, nameEnd).toUpperCase();
            // Everything after &TAIL is ignored.
            if (type.equals("TAIL"))
                break;

            FDSInputRecord rec = new FDSInputRecord(type, debug);
            readFields(rec, body.substring(nameEnd));
            rec.setComment(text.substring(end + 1, eol).trim());
            records.add(rec);
            // Skips the comment. The newline at eol is counted by the outer loop, which keeps line
            // numbers right.
            pos = eol;
        }
        return records;
    }

    /**
     * Reads <code>KEY=value,value KEY2=value ...</code> into the record. Numbers become Doubles
     * (a Fortran exponent such as 1.5D3 is read), quoted texts Strings, .TRUE./.FALSE. (or T/F)
     * Booleans; <code>n*value</code> repeats a value n times. A field with several values gets a
     * Vector.
     */
    private static void readFields(FDSInputRecord rec, String fields)
        throws FDSRecordFormatException
    {
        List<String> tokens = new ArrayList<String>();
        int i = 0;
        while (i < fields.length()) {
            char c = fields.charAt(i);
            if (Character.isWhitespace(c) || c == ',') {
                ++i;
            }
            else if (c == '\'' || c == '"') {
                int close = fields.indexOf(c, i + 1);
                if (close < 0)
                    throw new FDSRecordFormatException(rec, "A text value has no closing quote.");
                tokens.add(fields.substring(i, close + 1));
                i = close + 1;
            }
            else if (c == '=') {
                tokens.add("=");
                ++i;
            }
            else {
                int j = i;
                while (j < fields.length() && !Character.isWhitespace(fields.charAt(j))
                       && ",='\"".indexOf(fields.charAt(j)) < 0)
                    ++j;
                tokens.add(fields.substring(i, j));
                i = j;
            }
        }

        String key = null;
        Vector<Object> values = new Vector<Object>();
        for (int t = 0; t < tokens.size(); ++t) {
            String tok = tokens.get(t);
            // A token followed by "=" is a key and ends the field before it.
            if (t + 1 < tokens.size() && tokens.get(t + 1).equals("=")) {
                putField(rec, key, values);
                key = tok.toUpperCase();
                values = new Vector<Object>();
                ++t;
            }
            else if (key == null || tok.equals("=")) {
                throw new FDSRecordFormatException(rec, "Unexpected \"" + tok + "\".");
            }
            else {
                int star = tok.indexOf('*');
                int count = 1;
                // Only digits before '*' make a repeat, so 3*0.0 gives three 0.0 values while A*B
                // stays one value. A count of 0 adds no values.
                if (star > 0 && tok.substring(0, star).matches("\\d+")) {
                    count = Integer.parseInt(tok.substring(0, star));
                    tok = tok.substring(star + 1);
                    // The tokenizer splits 2*'x' into "2*" and "'x'"; this joins them back
                    // together.
                    if (tok.isEmpty() && t + 1 < tokens.size()
                        && "'\"".indexOf(tokens.get(t + 1).charAt(0)) >= 0)
                        tok = tokens.get(++t);
                }
                Object v = parseValue(tok);
                for (int k = 0; k < count; ++k)
                    values.add(v);
            }
        }
        putField(rec, key, values);
    }

    private static void putField(FDSInputRecord rec, String key, Vector<Object> values)
        throws FDSRecordFormatException
    {
        if (key == null)
            return;
        if (values.isEmpty())
            throw new FDSRecordFormatException(rec, key + " has no value.");
        // A single value is stored bare, not as a one-element Vector.
        rec.setValue(key, values.size() == 1 ? values.get(0) : values);
    }

    private static Object parseValue(String tok)
    {
        char c = tok.charAt(0);
        if (c == '\'' || c == '"')
            return tok.substring(1, tok.length() - 1);
        String u = tok.toUpperCase();
        if (u.equals(".TRUE.") || u.equals(".T.") || u.equals("T"))
            return Boolean.TRUE;
        if (u.equals(".FALSE.") || u.equals(".F.") || u.equals("F"))
            return Boolean.FALSE;
        try {
            // The Fortran exponent D becomes E, so 1.5D3 reads as 1500.0.
            return Double.valueOf(u.replace('D', 'E'));
        }
        catch (NumberFormatException e) {
            // A word that is not a number, e.g. an unquoted name, is kept as the String of the
            // token.
            return tok;
        }
    }
}
