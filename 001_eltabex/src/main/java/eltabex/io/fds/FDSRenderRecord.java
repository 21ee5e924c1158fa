/*
 * Writes a record as FDS text. If custom text is set, it is written verbatim. Otherwise the output
 * is an ampersand, the record type, the rendered fields and unknown properties joined by the
 * separator from FDSRenderProps, a closing slash, the optional comment and the props newline.
 * fromParseRecord builds such a record from a parsed one, and renderToString asks the record's
 * field spec to format each value.
 */
package eltabex.io.fds;

import java.io.PrintWriter;
import java.util.Map;

import melvotra.io.StringPrintWriter;

/**
 * Extends FDSRecord with an optional custom text that, when set, is rendered
 * in place of the record's normal rendering.
 */
public class FDSRenderRecord extends FDSRecord {
	static final long serialVersionUID = 1L;
	
	private String d_customText = null;
	
	
	public FDSRenderRecord(FDSRecordSpec spec, boolean allowRenamedFields) {
		super(spec, allowRenamedFields);
	}

	
	/**
	 * Copies spec, comment, unknown properties and every property value into a new record that
	 * does not allow renamed fields.
	 */
	public static FDSRenderRecord fromParseRecord(FDSParseRecord parseRecord) {
		FDSRenderRecord renderRecord = 
			new FDSRenderRecord(parseRecord.getSpec(), false);
		
		renderRecord.setComment(parseRecord.getComment());
		
		for (FDSRecord.UnknownProp uprop: parseRecord.getUnknownProps())
			renderRecord.addUnknownProp(uprop.key, uprop.values);
		
		for (Map.Entry<String, Object> entry: parseRecord.getProperties().entrySet())
			renderRecord.setValue(entry.getKey(), entry.getValue());
		
		return renderRecord;
	}

	
	public boolean empty() {
		// A record holding custom text counts as non-empty even when it has no properties.
		return super.empty() && d_customText == null;
	}

	
	public void setCustomText(String ctext) {
		d_customText = ctext;
	}
	
	
	public String getCustomText() {
		return d_customText;
	}

	
	public String renderRecord(FDSRenderProps props, IFDSFieldRenderer renderer) {
		StringPrintWriter writer = new StringPrintWriter();
		renderRecord(writer, props, renderer);
		return writer.toString();
	}


	public void renderRecord(PrintWriter writer, FDSRenderProps props, IFDSFieldRenderer renderer) {
		//render special record w/ custom rendering
		if (d_customText != null) {
			writer.println(d_customText);
			return;
		}
		
		//else render record normally
		writer.append("&");
		writer.append(getType());
		writer.append(" ");

		int fieldsRendered = 0;
		String fieldSep = props.getFieldSep();
		for (Map.Entry<String, Object> entry: getProperties().entrySet()) {
			String key = entry.getKey();
			String value = renderToString(props, key, entry.getValue());
			// Fields whose spec renders an empty string are left out entirely; the post-increment
			// puts the separator only before the second and later written fields.
			if (value.length() > 0) {
				if (fieldsRendered++ > 0) 
					writer.append(fieldSep);
				renderer.render(writer, key, value);
			}
		}
		// Unknown properties share the same counter, so the separator is placed correctly whether
		// or not any known field was written.
		for (UnknownProp uprop: getUnknownProps()) {
			if (fieldsRendered++ > 0) 
				writer.append(fieldSep);
			writer.append(uprop.render());
		}
		writer.append("/");
		
		String comment = getComment();
		if (comment != null)
			writer.append(" " + comment);

		writer.append(props.getNewline());
	}


	protected String renderToString(FDSRenderProps props, String key, Object semVal) {
		FDSRecordSpec.Field spec = getSpec().fields.get(key);
		// Every property key must have a field in the spec; with assertions off, a missing one
		// fails with a NullPointerException on the next line.
		assert spec != null;
		return spec.render(props, semVal);
	}
}
