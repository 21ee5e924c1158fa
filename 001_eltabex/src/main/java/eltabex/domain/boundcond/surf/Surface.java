/*
 * Holds a named surface material that pairs a surface behaviour description with a display color,
 * an optional texture reference, a free-text note and custom FDS properties, and serves it as a
 * render material and a list icon. Setters fire change events, and the color, texture and note
 * setters tag theirs with an event key so listeners can tell those changes apart. The texture
 * image is looked up through the owning domain's texture database each time it is needed, so a
 * surface with no domain renders untextured. The icon is built on first request and cached in a
 * transient field that texture changes clear.
 */
package eltabex.domain.boundcond.surf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.texture.Texture;
import eltabex.domain.texture.TextureInfo;

import melvotra.image.Image;
import melvotra.scene3d.geom.IMaterial;
import melvotra.util.Pair;
import melvotra.util.theUtil;

/**
 * 
 * Represents a (nonmoving) material located along a thin area of a geometric object.
 * It is a combination of a {@link eltabex.domain.boundcond.surf.ISurfDesc SurfaceDescription} which is the behavior, 
 * the visual {@link melvotra.scene3d.geom.IMaterial Material}, and a fyi msg and FDS user-defined keywords.
 * <p>
 * 
 */
public class Surface extends NamedPyroObject implements IMaterial
{
	static final long serialVersionUID = 1;
    /************************************************* STATIC *****************************************************/

	public static final Object EVT_TEXTURE = new Object();
    /**
     * Identity-only event keys passed to changedEvt; each is a bare Object, so listeners can only
     * match them by reference.
     */
    public static final Object EVT_COLOR = new Object();
    public static final Object EVT_FYI = new Object();
    
    /**
     * Names of the predefined surfaces; SurfaceManager creates one surface under each of INERT,
     * ADIABATIC, OPEN and MIRROR and treats a surface as predefined by name match alone.
     */
    public static final String INERT = "INERT";
    public static final String OPEN = "OPEN";
    public static final String MIRROR = "MIRROR";
    /**
     * Unlike the other names, this one is obtained through Intl.__ rather than used as a literal.
     */
    public static final String ADIABATIC = Intl.__("ADIABATIC");
    /**
     * HVAC is not among SurfaceManager's predefined names.
     */
    public static final String HVAC = "HVAC";
    
    /**************************************************** INSTANCE ******************************************************************/
	private Color 					d_color;
	private TextureInfo				d_texinfo;
	/**
	 * Transient, so the cached icon is not serialized; after loading it is null and getIcon
	 * rebuilds it.
	 */
	private transient Icon 			d_icon = null;
	private ISurfDesc				d_surfDesc = null;
	private String					d_fyi;
    private CustomFDSProps          d_customFDSProps;
	
	/************************************************* CONSTRUCTORS ***********************************************************************/
	public Surface()
    {
	    this(Intl.__("DEFAULT"));
    }

    /**
	 * Constructs a surface material with the given name, the default color and no texture. The default {@link SurfDescStatic.Inert} description is given. 
	 * @param name
	 */
	public Surface(String name)
	{
		// Same color SurfaceManager gives its predefined INERT surface.
		this(name, new Color(255, 204, 102), null);
	}
	
	public Surface(String name, Color color, TextureInfo texinfo)
	{
	    this(name, color, texinfo, new SurfDescStatic.Inert()); 
	}

    /**
     * Color and surfDesc are expected non-null, since equals, setColor and invokesMixFrac call
     * methods on them directly.
     */
    public Surface(String name, Color color, TextureInfo texinfo /*nullable*/, ISurfDesc surfDesc)
    {
        super(name);
        d_color = color;
        d_texinfo = texinfo;
        d_surfDesc = surfDesc;
        d_fyi = "";
        d_customFDSProps = new CustomFDSProps();
    }
	
    /**
     * Supplies an empty CustomFDSProps when the stream carried none, so getCustomFDSProps and
     * equals do not meet null after loading.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
    {
        ois.defaultReadObject();
        if(d_customFDSProps == null)
            d_customFDSProps = new CustomFDSProps();
    }
    
    @Override
    public boolean equals(Object o)
    {
        if(o == this)
            return true;
        if(!(o instanceof Surface))
            return false;
        Surface ss = (Surface)o;
        // Texture goes through theUtil.equal because it may be null; inherited state is checked by
        // super.equals, and the FYI note is not part of equality.
        return super.equals(o) && d_color.equals(ss.d_color) && theUtil.equal(d_texinfo, ss.d_texinfo) 
                && d_surfDesc.equals(ss.d_surfDesc) && d_customFDSProps.equals(ss.d_customFDSProps);
    }
    
	public Color getColor()
    {
        return d_color;
    }

    public void setColor(Color color)
    {
        // An equal color returns early, so redundant sets fire no event.
        if(d_color.equals(color)) return;
        d_color =  color;
        changedEvt(EVT_COLOR);
    }
    
    public CustomFDSProps getCustomFDSProps()
    {
        return d_customFDSProps;
    }
    
    public void setCustomFDSProps(CustomFDSProps customFDSProps)
    {
        d_customFDSProps = customFDSProps;
        // Untagged event, unlike the color, texture and note setters.
        changedEvt();
    }

    @Override
    public Pair<Color, Image> getDiffuse()
    {
        Image tex = null;
        // Without a domain there is no texture database to resolve against, so the diffuse is
        // color-only; a reference that fails to resolve also yields a null image.
        if(d_texinfo != null && this.getDomain() != null)
        {
            Texture texx = TextureInfo.getTexture(d_texinfo, this.getDomain().getTextureDB());
            tex = texx != null ? texx.getImage() : null;
        }
        return new Pair<Color, Image>(d_color, tex);
    }

    public Pair<Color, Image> getSpecular()
    {
        // Fixed white specular with no map; getNormal likewise offers no normal map.
        return new Pair<Color, Image>(Color.WHITE, null);
    }

    public Image getNormal()
    {
        return null;
    }
    
    public void setSurfDesc(ISurfDesc surfDesc)
    {
        d_surfDesc = surfDesc;
        changedEvt();
    }

    public ISurfDesc getSurfDesc()
    {
        return d_surfDesc;
    }
    
    public TextureInfo getTextureInfo()
    {
        return d_texinfo;     
    }
    
    public void setTexture(TextureInfo ti)
    {
        // Reference comparison: an equal but distinct TextureInfo still clears the icon and fires
        // EVT_TEXTURE.
        if(d_texinfo == ti) return;
        d_texinfo = ti;
        // The cached icon is dropped before the event, so listeners that redraw get an icon built
        // from the new texture.
        invalidateIcon();
        changedEvt(EVT_TEXTURE);
    }

	public String getFYI()
	{
		return d_fyi;
	}

	public void setFYI(String fyi)
	{
		d_fyi = fyi;
		changedEvt(EVT_FYI);
	}
	
    private void invalidateIcon()
    {
        d_icon = null;
    }

    /**
     * Width and height matter only when the icon is built; a cached icon keeps the size of the
     * first call until the texture changes.
     */
    public Icon getIcon(int width, int height)
    {
        if(d_icon == null)
        {
            TextureInfo ti = this.getTextureInfo();
            // Nothing is cached here, so a later call retries, for example once the surface
            // belongs to a domain.
            if(ti == null || this.getDomain() == null)
                d_icon = null;
            else
            {
                PyroMod mod = this.getDomain();
                Texture texture = TextureInfo.getTexture(ti, mod.getTextureDB());
                // An unresolved texture or one without an image returns null without caching.
                if(texture == null)
                    return null;
                BufferedImage tex = texture.getBufferedImage();
                if(tex == null)
                    return null;
                BufferedImage ic = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = ic.createGraphics();
                AffineTransform tr = new AffineTransform();
                // Leaves a one-pixel transparent border: with width 18 and a 64-pixel-wide texture
                // the scale is 16/64 = 0.25, so texture pixels 0 to 63 land on icon pixels 1 to
                // 16.
                tr.translate(1, 1);
                tr.scale((width-2.0) / tex.getWidth(), (height-2.0) / tex.getHeight());
                g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g2.setColor(new Color(0, 0, 0, 0));
                g2.fillRect(0, 0, width, height);
                g2.drawImage(tex, tr, new ImageObserver(){
                    @Override
                    public boolean imageUpdate(java.awt.Image img, int infoflags,
                        int x, int y, int width, int height)
                    {
                        return true;
                    }});
                g2.dispose();
                d_icon = new ImageIcon(ic);
            }
        }
        return d_icon;
    }

    /**
     * See {@link SurfaceManager#isPredefined(Surface)}.
     * @memberof Surface
     */
    public boolean isPredefined()
    {
        // Predefined status depends only on the name, so any surface carrying a predefined name
        // counts as predefined.
        return SurfaceManager.isPredefined(this);
    }
    
    @Override
    public String toString()
    {
        return "Surface: " + this.getName() + " (" + d_fyi + ")";
    }

    @Override
    public boolean invokesMixFrac()
    {
        // Delegates entirely to the surface description.
        return d_surfDesc.invokesMixFrac();
    }
}
