package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

import melvotra.gui.Modifiable;

/**
 * Wraps a color chooser dialog, for ease of use in specifying/choosing a color.
 * It hides details such as creating and showing the dialog.
 */
public class ColorChooser
{
	private JFrame d_owner;
	private String d_title;
	private Color d_color;
	private SimpleColorChooser d_chooser;
	
	/**
	 * With no color given, the default is the background of a fresh JButton.
	 */
	public ColorChooser(Window parent, String title)
	{
		this(parent, title, new JButton().getBackground());
	}

	public ColorChooser(Window parent, String title, Color selectedColor)
	{
		// save attributes...
		//
		if (parent instanceof JFrame)
			d_owner = (JFrame)parent;
		d_title = title;
		// A null color falls back to gray, so the button never paints with a null color.
		if (selectedColor == null)
			d_color = Color.GRAY;
		else
			d_color = selectedColor;
	}
	
	public JButton createEditorButton()
	{
		ColorButton b = new ColorButton();
		b.setColor(d_color);
		return b;
	}
	
	public Color getColor()
	{
		return d_color;
	}
	
	public void setColor(Color color)
	{
		d_color = color;
	}

	/**
	 * The button does all of the work, getting fired on action
	 * events, showing the dialog and updating its color
	 * attribute as necessary.
	 */
	class ColorButton extends JButton implements Modifiable {
		private boolean d_modified = false;
		public ColorButton()
		{
			super();
			addActionListener(new ActionListener() {
				/** 
				 * Handles user clicking the button.
				 */
				public void actionPerformed(ActionEvent evt) {
					if (d_chooser == null) {
						d_chooser = new SimpleColorChooser(d_owner, d_title);
					}
					// The dialog always starts from the current d_color; it is also created lazily
					// and reused.
					d_chooser.setColor(d_color);
					if (d_chooser.doModal() == 1)
						setColor(d_chooser.getColor());
				}
			});
			setText("MMM");
		}
		public void setColor(Color c)
		{
			d_color = c;
			d_modified = true;
			repaint();
		}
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

			// Fill the background of the JComponent.
			g.setColor(getBackground());
			// Background and border are painted by hand instead of by the superclass, so the
			// button's text is never drawn.
			g.fillRect(0, 0, ir.width, ir.height);

			// Actually, just draw a border...
			super.paintBorder(g);
			
			// How much space is there??
			final int xOff = 6;
			final int yOff = 5;
			ir.width -= 2 * xOff + 1;
			ir.height -= 2 * yOff + 1;

			// Fill the rect, using the color.
			g.setColor(d_color);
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
    }
}
