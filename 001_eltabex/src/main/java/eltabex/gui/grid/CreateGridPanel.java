package eltabex.gui.grid;

import java.awt.CardLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import eltabex.Intl;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiSeparator;

/**
 * Panel that lets the user pick one of several grid input panels from a combo box and shows the
 * matching card below it.
 */
public class CreateGridPanel extends guiPanel
{
	private guiComboBox d_methodBox;
	private guiPanel d_cardPanel;
	private CardLayout d_cardLayout;
	private String[] d_methodNames;
	private guiPanel[] d_inputPanels;
	protected guiComboBox<String> d_methodSelector;
	protected int d_methodType;
	
	/** Index selected in the combo box when the panels are set up */
	private static int s_activePanel = 0;
	
	public CreateGridPanel()
	{
		super(new GridBagLayout());
	}
	
	/**
	 * The names index matches the cards index and also serves as the CardLayout key, so names must
	 * be at least as long as cards and hold no duplicates.
	 */
	protected void setPanels(guiPanel[] cards, guiPanel common, String[] names)
	{
		d_methodNames = names;
		d_methodBox = new guiComboBox(d_methodNames);
		
		d_cardLayout = new CardLayout();
		d_cardPanel = new guiPanel(d_cardLayout);

		// setup the box listener
		d_methodBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) 
			{
				int selectedIx = d_methodBox.getSelectedIndex();
				// Showing by name depends on each card having been added under the same string at
				// that index.
				d_cardLayout.show(d_cardPanel, d_methodNames[selectedIx]);
			}
		});
		
		// add the common stuff
		if (common != null)
			GridBagUtil.add(this, common, 0, 0, 2, 1, 0, 0, 0, 0);
		
		// add the box
		if (cards.length > 1)
		{
			GridBagUtil.add(this,new guiLabel(Intl.__("Division Method")+":"), 0,1,1,1,0,0,12,12,0,0.0,0.0,17);
			GridBagUtil.add(this,d_methodBox,1,1,1,1,0,0,11,0,0,0.0,0.0,17);
			GridBagUtil.add(this,new guiSeparator(),0,2,3,1,0,0,12,0,2,1.0,0.0,17);
		}
		
		// add the cards
		for (int i = 0; i < cards.length; i++)
		{
			d_cardPanel.add(cards[i],d_methodNames[i]);
			// Hidden cards are excluded from validation, so only the shown method's input is
			// checked.
			cards[i].setValidateInvisible(false);
		}
		
		// add the card panel
		GridBagUtil.add(this,d_cardPanel,0,3,3,1,0,0,0,0,1,
			1.0,1.0,17);
		
		// select the initial input panel
		d_methodBox.setSelectedIndex(s_activePanel);
	}
	
	/** Get the selected method index */
	public int getSelection()
	{
		return d_methodBox.getSelectedIndex();
	}
	
	/** Set the selected method index */
	public void setSelection(int sel)
	{
		d_methodBox.setSelectedIndex(sel);
	}
}
