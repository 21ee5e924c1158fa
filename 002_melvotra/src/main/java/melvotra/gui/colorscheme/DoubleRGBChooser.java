package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.util.ColorPool;
import melvotra.util.DoubleVR;

/**
 * A simple RGB chooser, using standard guiDoubleField dialogs.
 */
public class DoubleRGBChooser extends AbstractColorChooserPanel {
	private guiDoubleField d_red;		// from melvotra.gui.guiDoubleField
	private guiDoubleField d_green;
	private guiDoubleField d_blue;
	/**
	 * Set while this panel pushes a color into the model, so the model's callback does not
	 * overwrite the text the user is typing.
	 */
	private boolean d_pauseUpdate = false;
	
	/**
	 * Override the updateChooser() method from parent
	 */
    public void updateChooser() {
    	if (d_pauseUpdate == false) {
			// Components are 0..1 floats, matching the 0..1 range the fields accept.
			float[] comp = getColorFromModel().getRGBColorComponents(null);
			d_red.setValue(comp[0]);
			d_green.setValue(comp[1]);
			d_blue.setValue(comp[2]);
    	}
    }

	/**
	 * Override the buildChooser() method from parent
	 */
    protected void buildChooser() {
    	// use the GridBagLayout helper
    	setLayout(new GridBagLayout());
    	
    	// build label items 
    	guiLabel lblRed = new guiLabel(Intl.__("Red") + ":");
    	guiLabel lblGrn = new guiLabel(Intl.__("Green") + ":");
    	guiLabel lblBlu = new guiLabel(Intl.__("Blue") + ":");
    	
    	// One range object is shared by all three fields, each inclusive from 0 to 1.
    	DoubleVR dvr = DoubleVR.between(0.0,1.0,true,true);
    	d_red = new guiDoubleField(dvr);
    	d_green = new guiDoubleField(dvr);
    	d_blue = new guiDoubleField(dvr);
		GridBagUtil.add(this, lblRed, 0, 0, 1, 1, 12, 12, 5, 11);
		GridBagUtil.add(this, lblGrn, 0, 1, 1, 1, 0, 12, 5, 11);
		GridBagUtil.add(this, lblBlu, 0, 2, 1, 1, 0, 12, 11, 11);
		GridBagUtil.add(this, d_red, 1, 0, 1, 1, 12, 0, 5, 11);
		GridBagUtil.add(this, d_green, 1, 1, 1, 1, 0, 0, 5, 11);
		GridBagUtil.add(this, d_blue, 1, 2, 1, 1, 0, 0, 11, 11);
		GridBagUtil.addGlue(this);
    	
    	// add a key listener to watch for edits
    	KeyAdapter ka = new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				guiDoubleField fld = (guiDoubleField)evt.getSource();
				// Only valid input updates the model; invalid text is left for the user to correct
				// without changing the color.
				if (fld.validateData(false, false)) {
					// we MUST set a flag when we set the
					// color, since our updateChooser() will
					// be invoked, which will update the
					// values in our internal fields to
					// match the chosen color (stamping
					// on what the user entered).  The flag
					// will prevent update from occurring.
					d_pauseUpdate = true;
					Color c = new Color(getValue(d_red), getValue(d_green), getValue(d_blue));
					c = ColorPool.get(c);
					getColorSelectionModel().setSelectedColor(c);
					// The flag is cleared after the call, so later model changes from other panels
					// refresh these fields again.
					d_pauseUpdate = false;
				}
			}
    	};
    	
    	d_red.addKeyListener(ka);
    	d_green.addKeyListener(ka);
    	d_blue.addKeyListener(ka);
    }
    
    private static float getValue(guiDoubleField fld)
    {
    	// Called only after validation, so the value is expected to be non-null here.
    	Double dbl = fld.getValue();
    	return (float)dbl.doubleValue();
    }
    
    /**
     * Display name and icons for this panel.
     */
    public String getDisplayName() { return "RGB"; }
    public Icon getSmallDisplayIcon() { return null; }
    public Icon getLargeDisplayIcon() { return null; }
}
