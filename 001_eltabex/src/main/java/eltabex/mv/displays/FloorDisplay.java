package eltabex.mv.displays;

import eltabex.domain.Floor;
import eltabex.domain.texture.ModelImage;

/**
 * A display for a Floor's image.
 * 
 */
public class FloorDisplay implements IObjectDisplay<Floor>
{
	/** the floor this corresponds to **/
	private final Floor d_floor;
	/** the image display providing the actual rendered data **/
	private final ModelImageDisplay d_imageDisplay;
	
	/**
	 * Instantiates a new display for the floor.
	 * 
	 * @param floor the floor to display
	 */
	public FloorDisplay(Floor floor)
	{
		d_floor = floor;
		// The image display starts visible; FloorDisplayManager sets the real visibility right
		// after it adds the display.
		d_imageDisplay = new ModelImageDisplay(d_floor.getBgImage());
		setVisible(true);
	}

	/**
	 * Fetches the displayed image.
	 * 
	 * @return the displayed image
	 */
	public ModelImageDisplay getDisplay()
	{
		return d_imageDisplay;
	}
	
	@Override
	public void dispose()
	{
		// Clearing the image on dispose lets the image display drop its reference to the floor's
		// background image.
		d_imageDisplay.setImage((ModelImage) null);
	}
	
	/**
	 * Sets the display's visibility.
	 * 
	 * @param vis whether the display is visible
	 */
	public void setVisible(boolean vis)
	{
		d_imageDisplay.setVisible(vis);
	}
	
	@Override
	public void update() {
		d_imageDisplay.setImage(d_floor.getBgImage());
	}

	@Override
	public Floor getObject() {
		return d_floor;
	}

	@Override
	public Object getSelectionObject() {
		return d_floor;
	}
}
