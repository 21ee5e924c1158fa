/*
 * Material that mirrors a Surface's diffuse, specular and normal maps, converting between plain
 * images and native images. The constructor syncs once. update syncs again and marks the native
 * data dirty so the material is rebuilt.
 */
package eltabex.mv.displays;

import java.awt.Color;

import eltabex.domain.boundcond.surf.Surface;

import melvotra.image.Image;
import melvotra.scene3d.nativebuffered.Material;
import melvotra.scene3d.nativebuffered.NativeImage;
import melvotra.scene3d.nativebuffered.NativeImageMgr;
import melvotra.util.Pair;

public class SurfaceDisplay 
extends
	Material
implements
	IObjectDisplay<Surface>
{
	private final Surface d_surface;
	
	public SurfaceDisplay(Surface surface)
	{
		d_surface = surface;
		updateTexImage();
	}

	/**
	 * Both convert helpers map null to null, so a surface with no texture clears the matching
	 * slot.
	 */
	private static Image convert(NativeImage img)
	{
		return img == null ? null : img.getBaseImage();
	}
	
	private static NativeImage convert(Image img)
	{
		return img == null ? null : NativeImageMgr.getImage(img);
	}
	
	private void updateTexImage()
	{
		Pair<Color, Image> diffPair = d_surface.getDiffuse();
		//only update if badly matched.
		NativeImage currImage = getDiffuse().v2;
		// Colours are always set again, but a texture is reconverted only when the image object
		// differs. Otherwise the existing NativeImage is kept.
		if (convert(currImage) != diffPair.v2) currImage = convert(diffPair.v2);
		setDiffuse(diffPair.v1, currImage);
		
		Pair<Color, Image> specPair = d_surface.getSpecular();
		currImage = getSpecular().v2;
		if (convert(currImage) != specPair.v2) currImage = convert(specPair.v2);
		setSpecular(specPair.v1, currImage);

		// The normal map has no colour part, so it is replaced only when the image object changes.
		Image normImage = d_surface.getNormal();
		//only update if badly matched.
		if (convert(getNormal()) != normImage) setNormal(convert(normImage));
	}

	@Override
	public void update() 
	{
		updateTexImage();
		// Runs after the sync so the native side picks up the new colours and textures.
		markNativeDirty();
	}

	@Override
	public Surface getObject() 
	{
		return d_surface;
	}

	@Override
	public Object getSelectionObject() 
	{
		return d_surface;
	}
}
