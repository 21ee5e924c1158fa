/*
 * Raster object that shows a ModelImage. It rebuilds the native image only when the underlying
 * image changes. It then applies the model image's local-to-world transform and opacity.
 */
package eltabex.mv.displays;

import java.awt.Color;

import eltabex.domain.texture.ModelImage;

import melvotra.image.Image;
import melvotra.scene3d.nativebuffered.NativeImageMgr;
import melvotra.scene3d.nativebuffered.RasterObj;

public class ModelImageDisplay
extends
	RasterObj
implements
	IObjectDisplay<ModelImage>
{
	private ModelImage d_image;

	public ModelImageDisplay(ModelImage image)
	{
		setImage(image);
	}

	public void setImage(ModelImage mi)
	{
		d_image = mi;
		update();
	}

	@Override
	public ModelImage getObject() 
	{
		return d_image;
	}

	@Override
	public Object getSelectionObject() 
	{
		return d_image;
	}

	@Override
	public void update() 
	{
		// Batches the image, transform and colour changes so they apply together at resumeUpdates.
		pauseUpdates();
		Image currImage = d_image != null ? d_image.getImage() : null;

		// Compares by reference with the image behind the current native image. The same Image
		// object keeps its native copy, and a different one or null swaps it.
		if (currImage != (super.getImage() != null ? super.getImage().getBaseImage() : null))
		{
			super.setImage(currImage != null ? NativeImageMgr.getImage(currImage) : null);
		}

		// With no model image, the native image is cleared and the transform and colour keep their
		// last values.
		if (d_image != null)
		{
			setTransform(d_image.getLWTransform().toMatrix());
			setColor
			(
				new Color
				(
					1f, 1f, 1f, //this is modulated against the image
					d_image.getOpacity()
				)
			);
		}
		resumeUpdates();
	}
}
