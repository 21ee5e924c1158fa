/*
 * Lets the user pick a texture from the texture database, preview it whole or tiled, set its width
 * and height, import image files as new textures, and remove textures. The chosen entry lives in
 * d_choice: the list view, the icon buttons, the remove and import actions and validation all
 * change it, mostly through setChoice, and the preview, tiled and details panels read it when they
 * repaint or are refreshed by updateView. Texture images are read through a per-dialog cache keyed
 * by texture id, which holds images through soft references and reloads them on demand.
 * getTexture() hands back the chosen entry with the width and height typed in the Details tab, or
 * null for the no-texture entry. The list or icon view mode is saved as a preference and restored
 * when the dialog is built.
 */
package eltabex.gui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.TextureDBMgr;
import eltabex.domain.texture.Texture;
import eltabex.domain.texture.TextureInfo;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiAction;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiDialog;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.units.UnitDouble;
import melvotra.util.TeciProps;

/**
 * Texture maps dialog.
 */
public class TextureDlg extends guiDialog {
	// current view preference
	public static String LIST_OPTION = "list option";
	/**
	 * Besides being the stored preference values, LIST_OPTION and ICONS_OPTION are also the card
	 * names in IconsPanel's CardLayout.
	 */
	public static String ICONS_OPTION = "icons option";
	/**
	 * Holds the view mode last chosen; when nothing has been stored it falls back to the list
	 * view.
	 */
	public static TeciProps.Prop<String> TEXTURE_DLG_VIEW = 
		new TeciProps.Prop<String>("TextureDlg.View", LIST_OPTION);
	
	// constants
	public static String NO_TEXTURE_STR = Intl.__("<No Texture>");
	/**
	 * Placeholder image for the no-texture entry, loaded from the class path when the class is
	 * initialised.
	 */
	public static final BufferedImage NO_TEX_IMG = loadImg("eltabex/icons/no16.gif");
	/**
	 * On an IOException the stack trace is printed and null is returned.
	 */
	private static BufferedImage loadImg(String resource) {
		try { return ImageIO.read(ClassLoader.getSystemResource(resource)); }
		catch (IOException e) { e.printStackTrace(); return null; }
	}

	// data fields
	private TextureInfo d_choice;
	/**
	 * One icon shared by every texture button and the list renderer; each sets its image just
	 * before painting, so the image only holds for that paint.
	 */
	private ThumbnailIcon d_icon = new ThumbnailIcon();
	private final TextureDBMgr d_texDB;
	private final guiPanel d_preview, d_tiled;
	private final DimPanel d_dim;
	private final IconsPanel d_iconsPanel;
	private final JButton d_removeBtn;
	/**
	 * Filled lazily by getTexture(String) and pruned by removeTexture; entries stay for the
	 * dialog's lifetime.
	 */
	private final Map<String, CachedTex> d_texCacheMap = new HashMap<String, CachedTex>();
	
	// ctor
	public TextureDlg(JDialog parent, TextureDBMgr texDB, TextureInfo texInfo) {
		super(parent, Intl.__("Textures"), 9);
		super.setResizable(true);
		
		// Assigned before the panels exist because their paint methods read d_choice; setChoice at
		// the end of the constructor assigns it again and sets the remove button state.
		d_choice = texInfo;
		d_texDB = texDB;
		
		// details content tabs
		d_preview = new ImagePanel();
		d_preview.setPreferredSize(new Dimension(200, 300));
		d_tiled = new TiledPanel();
		d_tiled.setPreferredSize(new Dimension(200, 300));
		// The details panel shows and reads width and height in this length unit.
		Unit uLen = EltaBex.getApp().getUnitSystem().getLengthUnit();
		d_dim = new DimPanel(uLen);
		
		final JTabbedPane tabs = new JTabbedPane();
		tabs.setTabPlacement(JTabbedPane.BOTTOM);
		tabs.add(Intl.__("Image"), d_preview);
		tabs.add(Intl.__("Tiled"), d_tiled);
		tabs.add(Intl.__("Details"), d_dim);
		
		// remove/import buttons
		d_removeBtn = new JButton(new RemoveAction());
		final JButton importBtn = new JButton(new ImportAction());
		
		// texture selection content
		d_iconsPanel = new IconsPanel();			
		// The null entry goes first so both views always offer a no-texture choice at the top.
		d_iconsPanel.addTexture((TextureInfo)null);
		// Names are copied into a TreeSet so textures are listed in natural String order.
		for (String name : new TreeSet<String>(d_texDB.getDatabase().names())){
			CachedTex ctex = getTexture(name);
			// Textures that report themselves invalid are deleted from the cache and the database
			// instead of being listed.
			if (ctex.get().isValid()){
				d_iconsPanel.addTexture(new TextureInfo(
					d_texDB.getDatabase().getDefaultInfo(name)
				));
			} else {
				// remove invalid texture
				removeTexture(name);
			}
		}
		d_iconsPanel.setPreferredSize(new Dimension(200, 400));
		
		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, d_iconsPanel, tabs);
		final Container panel = super.getDialogPane();
		panel.setLayout(new GridBagLayout());
		// The split pane spans both columns and takes all extra space; the import and remove
		// buttons sit side by side in the row below.
		GridBagUtil.add(panel, splitPane, 0,0, 2,1, 0,0,0,0, GridBagConstraints.BOTH, 1.0, 1.0);				
		GridBagUtil.add(panel, importBtn, 0,1, 1,1, 12,12,0,0, GridBagConstraints.NONE, 0, 0);
		GridBagUtil.add(panel, d_removeBtn, 1,1, 1,1, 12,6,0,0, GridBagConstraints.NONE, 0, 0);
		// Needed after filling the icons panel, because each rebuild of the list view resets the
		// choice to null.
		setChoice(texInfo);
		
		updateView();
	}
	
	@Override
	public boolean validateData(boolean ignoreDisabledComponents, boolean notifyUser) {
		// Base validation runs first; then a chosen texture must still resolve in the cache or
		// database and be valid, otherwise the user is told, the choice is cleared and false is
		// returned. A null choice always passes.
		if (!super.validateData(ignoreDisabledComponents, notifyUser)) return false;
		
		// make sure texture is still valid
		TextureInfo ti = getTexture();
		if (ti == null) return true;
		final CachedTex ctex = getTexture(ti.getTexID());
		if (ctex == null || !ctex.get().isValid()){
			showInvalidEntryMessage(this, Intl.__("Requested texture not available."));
			setChoice(null);
			return false;
		}
		return true;
	}
	
	// manually throw repaint if needed to refresh panels
	private void updateView() {
		// Both panels read d_choice only inside paintComponent, so nothing redraws them on a
		// change unless repaint is called here.
		d_preview.repaint();
		d_tiled.repaint();
		
		// With no choice the details panel is disabled and shows zeros.
		if (d_choice != null) d_dim.init(d_choice);
		else d_dim.initBoring();
	}
	
	/**
	 * Central place where the selection changes; the remove button is enabled only while a texture
	 * is chosen.
	 */
	private void setChoice(final TextureInfo ti) {
		d_choice = ti;
		d_removeBtn.setEnabled(d_choice != null);
		updateView();
	}
	
	/**
	 * Returns a new TextureInfo built from the choice, with width and height taken from the
	 * Details fields. The setters act on that new object, so d_choice itself is not modified by
	 * them.
	 */
	public TextureInfo getTexture() {
		if (d_choice != null) {
			TextureInfo ti = new TextureInfo(d_choice);
			ti.setWidth(d_dim.getUDWid());
			ti.setHeight(d_dim.getUDHt());
			return ti;
		}
		return null;
	}
	
	
	///////////////////////////////////////////////////////////
	// helper methods
	private CachedTex getTexture(String id) {
		// On a miss the texture is fetched from the database. If the database has none, null is
		// returned and nothing is cached, so later calls query again.
		CachedTex cached = d_texCacheMap.get(id);
		if (cached == null) {
			Texture texture = d_texDB.getDatabase().getTexture(id);
			if (texture == null) return null;
			d_texCacheMap.put(id, cached = new CachedTex(texture));
		}
		return cached;
	}
	
	/**
	 * Drops the cached entry and removes the texture from the database through the manager.
	 */
	private void removeTexture(String id) {
		d_texCacheMap.remove(id);
		d_texDB.remove(id);
	}
	
	///////////////////////////////////////////////////////////
	// private helper classes
	
	/**
	 * Caches texture bitmaps.
	 * CachedTex('s) are still held in memory, but images hold soft references.
	 */
	private static class CachedTex {
		private final Texture d_tex;
		/**
		 * Both references start empty, so the first getFull call loads the image. The garbage
		 * collector may clear them later, after which it is loaded again.
		 */
		private SoftReference<BufferedImage> d_texture = new SoftReference<BufferedImage>(null),
			d_thumbnail = new SoftReference<BufferedImage>(null);
		
		public CachedTex(Texture tex) { d_tex = tex; }
		
		/**
		 * Reloads through Texture.getBufferedImage when the reference is empty or cleared and
		 * wraps the result in a fresh soft reference. The returned strong reference keeps the
		 * image alive while the caller uses it.
		 */
		public BufferedImage getFull() {
			BufferedImage img = d_texture.get();
			if (img == null) d_texture = new SoftReference<BufferedImage>(
				img = d_tex.getBufferedImage()
			);
			return img;
		}
		
		/**
		 * No separate thumbnail is made; ThumbnailIcon scales the full image when painting.
		 */
		public BufferedImage getThumbnail() { return getFull(); }
		public Texture get() { return d_tex; }
	}
	
	/**
	 * Renders the texture in fixed size 'icon' as an image fit inside a box, preserving aspect ratio.
	 */
	private static class ThumbnailIcon extends ImageIcon implements ImageObserver {
		/**
		 * Fixed 32 by 32 box into which every image is fitted.
		 */
		private int d_width = 32, d_height = 32; 
		
		public int getIconHeight() { return d_height; }
		public int getIconWidth() { return d_width; }
		/**
		 * The smaller scale ratio keeps the whole image inside the box. Translation is applied
		 * after scaling, so offsets are divided by scale. Example at x=y=0 with a 64x32 image:
		 * scale 0.5, drawn 32x16, ty = ((32-16)/2)/0.5 = 16, which lands 8 pixels down on screen.
		 */
		public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
			final BufferedImage img = (BufferedImage)getImage();
			
			// scale image to fit icon
			final double imgW = img.getWidth(), imgH = img.getHeight();
			final double scaleX = d_width/imgW;
			final double scaleY = d_height/imgH;
			final double scale = scaleX < scaleY ? scaleX : scaleY;
			
			// center image
			final double tx = (x + (d_width-imgW*scale)/2)/scale;
			final double ty = (y + (d_height-imgH*scale)/2)/scale;
			
			AffineTransform xform = new AffineTransform();
			xform.scale(scale, scale);
			xform.translate(tx, ty);
			((Graphics2D)g).drawImage(img, xform, this);
		}
		/**
		 * Returning false tells AWT no further updates are wanted for the drawn image.
		 */
		public boolean imageUpdate(Image img, int arg1, int arg2, int arg3, int arg4, int arg5) {
			// no-op
			return false;
		}
	}
	
	// icon button for icon-flow view
	private class TextureButton extends JButton implements ActionListener
	{
		/**
		 * A null entry stands for the no-texture button.
		 */
		private TextureInfo d_ti;
		
		public TextureButton(TextureInfo ti) {
			d_ti = ti;
			if (ti != null) setToolTipText(ti.getTexID());
			else setToolTipText(NO_TEXTURE_STR);
			
			// set icon/size
			setIcon(d_icon);
			// Padding on each side is the smaller of the border's left and bottom insets. Example:
			// left 14, bottom 5 gives m=5 and a 42x42 button for the 32x32 icon.
			Insets ins = getBorder().getBorderInsets(this);
			int w = ins.left, h = ins.bottom;
			int m = w < h ? w : h;
			setPreferredSize(new Dimension(
				d_icon.getIconWidth()+m*2,
				d_icon.getIconHeight()+m*2
			));
			
			addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			setChoice(d_ti);
		}
		
		public void paintComponent(Graphics g) {
			// The icon is shared, so its image must be set to this button's texture right before
			// the superclass paints it.
			if (d_ti != null) d_icon.setImage(getTexture(d_ti.getTexID()).getThumbnail());
			else d_icon.setImage(NO_TEX_IMG);
			super.paintComponent(g);
		}
	}
	
	// panel for tiled texture view
	private class TiledPanel extends guiPanel {
		/**
		 * Remembers the last texture drawn so the full image is fetched again only when the choice
		 * changes or no image was obtained. Keeping img also holds the image strongly while it is
		 * shown.
		 */
		private CachedTex last = null;
		private BufferedImage img = null;
		
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			final Graphics2D g2 = (Graphics2D)g;
			final Rectangle bounds = getBounds();
			if (d_choice != null) {
				final String texID = d_choice.getTexID();
				final CachedTex ctex = getTexture(texID);
				if (last != ctex || img == null) {
					last = ctex;
					img = ctex.getFull();
				}
				if (img == null) return;
				
				// repeat image until panel is covered
				final int imgW = img.getWidth(), imgH = img.getHeight();
				// Ceiling division so partial tiles cover the edges. Example: a 250-pixel-wide
				// panel with a 100-pixel image gives (250+99)/100 = 3 columns, the last one
				// clipped.
				final int nCols = (bounds.width + imgW - 1)/imgW;
				final int nRows = (bounds.height + imgH - 1)/imgH;
				for (int col = 0; col < nCols; ++col) {
					for (int row = 0; row < nRows; ++row) {
						g2.drawImage(img, null, col*imgW, row*imgH);
					}
				}
			} else {
				final FontMetrics fm = g2.getFontMetrics();
				final String msg = Intl.__("No Texture");
				final Rectangle2D msgBounds = fm.getStringBounds(msg, g2);
				// Centers the message horizontally and vertically using its measured string
				// bounds.
				final int x = bounds.width/2 - (int)(msgBounds.getWidth()/2.0);
				final int y = bounds.height/2 - (int)(msgBounds.getHeight()/2.0);
				g2.setColor(Color.BLACK);
				g2.drawString(msg, x, y);
			}
		}
	}
	
	// panel for single image view
	private class ImagePanel extends guiPanel {
		/**
		 * Same caching of the last texture and its image as in TiledPanel.
		 */
		private CachedTex last = null;
		private BufferedImage img = null;
		
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			final Graphics2D g2 = (Graphics2D)g;
			final Rectangle bounds = getBounds();
			if (d_choice != null) {
				final String texID = d_choice.getTexID();
				final CachedTex ctex = getTexture(texID);
				if (last != ctex || img == null) {
					last = ctex;
					img = ctex.getFull();
				}
				if (img == null) return;
				
				// shrink to fit (never enlarge) and center
				final int imgW = img.getWidth(), imgH = img.getHeight();
				// Each ratio is capped at 1, so small images keep their size. Example: a 400x150
				// image in a 200x300 panel gives min(0.5, 1) = 0.5, drawn 200x75 at tx 0, ty
				// 112.5.
				final double scale = Math.min(Math.min(1.0, (double)getWidth()/imgW),
					Math.min(1.0, (double)getHeight()/imgH));
				final double scaledW = scale*imgW;
				final double scaledH = scale*imgH;
				final double tx = Math.max(0.0, (getWidth() - scaledW)/2.0);
				final double ty = Math.max(0.0, (getHeight() - scaledH)/2.0);
				
				AffineTransform xform = new AffineTransform();
				// Translate comes before scale here, so tx and ty are plain panel pixels, unlike
				// in ThumbnailIcon.
				xform.translate(tx, ty);
				xform.scale(scale, scale);
				g2.drawImage(img, xform, this);
			} else {
				final FontMetrics fm = g2.getFontMetrics();
				final String msg = Intl.__("No Texture");
				final Rectangle2D msgBounds = fm.getStringBounds(msg, g2);
				final int x = bounds.width/2 - (int)(msgBounds.getWidth()/2.0);
				final int y = bounds.height/2 - (int)(msgBounds.getHeight()/2.0);
				g2.setColor(Color.BLACK);
				g2.drawString(msg, x, y);
			}
		}
	}
	
	// panel for icon-flow view
	private class FlowPanel extends guiPanel {
		private Vector<TextureInfo> d_texList = new Vector<TextureInfo>();
		public FlowPanel() { super(new FlowLayout(FlowLayout.LEFT)); }
		
		/**
		 * Keeps the caller's vector and replaces all buttons with one per entry, in list order.
		 */
		private void setupIcons(Vector<TextureInfo> texList) {
			d_texList = texList;
			removeAll();
			for (TextureInfo ti : d_texList) add(new TextureButton(ti));
		}		
		private void setSelectedTexture(TextureInfo selected) { setChoice(selected); }
	}
	
	// cell render for texture list view
	private class TextureListCellRenderer extends DefaultListCellRenderer {
		/**
		 * The bold font is set only for the no-texture row.
		 */
		private final Font d_plain = new Font("Sans Serif", Font.PLAIN, 11), d_bold =
			new Font("Sans Serif", Font.BOLD, 11);
		
		/**
		 * Values are texture id strings. A value that resolves to a cached texture gets its image
		 * and id. Anything else, including null or the no-texture label, falls through to the
		 * placeholder image and the bold NO_TEXTURE_STR text.
		 */
		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
			
			if (value != null) {
				String texID = (String)value;
				CachedTex ctex = getTexture(texID);
				if (ctex != null) {
					BufferedImage img = ctex.getThumbnail();
					d_icon.setImage(img);
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					setIcon(d_icon);
					setText(texID);
					return this;
				}
			}
			// no texture mapped
			d_icon.setImage(NO_TEX_IMG);
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			setIcon(d_icon);
			setFont(d_bold);
			setText(NO_TEXTURE_STR);
			return this;
		}
	}
	
	// texture list view
	private class ListPanel extends guiPanel {
		private Vector<TextureInfo> d_texList = new Vector<TextureInfo>();
		private JList d_selList = new JList();
		
		public ListPanel() { super(new GridBagLayout()); }
		
		/**
		 * A JList built from a fixed vector cannot take new rows, so every rebuild removes the old
		 * list and adds a new one built from the current entries.
		 */
		private void setupList(Vector<TextureInfo> texList) {
			d_texList = texList;
			
			// setup JList
			Vector<String> list = new Vector<String>();
			for (TextureInfo ti : d_texList){
				// The null entry is shown by a label string rather than an id; the renderer turns
				// it into the placeholder row.
				list.add(ti != null ? ti.getTexID() : Intl.__("no texture"));
			}
			remove(d_selList);		
			d_selList = new JList(list);		
			d_selList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			d_selList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					String selID = (String)d_selList.getSelectedValue();
					// Walks the entries in order: the leading null entry clears the choice, and
					// the first entry whose id matches the selected value sets the choice and
					// stops the loop.
					for (TextureInfo ti : d_texList) {
						if (ti == null) {
							setSelectedTexture(null);
						} else if (selID == ti.getTexID()) {
							setSelectedTexture(ti);
							break;
						}
					}
				}
			});
			final TextureListCellRenderer cellRenderer = new TextureListCellRenderer();
			d_selList.setCellRenderer(cellRenderer);
			
			GridBagUtil.add(this, d_selList, 0,0, 1,1, 0,0,0,0, GridBagConstraints.BOTH, 1.0, 1.0, GridBagConstraints.WEST);
			
			// Every rebuild clears the dialog's choice, which is why callers that add textures set
			// the choice again afterwards.
			setSelectedTexture(null);
		}
		
		private void setSelectedTexture(TextureInfo selected) { setChoice(selected); }
	}
	
	private class IconsPanel extends guiPanel {
		/**
		 * The ordered entries, null first; the list and flow panels are handed this same vector.
		 */
		private Vector<TextureInfo> d_textures = new Vector<TextureInfo>();
		
		private final guiRadioButton d_listBtn, d_iconsBtn;
		private final CardLayout d_cards;
		private final guiPanel d_cardPanel;
		private final ListPanel d_listPanel;
		private final FlowPanel d_flowPanel;
		
		public IconsPanel() {
			d_listPanel = new ListPanel();
			d_flowPanel = new FlowPanel();
			
			d_listBtn = new guiRadioButton(Intl.__("List"));
			d_iconsBtn = new guiRadioButton(Intl.__("Icons"));			
			// Grouping makes the two radio buttons mutually exclusive.
			new guiButtonGroup(new AbstractButton[]{d_listBtn, d_iconsBtn});
			final ActionListener reselectPanelLsn = new ActionListener() {
				public void actionPerformed(ActionEvent e) { updateSelectedPanel(); }
			};
			d_listBtn.addActionListener(reselectPanelLsn);
			d_iconsBtn.addActionListener(reselectPanelLsn);
			
			JScrollPane listView = new JScrollPane(d_listPanel);	
			JScrollPane iconView = new JScrollPane(d_flowPanel) {
				// Recomputes the flow panel's preferred size whenever the viewport is resized, so
				// FlowLayout wraps to the viewport width and the scroll pane knows the real
				// height.
				public void setBounds(int x, int y, int w, int h) {
					super.setBounds(x, y, w, h);
					
					// (re-)calculate preferred panel size
					final int nIcons = d_textures.size();
					final FlowLayout layout = (FlowLayout)d_flowPanel.getLayout();
					final int hgap = layout.getHgap();
					final int vgap = layout.getVgap();
					final int pw = w;
					
					int iconW = 0, iconH = 0;
					if (d_flowPanel.getComponentCount() != 0){
						
						// using first element, only need size
						final Dimension prefSize = d_flowPanel.getComponent(0).getPreferredSize();
						iconW = (int)prefSize.getWidth();
						iconH = (int)prefSize.getHeight();
					}
					
					// fit to width of viewport, at least one column
					int nCols = (pw - hgap)/(iconW + hgap);
					if (nCols < 1) nCols = 1;
					int nRows = nIcons/nCols;
					if (nRows*nCols != nIcons) ++nRows;
					
					// still too big?
					int ph = nRows*iconH + (nRows+1)*vgap;
					// When the rows exceed the visible height, a vertical scrollbar will take
					// width, so columns are recounted without it. In the example, with h=100 and a
					// 15-pixel bar, (200-15-5)/47 = 3 columns and 4 rows, giving a height of 188.
					if (ph > h){
						
						// recompute assuming a vertical scrollbar
						final int barW = getVerticalScrollBar().getPreferredSize().width;
						nCols = (w - barW - hgap)/(iconW + hgap);
						if (nCols < 1) nCols = 1;
						nRows = nIcons/nCols;
						if (nRows*nCols != nIcons) ++nRows;
						ph = nRows*iconH + (nRows+1)*vgap;
					}
					d_flowPanel.setPreferredSize(new Dimension(
						nCols*iconW + (nCols+1)*hgap, ph
					));
				}
			};
			// With no horizontal scrolling the icons wrap into rows instead.
			iconView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			
			d_cards = new CardLayout(0,0);
			d_cardPanel = new guiPanel(d_cards);
			
			// init content list
			d_cardPanel.add(listView, LIST_OPTION);
			d_cardPanel.add(iconView, ICONS_OPTION);
			d_cards.addLayoutComponent(listView, LIST_OPTION);
			d_cards.addLayoutComponent(iconView, ICONS_OPTION);
			
			// frame content
			setLayout(new GridBagLayout());
			GridBagUtil.add(this, d_listBtn, 0,0, 1,1, 6,6,0,0, GridBagConstraints.NONE, 0,0);
			GridBagUtil.add(this, d_iconsBtn, 1,0, 1,1, 6,6,0,6, GridBagConstraints.NONE, 0,0);
			GridBagUtil.add(this, d_cardPanel, 0,1, 2,1, 12,6,6,6, GridBagConstraints.BOTH, 1.0, 1.0);
			// Restores the saved view; updateSelectedPanel builds that view and writes the
			// preference back.
			if (PyroPrefs.getString(TEXTURE_DLG_VIEW).equals(LIST_OPTION)) d_listBtn.setSelected(true);
			else d_iconsBtn.setSelected(true);
			updateSelectedPanel();
		}
		
		private void updateSelectedPanel() {
			if (d_listBtn.isSelected()) showAsList();
			else showAsIcons();
		}
		
		/**
		 * Only the visible view is rebuilt; the hidden one is rebuilt by showAsList or showAsIcons
		 * when it is brought up.
		 */
		public void addTexture(TextureInfo texInfo) {
			d_textures.add(texInfo);
			if (d_listBtn.isSelected()) d_listPanel.setupList(d_textures);
			else d_flowPanel.setupIcons(d_textures);
		}
		
		/**
		 * Removes the entry from the views, the cache and the database, then clears the choice,
		 * since the removed texture was the one chosen.
		 */
		public void removeTex(TextureInfo texInfo) {
			d_textures.remove(texInfo);
			removeTexture(texInfo.getTexID());
			if (d_listBtn.isSelected()) d_listPanel.setupList(d_textures);
			else d_flowPanel.setupIcons(d_textures);
			setChoice(null);
			repaint();
		}
		
		public void showAsList() {
			// Rebuilt on every switch because entries may have changed while this card was hidden;
			// the mode is saved as the preference.
			d_listPanel.setupList(d_textures);
			d_cards.show(d_cardPanel, LIST_OPTION);
			PyroPrefs.set(TEXTURE_DLG_VIEW, LIST_OPTION);
		}
		
		public void showAsIcons() {
			d_flowPanel.setupIcons(d_textures);
			d_cards.show(d_cardPanel, ICONS_OPTION);
			PyroPrefs.set(TEXTURE_DLG_VIEW, ICONS_OPTION);
		}
	}
	
	// texture actions
	private class RemoveAction extends guiAction {
		public RemoveAction(){ super(Intl.__("Remove")+"..."); }		
		public void actionPerformed(ActionEvent e){
			// Nothing happens without a choice; removal is permanent and runs only after a Yes
			// answer.
			if (d_choice != null){
				final String texID = d_choice.getTexID();
								
				// confirm remove request
				final int confirm = JOptionPane.showConfirmDialog(null,
					Intl.__("Permanently remove")+" "+texID+"?",
					Intl.__("Remove Texture"),
					JOptionPane.YES_NO_OPTION
				);
				
				if (confirm == JOptionPane.YES_OPTION){
					d_iconsPanel.removeTex(d_choice);
				}
			}
		}
	}
	
	private class ImportAction extends guiAction {
		public ImportAction(){ super(Intl.__("Import")+"..."); }
		
		public void actionPerformed(ActionEvent e){
			
			// get a file chooser
			final guiFileChooser chooser =
				EltaBex.getFilenames().getFileChooser(new String[] {
					"bmp", Intl.__("Windows Bitmap"),
					"gif", "Graphics Interchange Format",
					"jpg", Intl.__("JPEG File Interchange Format"),
					"jpeg", Intl.__("JPEG File Interchange Format"),
					"png", "Portable Network Graphics"
				});
			chooser.setMultiSelectionEnabled(true);
			
			// bring up file dialog
			if (chooser.showOpenDialog(TextureDlg.this) == JFileChooser.APPROVE_OPTION) {				
				TextureInfo texInfo = null;
				
				final File[] files = chooser.getSelectedFiles();
				try {
					// import each file
					for (int index = 0; index < files.length; ++index) {
						
						// db already has this texture?
						if (d_texDB.contains(files[index])){
							JOptionPane.showMessageDialog(
								TextureDlg.this,
								Intl.__("Ignoring existing texture")+": \""+files[index].getName()+"\"",
								Intl.__("Duplicate Texture"),
								JOptionPane.WARNING_MESSAGE
							);
						} else {
							// Each imported texture is added to the views at once, so it can be
							// selected even if a later file fails.
							final TextureInfo lastInfo = d_texDB.addToDB(files[index]);
							d_iconsPanel.addTexture(lastInfo);
							
							// if first, store as likely choice
							if (texInfo == null) texInfo = lastInfo;
						}
					}
					
				} catch(Exception ex){
					// Any exception stops the remaining files; textures imported before it stay,
					// and the first one is still chosen below.
					ex.printStackTrace();
					JOptionPane.showMessageDialog(
						TextureDlg.this,
						ex.getMessage(),
						Intl.__("Error importing texture"),
						JOptionPane.ERROR_MESSAGE
					);
				}

				// choose first imported texture by default
				if (texInfo != null) {
					// Set once after the loop because each addTexture rebuilds the views, which in
					// list mode resets the choice.
					d_choice = texInfo;
					updateView();
				}
			}
		}
	}
	
	// dimension settings panel
	private class DimPanel extends guiPanel implements ActionListener {
		private final Unit d_uLen;
		private final guiDoubleField d_wid = new guiDoubleField(), d_ht = new guiDoubleField();
		private final guiLabel d_title, d_uLabWid, d_uLabHt;
		
		/**
		 * Identifies the texture whose defaults Save Defaults writes; null while no texture is
		 * shown.
		 */
		private String d_curTexName = null;
		
		public DimPanel(Unit uLen){
			d_uLen = uLen;
			
			// keep text fields from shrinking
			d_wid.setMinimumSize(d_wid.getPreferredSize());
			d_ht.setMinimumSize(d_ht.getPreferredSize());
			
			d_uLabWid = new guiLabel();
			d_uLabHt = new guiLabel();
			
			d_title = new guiLabel();
			d_title.setFont(new Font("Sans Serif", Font.BOLD, 11));
			
			// set default settings button
			final JButton setBtn = new JButton(Intl.__("Save Defaults")+"...");
			setBtn.addActionListener(this);
			
			final guiLabel namLab = new guiLabel(Intl.__("Name")+":");
			final guiLabel widLab = new guiLabel(Intl.__("Width")+":");
			final guiLabel htLab = new guiLabel(Intl.__("Height")+":");    
				
			setLayout(new GridBagLayout());
			GridBagUtil.add(this, namLab, 0,0, 1,1, 12,12,12,12, GridBagConstraints.NONE, 0,0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_title, 1,0, 2,1, 12,0,12,12, GridBagConstraints.HORIZONTAL, 0,0, GridBagConstraints.WEST);
			
			GridBagUtil.add(this, widLab, 0,1, 1,1, 0,12,6,12, GridBagConstraints.NONE, 0,0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_wid, 1,1, 1,1, 0,0,6,6, GridBagConstraints.NONE, 0,0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_uLabWid, 2,1, 1,1, 0,0,6,0, GridBagConstraints.NONE, 0,0, GridBagConstraints.WEST);
			
			GridBagUtil.add(this, htLab, 0,2, 1,1, 0,12,12,12, GridBagConstraints.NONE, 0,0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_ht, 1,2, 1,1, 0,0,12,6, GridBagConstraints.NONE, 0,0, GridBagConstraints.WEST);
			GridBagUtil.add(this, d_uLabHt, 2,2, 1,1, 0,0,12,0, GridBagConstraints.NONE, 0,0, GridBagConstraints.WEST);
			
			final Component glue = Box.createGlue();
			GridBagUtil.add(this, glue, 0,3, 3,1, 0,0,0,0, GridBagConstraints.BOTH, 1.0, 1.0);
			
			GridBagUtil.add(this, setBtn, 0,4, 3,1, 12,12,12,12, GridBagConstraints.NONE, 0,0, GridBagConstraints.CENTER);
		}
		
		public void initBoring() {
			// Disables the panel and shows zeros when no texture is chosen.
			setEnabled(false);
			d_curTexName = null;
			
			d_title.setText(Intl.__("no texture"));
			d_wid.setValue(0.0);
			d_ht.setValue(0.0);
			d_uLabWid.setText(d_uLen.toString());
			d_uLabHt.setText(d_uLen.toString());
		}
		
		public void init(TextureInfo ti){
			setEnabled(true);
			
			final String texName = ti.getTexID();
			d_curTexName = texName;
			d_title.setText(texName);
			
			final UnitDouble uWid = ti.getWidth(), uHt = ti.getHeight();
			// The entry's width and height are shown as read in the dialog's length unit through
			// getValue.
			d_wid.setValue(uWid.getValue(d_uLen));
			d_ht.setValue(uHt.getValue(d_uLen));
			
			d_uLabWid.setText(d_uLen.toString());
			d_uLabHt.setText(d_uLen.toString());
		}
		
		/**
		 * Field values are taken as being in the dialog's length unit.
		 */
		public UnitDouble getUDWid() { return new UnitDouble(d_wid.getValue(), d_uLen); }
		public UnitDouble getUDHt(){ return new UnitDouble(d_ht.getValue(), d_uLen); }
		
		public void actionPerformed(ActionEvent e) {
			// perform set action on default button
			final String prompt = Intl.__("Use current settings as default\nfor this texture?");
			final String title = Intl.__("Set Defaults");
			final int confirm = JOptionPane.showConfirmDialog(TextureDlg.this, prompt, title, JOptionPane.YES_NO_OPTION);
			
			// Runs the whole dialog's validation before writing, so the chosen texture must still
			// be valid. New defaults start from the stored default info, and only width and height
			// are replaced with the field values before the manager stores them.
			if (confirm == JOptionPane.YES_OPTION && validateData(true, true)){
				final TextureInfo ti = d_texDB.getDatabase().getDefaultInfo(d_curTexName);
				final TextureInfo uti = new TextureInfo(ti);
				uti.setWidth(getUDWid());
				uti.setHeight(getUDHt());
				
				d_texDB.setDefaultInfo(d_curTexName, uti);
			}
		}
	}
}
