/*
 * A read-only JEditorPane styled like a label that renders HTML. It keeps the raw text and an
 * optional width, and format wraps the text in html markup before display. getText returns the raw
 * text, while getFormattedText returns the markup. updateUI reapplies the label border, colors and
 * font. While link opening is on, a shared listener sends activated links to the desktop browser.
 */
package eltabex.gui;

import java.awt.Desktop;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.LookAndFeel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HTMLLabel extends JEditorPane {

	private int d_width;
	private String d_text;
	private boolean d_openLinksAsWebpages;

	/**
	 * One shared instance is used, so add and remove in setOpenLinksAsWebpages refer to the
	 * identical listener.
	 */
	private static final OpenLinksListener OPEN_LINKS_LISTENER = new OpenLinksListener();

	public HTMLLabel(String text) {
		this(text,0);
	}

	public HTMLLabel(String text, int width) {
		super("text/html",format(text,width));
		d_text = text;
		d_width = width;
		// The flag starts false, so passing true gets past the change check and installs the
		// listener.
		setOpenLinksAsWebpages(true);
		setHighlighter(null);
		setEditable(false);
		setBackground(null);
	}

	public int getPreferredWidth() {
		return d_width;
	}

	/**
	 * Re-renders the stored raw text at the new width. An unchanged width does nothing.
	 */
	public void setPreferredWidth(int width) {
		if (width == d_width) return;
		d_width = width;
		setText(d_text);
		invalidate();
	}

	@Override public void setText(String text) {
		d_text = text;
		super.setText(format(text,d_width));
	}

	@Override public String getText() {
		return d_text;
	}

	public String getFormattedText() {
		return super.getText();
	}

	/**
	 * Example: width 300 and text "Hi" give <html><body width='300'>Hi</html>. A width of 0 or
	 * less adds no width.
	 */
	private static String format(String text, int width) {
		if (width <= 0) {
			return "<html>" + text + "</html>";
		} else {
			return String.format("<html><body width='%d'>%s</html>",width,text);
		}
	}

	public void setOpenLinksAsWebpages(boolean openLinks) {
		if (openLinks != d_openLinksAsWebpages) {
			d_openLinksAsWebpages = openLinks;
			if (openLinks) {
				addHyperlinkListener(OPEN_LINKS_LISTENER);
			} else {
				removeHyperlinkListener(OPEN_LINKS_LISTENER);
			}
		}
	}

	@Override public void updateUI() {
		super.updateUI();
		LookAndFeel.installBorder(this,"Label.border");
		LookAndFeel.installColorsAndFont(this,
			"Label.background",
			"Label.foreground",
			"Label.font"
		);
	}

	private static class OpenLinksListener implements HyperlinkListener {
		@Override public void hyperlinkUpdate(HyperlinkEvent he) {
			// Only clicks (ACTIVATED) are handled. The link description is parsed as a URL, and
			// any failure, such as a malformed URL, is printed rather than rethrown.
			if (he.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				String desc = he.getDescription();
				try {
					Desktop.getDesktop().browse(new URL(desc).toURI());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

}
