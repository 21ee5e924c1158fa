/*
 * Builds a modal dialog around a JColorChooser: chosen panels of that chooser go into a tab pane,
 * and a separate field between 0 and 1 holds alpha, with the chooser's preview panel below them.
 * Callers call setColor, then doModal, then read the result with getColor, which joins the
 * chooser's RGB with the alpha field. By default every dialog reuses one static chooser.
 */
package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.util.ColorPool;
import melvotra.util.DoubleVR;

/**
 * A built-in replacement for JColorChooser, which cannot select
 * alpha in a drop-in manner.
 */
public class SimpleColorChooser extends guiDialog {
	private final guiDoubleField d_alphaFld;
	private final JColorChooser d_chooser;
	/**
	 * Created lazily by getChooser and shared by every dialog built with useShared true.
	 */
	private static JColorChooser s_chooser;

	public SimpleColorChooser(JFrame owner, String title) {
		// Uses the shared chooser, so its last color stays selected until setColor is called
		// again.
		this(owner, title, true);
	}
	
	public SimpleColorChooser(JFrame owner, String title, boolean useShared) {
		super(owner, title, 9);

		// create a color chooser and tab it for convenience
		//
		d_chooser = getChooser(useShared);
		AbstractColorChooserPanel panels[] = d_chooser.getChooserPanels();
		JTabbedPane tp = new JTabbedPane();
		
		// Panels are picked by position in the chooser's panel array.
		tp.add("RGB", panels[3]);
		tp.add(Intl.__("Palette"), panels[0]);
		tp.add(Intl.__("Sliders"), panels[2]);

		// build an "alpha" field
		// 
		d_alphaFld = new guiDoubleField(1.0, DoubleVR.between(0.0,1.0,true,true));
		guiPanel pnl = new guiPanel(new GridBagLayout());
		GridBagUtil.add(pnl, new guiLabel(Intl.__("Alpha") + ":"), 0, 0, 1, 1,
			0, 0, 0, 6, 0,
			1.0, 1.0, 17);
		GridBagUtil.add(pnl, d_alphaFld, 1, 0, 1, 1,
			0, 0, 0, 0, 0,
			1.0, 1.0, 17);

		// lay out the alpha field, the tabs and the preview panel
		//
		getDialogPane().setLayout(new GridBagLayout());
		// Pre-incremented, so the rows used are 1, 2 and 3.
		int py = 0;
		GridBagUtil.add(getDialogPane(), pnl, 0, ++py, 1, 1,
			0, 6, 11, 0, 0, 1.0, 1.0,
			17);
		GridBagUtil.add(getDialogPane(), tp, 0, ++py, 2, 1,
			0, 0, 11, 0);
		GridBagUtil.add(getDialogPane(), d_chooser.getPreviewPanel(), 0, ++py, 1, 1,
			0, 0, 0, 0, 0, 1.0, 1.0, 10);
	}

    /**
     * Show the dialog.
     *
     * @return the button the user pressed.
     */
	public int doModal()
	{
		return super.doModal();
	}
	
	public Color getColor() {
		// Example: chooser red (1,0,0) with alpha field 0.5 gives a Color whose alpha is
		// (int)(0.5*255+0.5) = 128.
		Color color = d_chooser.getColor();
		float[] rgba = color.getRGBColorComponents(null);
		Color result = new Color(rgba[0], rgba[1], rgba[2], getAlpha());
		return ColorPool.get(result);
	}
	
	private float getAlpha() {
		return (float)d_alphaFld.getValue().doubleValue();
	}
	
	public void setColor(Color color) {
		d_chooser.setColor(color);
		float[] rgba = new float[4];
		// getComponents fills red, green, blue, alpha in 0 to 1, so rgba[3] is 1.0 for an opaque
		// color.
		color.getComponents(rgba);
		d_alphaFld.setValue(rgba[3]);
	}
	
	private static JColorChooser getChooser(boolean useShared) {
		if (!useShared)
			return createChooser();
		
		// Built on the first shared request and reused from then on.
		if (s_chooser == null)
			s_chooser = createChooser();
		
		return s_chooser;
	}
	
	private static JColorChooser createChooser() {
		JColorChooser chooser = new JColorChooser();
		// Adds a DoubleRGBChooser panel after the chooser's own panels.
		chooser.addChooserPanel(new DoubleRGBChooser());
		return chooser;
	}
}
