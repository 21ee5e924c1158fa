/*
 * Combo box of surfaces from a SurfaceManager whose rows use a custom renderer. Predefined
 * surfaces appear in plain type and other surfaces in bold. Each row gets the tree-view icon
 * registered for that surface, when one exists. Rows are greyed out whenever the combo box itself
 * is disabled.
 */
package eltabex.gui.comboboxes;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import eltabex.EltaBex;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.treeview.TVEntryPoint;
import eltabex.treeview.TVEntryPoints;

public class SurfaceComboBox extends PyroComboBox<Surface>
{
	public SurfaceComboBox(SurfaceManager mgr, Surface mat)
	{
		super(mgr, mat, Surface.class);
	}
	


	// -------------------------------------------------------------------------
	// novel methods
	// -------------------------------------------------------------------------

	protected ListCellRenderer createRenderer()
	{
		// Replaces the base renderer, so every row and the closed box are drawn by
		// MaterialCellRenderer.
		return new MaterialCellRenderer();
	}
	
	
	
	// -------------------------------------------------------------------------
	// privates
	// -------------------------------------------------------------------------
	
	private class MaterialCellRenderer extends PyroComboBox<Surface>.UniqueObjCBRenderer
	{
		/**
		 * Created once per renderer and reused for every row instead of being built on each paint.
		 */
		private Font d_predefFont = new Font("Sans Serif", Font.PLAIN, 11);
		private Font d_normalFont = new Font("Sans Serif", Font.BOLD,  11);
		
		public Component getListCellRendererComponent
		(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// The base renderer sets text and selection colours first; this method only changes
			// font, icon and enabled state on the same component.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			Surface surf = (Surface) value;
			
			if (surf == null)
			{
				// A null value, such as an empty selection, keeps the base rendering with no font
				// or icon change.
				return this;
			}
			
			if (surf.isPredefined())
			{
				setFont(d_predefFont);
			}
			else
			{
				setFont(d_normalFont);
			}
			
			TVEntryPoint ep = TVEntryPoints.ep(surf);
			if (ep != null)
			{
				setIcon(ep.getIcon(EltaBex.getApp().getMediator(), surf));
			}
			
			// Rows follow the combo box's enabled state, not the list's.
			setEnabled(SurfaceComboBox.this.isEnabled());
			
			return this;
		}

	}
}
