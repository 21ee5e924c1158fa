package eltabex.io.fds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eltabex.Intl;

public class FDSGrammar {
	
	/**
	 * A name starts with a letter or underscore and may then contain digits.
	 */
	private static final String REC_FIELD = "[a-zA-Z_]+[a-zA-Z_0-9]*";
	
	public static List<FDSParseRecord> parse(CharSequence cfg, String sourceName, FDSWarningReport report, Map<String, FDSRecordSpec> specs, String end_rec) throws FDSParseException {
		List<FDSParseRecord> recs = new ArrayList<FDSParseRecord>();
		FDSLexer lex = new FDSLexer(cfg);
		FDSParseException error = null;
				
		// Any non-parse exception is wrapped with the line of the last match, so every error
		// reaches the caller as an FDSParseException.
		try {
			while(lex.hasNext()) {
				FDSParseRecord rec = readNextRecord(sourceName, report, lex, specs);
				// A null record means no further '&' was found, which ends the file normally.
				if (rec == null) break;
				recs.add(rec);
				
				// Check for optional end record...
				if (rec.getType().equals(end_rec)) break;
			}
		} catch (FDSParseException fe) {
			error = fe;
		} catch (Exception e) {
			error = new FDSParseException(sourceName, lex.getLineNumberLastMatch(), e.getMessage(), e.getStackTrace());
		}
		
		// Pass along error...
		if (error != null) throw error;
			
		return recs;
	}

	private static FDSParseRecord readNextRecord(String sourceName, FDSWarningReport report, FDSLexer lex, Map<String, FDSRecordSpec> specs) throws Exception {
		// Look for record start, skipping anything else along the way...
		boolean foundStart = false;
		while(lex.hasNext()) {
			lex.swallowSpace();
			if (!lex.hasNext()) break;
			// Only a line starting with '&', after spaces and comment lines, opens a record; any
			// other line is skipped whole.
			if (lex.match('&', true)) {
				foundStart = true;
				break;
			}
			
			// Otherwise, "swallow" line and move to a next one...
			lex.swallowLine();
		}
		if (!foundStart) return null;
		
		// Start of a new record...
		int orgTxtIx = lex.getLastMatchIx();
		int orgTxtLineNo = lex.getLineNumberLastMatch();
		
		// Record type...
		String rec_str = lex.match(REC_FIELD, true);
		if (rec_str == null) throw new Exception(Intl.__("Record has no type."));
		// Record types are matched in upper case, so "&mesh" and "&MESH" find the same spec.
		String rec_type = rec_str.toUpperCase();
		
		boolean recHasSpec = true;
		FDSRecordSpec spec = specs.get(rec_type);
		if (spec == null) {
			// Note: try to handle gracefully by allowing new records to be
			//       encountered that aren't formally part of the file type...
			spec = new FDSRecordSpec(rec_type);
			// Records without a spec are still kept, and their fields are not reported as unknown,
			// since the empty spec would flag them all.
			recHasSpec = false;
		}
		
		// Extract the fields...
		List<FDSFieldAssign> as = new ArrayList<FDSFieldAssign>();
		while(lex.hasNext()) {
			// Check for end of record...
			if (lex.peek() == '/') break;
			
			// Otherwise, try to read a field assignment...
			FDSFieldAssign a = extractFieldAssign(lex);
			if (a == null) break;
			as.add(a);
		}
		
		// End-of-line?
		if (lex.hasNext() && lex.match('/', false)) {
			String after_txt = lex.swallowLine();
			String after_txt_trim = after_txt==null?"":after_txt.trim();
			String org_txt = lex.getText(orgTxtIx, lex.getLastMatchIx());
			FDSRecordDebugInfo debug = new FDSRecordDebugInfo(sourceName, org_txt, orgTxtLineNo);
			
			// Assign the fields...
			FDSParseRecord rec = new FDSParseRecord(spec, false);
			rec.setDebugInfo(debug);
			rec.setComment(after_txt_trim);
			
			for(FDSFieldAssign a : as) {
				// Watch for field that we don't understand...
				FDSRecordSpec.Field field = spec.fields.get(a.field);
				if (field == null) {
					// Note: try to handle gracefully unknown fields.
					if (recHasSpec) report.addWarning(new FDSParseWarning(rec, String.format(Intl.__("Unknown property, %1$s, for record %2$s."), a.field, rec_type), Intl.__("Property ignored.")));
					// The raw key, subscripts included, and values are kept so the property can be
					// written back unchanged.
					rec.addUnknownProp(a.renderKey(), a.values);
					continue;
				}
				
				// Get existing value or create a the default...
				Object val = rec.get(a.field);
				if (val == null) val = field.newInitialValue();
				
				// Assign the values to field...
				Object newVal = a.assign(field, val);
				rec.setValue(a.field, newVal);
			}
			
			return rec;
		}
	
		throw new Exception(String.format(Intl.__("Record is missing its closing '/'.")));
	}

	private static FDSFieldAssign extractFieldAssign(FDSLexer lex) throws Exception {
		ArrayList<IArraySubscript> field_subscripts = new ArrayList<IArraySubscript>();
		
		String field_str = lex.matchField(field_subscripts, true);
		if (field_str == null) return null;
		String field = field_str.toUpperCase();
		
		// Parse out the values...
		List<String> values = extractAssignmentValues(lex);
        // A field with '=' but no values, such as "ID= /", is an error, not an empty assignment.
        if (values.isEmpty()) {
        	throw new Exception(String.format(Intl.__("Invalid values specified for field, %s."), field));
        }
        
		return new FDSFieldAssign(field, field_subscripts, values);
	}

	private static void extractAssignmentRanges(FDSLexer lex, List<IArraySubscript> out) throws Exception {
		// Format- Field( ix..ix,.. ) = val,..
		//
		// Note: assume 1 numbers per subscript unless there's a range...
		
		if (lex.match("\\(", true) == null) return;
		try {
			do {
				if (!lex.hasNext()) break;

				// Try to find  a range...
				String[] rangeStr = lex.matchMultiple("([-]?[0-9]*)\\:([-]?[0-9]*)", true);
				if (rangeStr != null) {
					Integer ix1 = null, ix2 = null;
					if (rangeStr.length > 0 && rangeStr[0] != null && rangeStr[0].length() > 0) ix1 = Integer.parseInt(rangeStr[0]);
					if (rangeStr.length > 1 && rangeStr[1] != null && rangeStr[1].length() > 0) ix2 = Integer.parseInt(rangeStr[1]);
					out.add(new RangeSubscript(ix1, ix2));
					continue;
				}
				
				// Try to get a single element index...
				String ixStr = lex.match("[-]?[0-9]+", true);
				if (ixStr == null) throw new Exception(Intl.__("Array assignment is missing a subscript."));
				Integer gotIx = Integer.parseInt(ixStr);
				out.add(new ElementSubscript(gotIx));

			} while(lex.match(',', true));
		} catch (NumberFormatException nfe) {
			throw new Exception(Intl.__("Array subscript must be an integer."));
		}

		if (lex.match("\\)", true) == null) {
			throw new Exception(Intl.__("Array subscript is missing its closing ')'."));
		}
	}

	private static List<String> extractAssignmentValues(FDSLexer lex) throws Exception {
		List<String> vals = new ArrayList<String>();
		while(lex.hasNext()) {
			// Handle the case of elements without a value...
			while(lex.match(',', true)) vals.add(null);
			
			// Test for more field assignments or the end of the record...
			if (	lex.matchField(new ArrayList<IArraySubscript>(), false) != null ||
					lex.match('/', false)) {
				lex.unmatchLast();
				break;
			}
			
			// Try to extract a value...
			String val = lex.matchSingleVal();
			if (val == null) break;
			vals.add(val);
			
			// Handle the remainder of the elements that have values...
			lex.match(',', true);
		}
		return vals;
	}

	/*
	 * 
	 * Supporting classes ...
	 * 
	 */
	
	private static interface IArraySubscript {
		public String render();
		
		public Integer[] getRange();
	}
	
	/**
	 * {@link IArraySubscript} of a single array element.
	 */
	private static class ElementSubscript implements IArraySubscript {

		public final int ix;
		
		public ElementSubscript(int i) {
			ix = i;
		}
		
		@Override
		public String render() {
			// Written back as the plain decimal index.
			return new Integer(ix).toString();
		}

		@Override
		public Integer[] getRange() {
			// Single number is an equal range...
			return new Integer[] {ix, ix};
		}
		
	}
	
	/**
	 * Low-Hi {@link IArraySubscript} of a range of indices.
	 */
	private static class RangeSubscript implements IArraySubscript {

		public final Integer ix1, ix2;
		
		public RangeSubscript(Integer ix1, Integer ix2) {
			this.ix1 = ix1;
			this.ix2 = ix2;
		}
		
		@Override
		public String render() {
			if (ix1 != null && ix2 != null) return ix1 + ":" + ix2;
			if (ix1 != null) return ix1 + ":";
			if (ix2 != null) return ":" + ix2;
			return ":";
		}
	
		@Override
		public Integer[] getRange() {
			// A null side means that end is open and is filled from the array bounds.
			return new Integer[] {ix1, ix2};
		}
		
	}
	
	/**
	 * Helper class that handles all the logic of taking a list of 
	 * field, subscripts ranges and assignments.
	 */
	static private class FDSFieldAssign {
		public final String field;
		public final List<IArraySubscript> subscripts;
		public final List<String> values;
		
		public FDSFieldAssign(String field, List<IArraySubscript> subscripts, List<String> values) {
			this.field = field;
			this.subscripts = subscripts;
			this.values = values;
		}
		
		/**
		 * Builds the key as written, for example "XB(1:2,3)"; spacing from the source is not kept.
		 */
		public String renderKey() {
			String k = field;
			
			if (subscripts.size() > 0) {
				k += "(";
				for(int i=0; i<subscripts.size(); i++) {
					if (i != 0) k += ',';
					k += subscripts.get(i).render();
				}
				k += ")";
			}
			
			return k;
		}
		
		/**
		 * Assign the values in this assignment to the array based on
		 * subscripts of the assignment and the values provided.
		 * @param field Field being set.
		 * @param val Value object to set.
		 * @return The updated value object.
		 */
		public <T extends Object> T assign(FDSRecordSpec.Field<T> field, T val) throws Exception {
			// Generate a list of target indices that we'll assign values to...
			// (deal with offset index of FDS arrays...)
			int[] dims = field.getDimensions();
			int[] dimIxOffsets = field.getIndexOffsets();
			List<int[]> ixes = new ArrayList<int[]>();
			if (subscripts.isEmpty()) {
				// No subscripts, generate the "full" range based on the array dimensions...
				getIxes(ixes, values.size(), new int[dims.length], dims.length-1, dims, dimIxOffsets, null);
			} else {
				if (subscripts.size() != dims.length) {
					throw new Exception(String.format(Intl.__("Field %1$s must have 0 or %2$d subscripts."), field.name, dims.length));
				}
				
				// For targeted range assignments...
				getIxes(ixes, values.size(), new int[dims.length], dims.length-1, dims, dimIxOffsets, subscripts);
			}
			
			// Apply the assignments (careful to handle more indices than values and vise versa)...
			int sz = Math.min(ixes.size(), values.size());
			for(int i=0; i<sz; i++) {
				val = field.set(val, ixes.get(i), values.get(i));
			}
			
			// All done...
			return val;
		}
		
		/**
		 * Iterate sequentially through the array range based on the given sub-index ranges.
		 * @param dst Destination array to fill in. If all elements are specified then the 
		 * results will be added in x-y-z (flat array) order. In the case the ranges prohibit
		 * access to a full array then the ordering is undefined.
		 * @param sz We're done when we have this many.
		 * @param root Index that is modified as we iterate.
		 * @param dim Dimension currently being iterated.
		 * @param dims Size of each dimension.
		 * @param offsets Index offset of each dimension.
		 * @param ranges Subscript range of each dimension, or <code>null</code> for the full range.
		 */
		private static void getIxes(List<int[]> dst, int sz, int[] root, int dim, int[] dims, int[] offsets, List<IArraySubscript> ranges) {
			
			// Get the dimension range...
			int rng1 = offsets[dim];
			int rng2 = offsets[dim] + dims[dim] - 1;
			if (ranges != null) {
				Integer[] rng =  ranges.get(dim).getRange();
				if (rng[0] != null) rng1 = rng[0];
				if (rng[1] != null) rng2 = rng[1];
			}
			
			// Are we at the point of actually recording?
			if (dim == 0) {
				// The last dimension is the outer loop and dimension 0 the inner, so the first
				// index changes fastest, matching FDSArray's flat order.
				for(int j=rng1; j<=rng2; j++) {
					// Set index and add...
					root[dim] = j;
					// root is reused across the recursion, so each recorded index must be a copy.
					dst.add(root.clone());
					
					// Finished?
					if (dst.size() >= sz) return;
				}
			} else {
				for(int j=rng1; j<=rng2; j++) {
					// Set index and recurse...
					root[dim] = j;
					getIxes(dst, sz, root, dim-1, dims, offsets, ranges);
					
					// Finished?
					if (dst.size() >= sz) return;
				}
			}
		}
		
	}

	/**
	 * Lexer container class used to help with parsing FDS data.
	 */
	static private class FDSLexer {
		private final CharSequence d_seq;
		private final int d_length;
		
		/**
		 * Line numbers start at 1 and are counted lazily from d_ixNumLines by
		 * getLineNumberLastMatch.
		 */
		private int d_numLines = 1;
		
		private int d_ixNumLines = 0;
		private int d_ixLastMatch = 0;
		private int d_ix = 0;
		
		public FDSLexer(CharSequence seq) {
			d_seq = seq;
			d_length = d_seq.length();
		}
		
		public char peek() {
			// Throws past the end of the text; callers check hasNext first.
			return d_seq.charAt(d_ix);
		}
		
		public boolean hasNext() {
			return d_ix < d_length;
		}

		/**
		 * Read to end of the current line.
		 * @return Text in the line, empty if already at the end.
		 */
		public String swallowLine() {
			d_ixLastMatch = d_ix;
			
			// "$" in multiline mode matches before a line break, so the returned line excludes the
			// break and d_ix stays on it for swallowSpace to consume.
			int[] rng = findNext("(?m)$");
			
			// Not end of line?
			String line = null;
			if (rng != null) {
				line = d_seq.subSequence(d_ix, rng[0]).toString();
				d_ix = rng[1];
			} else {
				line = d_seq.subSequence(d_ix, d_seq.length()).toString();
				d_ix = d_length;
			}
			return line;
		}
		
		/**
		 * Swallow leading whitespace and comment lines.
		 */
		public void swallowSpace() {
			while(d_ix < d_length) {
				char c = d_seq.charAt(d_ix);
				switch(c) {
					case '\t':
					case '\n':
					case '\r':
					case ' ':
						break;
					case '!':
						// Swallow line, but back up one since the index is advanced below...
						swallowLine();
						// swallowLine leaves d_ix on the line break, so stepping back one lets the
						// loop's increment land on that break and skip it as whitespace.
						d_ix -= 1;
						break;
					default:
						// Done...
						return;
				}
				d_ix += 1;
			}
		}
		
		/**
		 * Try to match the given character at the current location.
		 * @param ch Character to match.
		 * @param swallowTrailingSpace If true then swallow trailing space on match.
		 * @return true if matched, otherwise false. On match the match index is remembered.
		 */
		public boolean match(char ch, boolean swallowTrailingSpace) {
			// Like peek, this throws at the end of the text; callers check hasNext first.
			char c = d_seq.charAt(d_ix);
			if (c == ch) {
				d_ixLastMatch = d_ix;
				
				d_ix += 1;
				if (swallowTrailingSpace) swallowSpace();
				return true;
			}
			
			return false;
		}
		
		/**
		 * Parse the unparsed text for the next boolean.
		 * @return The matched boolean text as a string or null if no boolean matched.		
		 */
		public String matchBool() {
			// Accepts words such as "T", ".TRUE." or "false" by first letter only, so any word
			// starting with t or f, such as "fire", is taken as a boolean.
			return match("([\\.]*[tT]{1}[a-zA-Z]*[\\.]*)|([\\.]*[fF]{1}[a-zA-Z]*[\\.]*)", true);
		}

		/**
		 * Parse the unparsed text for the next number.
		 * <pre>
		 * Number Formats
		 * 		1234		// Whole number.
		 * 		1234.		// FDS number with trailing '.'.
		 * 		1234.5678	// Decimal ending number.
		 * 		.5678 		// Decimal without leading digit.
		 * Can all be pre-pended with '+' or '-' sign, and/or end with numeric exponential such as 'e+18'.
		 * </pre>
		 * @return The matched number as a string or null if no number matched.
		 */
		public String matchNumber() {
			// Longer forms come first so "1.5" is not cut short at "1"; a leading '+' is kept here
			// and stripped by matchSingleVal.
			return match("([-+]?(([0-9]+\\.[0-9]+)|([0-9]+\\.)|(\\.[0-9]+)|([0-9]+))([eE][-+]?[0-9]+)?)", true);
		}

		/**
		 * Parse the unparsed text for a string.
		 * @return The matched quoted string or null if no string matched.
		 */
		public String matchString() {
			String str = null;
			
			// Double quoted string...
			if ((str = match("(\\\"([^\\\"]*(\\\"\\\"[^\\\"]*)*)\\\")", true)) != null) return str;
			
			// Single quoted string...
			if ((str = match("(\\'([^\\']*(\\'\\'[^\\']*)*)\\')", true)) != null) return str;
			
			// Don't see a string here...
			return null;
		}
		
		public String matchField(List<IArraySubscript> field_subscripts, boolean swallow_space) throws Exception {
			int field_ix = d_ix;

			// Trailing space after the name is always swallowed, so a failed match must restore
			// the index saved above.
			String field_str = match(REC_FIELD, true);
			if (field_str == null) return null;
			
			// Subscripts are read into the caller's list before '=' is checked; on failure the
			// list may already hold entries.
			extractAssignmentRanges(this, field_subscripts);
			if (!match('=', swallow_space)) {
				// Unmatch the whole field...
				d_ixLastMatch = field_ix;
				d_ix = field_ix;
				return null;
			}
			
			// The last match points at the field start so unmatchLast can back up over the whole
			// "NAME(...)=".
			d_ixLastMatch = field_ix;
			return field_str;
		}
		
		/**
		 * Search ahead from the current location for the next index that matches the given pattern.
		 * @param pattern Pattern to match.
		 * @return Array with two elements; the first is the index of the pattern match start, and
		 * the second is the index just beyond the end of the match, or <code>null</code> if not
		 * found.
		 */
		public int[] findNext(String pattern) {
			// The pattern is compiled on every call; searching from d_ix finds matches anywhere
			// ahead, not just at the current spot.
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(d_seq);
			
			if (!m.find(d_ix)) return null; 

			return new int[] {m.start(), m.end()};
		}
		
		/**
		 * Parse the unparsed text for the next single value (booleans, numbers, etc).
		 * @return Next single value represented as a string.
		 */
		public String matchSingleVal() {
			String str;
			
			// Try to match a boolean...
			str = matchBool();
			if (str != null) return str;

			// Try to match a number, removing any leading + sign...
			str = matchNumber();
			if (str != null) return str.replaceFirst("^[+]", "");
			
			// Try to match a string...
			return matchString();
		}
		
		/**
		 * Match the given regular expression at the current location. 
		 * @param regExp Regular expression to match at the current location.
		 * @param swallowTrailingSpace If true then swallow trailing whitespace on match.
		 * @return The matched text or null.
		 */
		public String match(String regExp, boolean swallowTrailingSpace) {
			Pattern p = Pattern.compile(regExp);
			
			// Try to match the string... The match has to start at the
			// current location...
			Matcher m = p.matcher(d_seq).region(d_ix, d_length);
			// lookingAt anchors the match to the region start, so nothing may be skipped before
			// it.
			if (!m.lookingAt()) return null;
			assert m.start() == d_ix;
			
			// Extract the matched text. May have sub-groups, just take the first one...
			String text;
			// A pattern with a group returns only group 1 when it matched; in matchBool, when the
			// false branch matches, group 1 is null and the whole match is returned.
			if (m.groupCount() > 0 && m.group(1) != null) {
				text = m.group(1); 
			} else {
				// Entire match...
				text = m.group(0);
			}
			
			// Remember the match start and move past the match...
			d_ixLastMatch = d_ix;
			d_ix = m.end();
			
			// On successful match, swallow any trailing spaces...
			if (swallowTrailingSpace) swallowSpace();
			return text;
		}
		
		/**
		 * Match the given regular expression at the current location. 
		 * @param regExp Regular expression to match at the current location.
		 * @param swallowTrailingSpace If true then swallow trailing whitespace on match.
		 * @return The matched sub-groups. If no match then <code>null</code> is returned.
		 */
		public String[] matchMultiple(String regExp, boolean swallowTrailingSpace) {
			Pattern p = Pattern.compile(regExp);
			
			// Try to match the string... The match has to start at the
			// current location...
			
			Matcher m = p.matcher(d_seq).region(d_ix, d_length);
			if (!m.lookingAt()) return null;
			assert m.start() == d_ix;
			
			// Extract the text of every sub-group...
			String[] groups = new String[m.groupCount()];
			for(int i=0; i<m.groupCount(); i++) {
				groups[i] = m.group(i+1);
			}
			
			// Remember the match start and move past the match...
			d_ixLastMatch = d_ix;
			d_ix = m.end();
			
			// On successful match, swallow any trailing spaces...
			if (swallowTrailingSpace) swallowSpace();
			return groups;
		}
		
		/**
		 * Un-match last match, jump back to last matched location.
		 */
		public void unmatchLast() {
			// Only one step back is possible; a second call returns to the same place.
			d_ix = d_ixLastMatch;
		}
		
		/**
		 * @return The index of the last successful match.
		 */
		public int getLastMatchIx() {
			return d_ixLastMatch;
		}
		
		public int getLineNumberLastMatch() {
			// Counting resumes from the last counted point, so it is only correct while matches
			// move forward; after a match moves back, the count stays where it was.
			if (d_ixNumLines == d_ixLastMatch) return d_numLines;
			
			Pattern p = Pattern.compile("(?m)^");
			Matcher m = p.matcher(d_seq);
			if (m.find(d_ixNumLines)) { 
				// A line start at the counted point was already counted; one beyond it is new.
				boolean more = m.start() > d_ixNumLines || m.find();
				// Count up lines to last match...
				while(more) {
					// A line start counts only if it lies at or before the last match.
					if (m.end() > d_ixLastMatch) break;
					d_numLines += 1;
					more = m.find();
				}
				
				// Start from here next time...
				d_ixNumLines = d_ixLastMatch;
			}
			
			return d_numLines;
		}
		
		public String getText(int ix1, int ix2) {
			return d_seq.subSequence(ix1, ix2).toString();
		}

	}

}
