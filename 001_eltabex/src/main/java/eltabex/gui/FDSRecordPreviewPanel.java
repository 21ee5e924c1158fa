package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import eltabex.domain.IPyroObject;
import eltabex.io.fds.DefaultFieldRenderer;
import eltabex.io.fds.FDSRecord;
import eltabex.io.fds.FDSRecordCollector;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.IFDSFieldRenderer;

import melvotra.gui.guiPanel;

/**
 * Read-only text view of how the given objects render as FDS records. When asked, it highlights
 * fields that differ from the previous single record.
 */
public class FDSRecordPreviewPanel extends guiPanel {

	private FDSRenderer   d_render;
	private FDSRenderProps d_renderProps;
	private String d_oldText;
	private JTextPane d_textPane;
	private boolean d_invalid;
	/**
	 * Records from the last call, kept for the next diff. It starts empty so the first call never
	 * diffs.
	 */
	private List<FDSRenderRecord> d_prevRecs = Collections.emptyList();

	public FDSRecordPreviewPanel(FDSRenderer render, FDSRenderProps props) {
		super(new BorderLayout());
		d_render = render;
		d_renderProps = props;
		d_textPane = new JTextPane();
		d_textPane.setEditable(false);
		d_textPane.setFont(d_textPane.getFont().deriveFont(10.5f));
		JScrollPane scroller = new JScrollPane(d_textPane);
		d_invalid = false;
		d_oldText = "";
		scroller.setBorder(BorderFactory.createEtchedBorder());
		scroller.setPreferredSize(new Dimension(10,70));
		add(scroller,BorderLayout.CENTER);
	}

	/**
	 * Set the record to display text for. It can be changed. If the new record is the same
	 * as the old one, changes will not be rendered. Records can be null.  
	 * @param obj A {@link IPyroObject} or null. 
	 * @param visDiff True = change visualization should be enabled.
	 */
	public void setRecord(IPyroObject obj, boolean visDiff) {
		setRecord(obj == null ? Collections.<IPyroObject>emptyList() : Arrays.asList(obj),visDiff);
	}

	/**
	 * Set the record to display text for. It can be changed. If the new record is the same
	 * as the old one, changes will not be rendered. Records can be null.
	 * @param objs A collection of objects to render and display 
	 */
	public void setRecord(Collection<? extends IPyroObject> objs, boolean visDiff) {
		// A fresh document is built on every call and only swapped in if its text changed.
		StyledDocument doc = (StyledDocument)d_textPane.getEditorKit().createDefaultDocument();
		// Setup diff style.
		Style diffStyle = doc.addStyle("diff_style",null);
		StyleConstants.setBackground(diffStyle,new Color(240,216,168));
		// Create document.
		if (objs != null) {
			PrintWriter out = new PrintWriter(new DocWriter(doc));
			IFDSFieldRenderer fr = DefaultFieldRenderer.INSTANCE;
			FDSRecordCollector collector = new FDSRecordCollector(d_renderProps);
			d_render.renderObjects(collector,objs);

			FDSRecord.DiffResult diff = null;
			// A diff is only made between exactly one previous record and exactly one new record.
			// Otherwise the default field renderer is used and nothing is highlighted.
			if (visDiff && d_prevRecs.size() == 1 && collector.getRecords().size() == 1) {
				diff = d_prevRecs.get(0).diff(collector.getRecords().get(0));
				Set<String> opDiffs = new HashSet<String>(diff.additional);
				opDiffs.addAll(diff.different);
				fr = new FieldRenderer(doc,opDiffs);
			}
			// This is updated even when the text turns out unchanged below, so the next diff
			// compares against these records.
			d_prevRecs = collector.getRecords();
			for (FDSRenderRecord rec : collector.getRecords()) {
				// Render each record on a single line.
				d_renderProps.pushProps();
				d_renderProps.setRenderMultiLine(false);
				rec.renderRecord(out,d_renderProps,fr);
				d_renderProps.popProps();
			}
			try {
				String text = doc.getText(0,doc.getLength());
				// When the text is identical the old document stays in place, which keeps any
				// existing highlights and the scroll position.
				if (text.equals(d_oldText)) {
					return;
				} else {
					d_oldText = text;
				}
			} catch (BadLocationException e) {
				// Bad text.
			}
			// Run through all field changes and highlight changed text areas.
			d_textPane.setDocument(doc);
			if (diff != null) {
				for (int[] ixes : ((FieldRenderer)fr).d_changeIxes.values()) {
					// Entries stay null for changed fields that were never rendered, so those are
					// skipped.
					if (ixes == null) continue;
					d_textPane.setCaretPosition(ixes[0]);
					d_textPane.moveCaretPosition(ixes[1]);
					d_textPane.setCharacterAttributes(diffStyle,true);
				}
			}
			// Selections made for highlighting are cleared by moving the caret back to the start.
			d_textPane.setCaretPosition(0);
		} else {
			d_textPane.setDocument(doc);
		}
	}

	// /////////////////////////////////////////////////////////////////
	// DocWriter: A writer that writes text directly to the document
	// /////////////////////////////////////////////////////////////////
	
	private static class DocWriter extends Writer {
		private final Document d_doc;
		public DocWriter(Document doc) {
			d_doc = doc;
		}
		public int size() {
			return d_doc.getLength();
		}
		@Override public void close() throws IOException {}
		@Override public void flush() throws IOException {}
		/**
		 * Every write goes to the end of the document, so the length before and after a write
		 * brackets the text that was just written.
		 */
		@Override public void write(char[] buf, int offs, int len) throws IOException {
			try {
				d_doc.insertString(d_doc.getLength(),new String(buf,offs,len),null);
			} catch (BadLocationException e) {
				// Don't care.
			}
		}
	}

	// /////////////////////////////////////////////////////////////////
	// FieldRenderer: Renderer for record fields that writes the field text
	// to <code>writer</code> and tracks the positions of changed fields
	// /////////////////////////////////////////////////////////////////
	
	private static class FieldRenderer implements IFDSFieldRenderer {

		private final Document d_doc;
		private Map<String,int[]> d_changeIxes;

		public FieldRenderer(Document doc, Set<String> keys) {
			d_doc = doc;
			d_changeIxes = new HashMap<String,int[]>(keys.size());
			for (String key : keys) {
				d_changeIxes.put(key,null);
			}
		}

		/**
		 * Because output is appended straight into the document, the length before and after the
		 * append gives the field's character range. For example, a field appended at length 40
		 * with 8 characters is recorded as {40, 48}.
		 */
		@Override
		public void render(PrintWriter out, String op, String renderedField) {
			int start = d_doc.getLength();
			out.append(renderedField);
			int end = d_doc.getLength();
			if (d_changeIxes.containsKey(op)) {
				d_changeIxes.put(op,new int[]{ start, end });
			}
		}

	}

}
