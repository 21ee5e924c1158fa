package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

import javax.swing.JButton;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.Modifiable;
import melvotra.util.ColorPool;

/**
 * Button showing a color swatch; clicking opens a shared SimpleColorChooser and, on confirm,
 * stores the color, marks the button modified and notifies observers.
 */
public class ColorButton extends JButton implements Modifiable {
	private SimpleColorChooser d_chooser;
	private Color	d_color;
	private boolean d_modified = false;
	private final List d_observers;
	
	public ColorButton()
	{
		super();
		d_color = getBackground();
		d_observers = new LinkedList();
		
		addActionListener(new ActionListener() {
			/** 
			 * Handles user clicking the button.
			 */
			public void actionPerformed(ActionEvent evt) {
				// The dialog is created lazily on the first click and reused afterwards, so it
				// keeps its state between clicks.
				if (d_chooser == null) {
					d_chooser = new SimpleColorChooser(Application.getApp().getActiveFrame(), Intl.__("Color"));
				}
				d_chooser.setColor(d_color);
				// Only a result of 1 applies the chosen color; any other result leaves the color
				// and the modified flag unchanged.
				if (d_chooser.doModal() == 1) {
					setColor(d_chooser.getColor());
					yell();
				}
			}
		});
		setText("MMM");
	}
	
	/**
	 * Sets the color property.
	 * @param c
	 */
	public void setColor(Color c)
	{
		d_color = c;
		d_modified = true;
		repaint();
	}
	
	/**
	 * Gets the selected color.
	 * @return
	 */
	public Color getColor()
	{
		return d_color;
	}
	
	/**
	 * Override JComponent.paintComponent(), to show a color
	 * swatch next to the title.  This allows user to identify
	 * the selected color at a glance.
	 */
	public void paintComponent(Graphics g)
	{
		Rectangle ir = getVisibleRect();

		// first draw ourselves so far as possible
		super.paintComponent(g);
		
		// How much space is there??
		final int xOff = 6;
		final int yOff = 5;
		// Insets the swatch by the offsets on both sides, plus one pixel for the frame line; a
		// 60x25 visible rect gives a 47x14 swatch.
		ir.width -= 2 * xOff + 1;
		ir.height -= 2 * yOff + 1;

		// Fill the rect, using the color.
		Color c;
		// The swatch is always painted opaque, so a translucent color shows its RGB only; alpha is
		// kept in d_color but not drawn.
		if (d_color.getAlpha() == 255)
			c = d_color;
		else
			c = ColorPool.get(new Color(d_color.getRed(), d_color.getGreen(), d_color.getBlue(), 255));
		g.setColor(c);
		g.fillRect(xOff, yOff, ir.width, ir.height);

		// Frame it with a black line.
		g.setColor(Color.black);
		g.drawRect(xOff, yOff, ir.width, ir.height);
	}

	/* (non-Javadoc)
	 * @see melvotra.gui.Modifiable#isModified()
	 */
	public boolean isModified()
	{
		return d_modified;
	}

	/* (non-Javadoc)
	 * @see melvotra.gui.Modifiable#setModified(boolean)
	 */
	public void setModified(boolean b)
	{
		d_modified = b;
	}
    
    /**
     * Notify observers - i.e. everyone
     * who may be listening.
     */
    public void yell()
    {
    	// Observers get null for both arguments, so they must read the color from this button
    	// instead of from the update call.
    	Iterator e = d_observers.iterator();
    	while(e.hasNext()) {
    		Observer o = (Observer)e.next();
    		o.update(null,null);
    	}
    }	

	/**
	 * Observers come in to the fold....
	 * @param o
	 */
	public void addObserver(Observer o)
	{
		d_observers.add(o);
	}
	
	/**
	 * Observers disconnect...
	 * @param o
	 */
	public void deleteObserver(Observer o)
	{
		d_observers.remove(o);
	}            
}
