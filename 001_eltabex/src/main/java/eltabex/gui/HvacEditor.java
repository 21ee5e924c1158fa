package eltabex.gui;

import java.awt.CardLayout;
import java.awt.GridBagLayout;

import eltabex.domain.hvac.HvacComponent;
import eltabex.domain.hvac.HvacDuct;
import eltabex.domain.hvac.HvacFan;
import eltabex.domain.hvac.HvacNode;

import melvotra.gui.GridBagUtil;
import melvotra.gui.IEditor;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

/**
 * HvacEditor is responsible for displaying and editing all HvacComponents
 * 
 */
public class HvacEditor extends guiPanel implements IEditor<HvacComponent> {

	/**
	 * One editor per HvacComponent subtype; each is shown as a card of this panel and init chooses
	 * which one is active.
	 */
	private IEditor<HvacComponent> d_ductEditor = new DuctEditor();
	private IEditor<HvacComponent> d_fanEditor = new FanEditor();
	private IEditor<HvacComponent> d_nodeEditor = new NodeEditor();

	/**
	 * Starts on the duct editor so preview and commit have a target before init has been given a
	 * component.
	 */
	private IEditor<HvacComponent> d_currentEditor = d_ductEditor;

	/**
	 * Create a new HvacEditor.
	 */
	public HvacEditor() {
		// The card names used here must match the strings passed to show in init.
		setLayout(new CardLayout());
		add(d_ductEditor.getEditorPanel(),"DUCT");
		add(d_fanEditor.getEditorPanel(),"FAN");
		add(d_nodeEditor.getEditorPanel(),"NODE");
		((CardLayout)getLayout()).next(this);
	}
	/**
	 * Initialize the GUI controls in this dialog with values from the specified
	 * HvacComponent.
	 * 
	 * @param h The Hvac (null to set the dialog box to its initial/empty state).
	 */
	public void init(HvacComponent h) {
		// A null component disables the panel and keeps the previous editor and card unchanged.
		setEnabled(h != null);
		if (h == null) return;
		// Reset so that a subtype not matched below leaves no editor selected; init on it then
		// throws at the delegate call.
		d_currentEditor = null;
		if (h instanceof HvacDuct) {
			d_currentEditor = d_ductEditor;
			((CardLayout)getLayout()).show(this,"DUCT");
		}
		else if (h instanceof HvacFan) {
			d_currentEditor = d_fanEditor;
			((CardLayout)getLayout()).show(this,"FAN");
		} 
		else if (h instanceof HvacNode) {
			d_currentEditor = d_nodeEditor;
			((CardLayout)getLayout()).show(this,"NODE");
		}
		// Delegating after the card switch keeps the visible card and the active editor in step.
		d_currentEditor.init(h);
		// Freshly loaded values count as unmodified.
		setModified(false);
	}

	/**
	 * Return a new or duplicate HvacComponent with the values currently in the GUI
	 * controls. Doesn't actually apply the changes to the passed-in HvacComponent.
	 * 
	 * @param input The HvacComponent to get default values from; must not be null.
	 * @return The new or duplicate HvacComponent
	 */
	@Override
    public HvacComponent preview(HvacComponent input) {
		// Goes to whichever editor the last non-null init selected.
		return d_currentEditor.preview(input);
	}

	/**
	 * Get a new or duplicate HvacComponent and apply its values.
	 * 
	 * @param h The HvacComponent object whose values should overwrite those in the
	 *          GUI controls; must not be null.
	 * @return The new or duplicate HvacComponent
	 */
	@Override
    public HvacComponent commit(HvacComponent h) {
		// Cleared before delegating, so the panel reads as unmodified even if the delegate throws.
		setModified(false);
		return d_currentEditor.commit(h);
	}

	/**
	 * @return This panel
	 */
	public guiPanel getEditorPanel() {
		return this;
	}
	/**
	 * The fan, node and duct editors only show a label; preview and commit return their input
	 * unchanged.
	 */
	private static class FanEditor extends guiPanel implements IEditor<HvacComponent> {
		public FanEditor() {
			super();
			setLayout(new GridBagLayout());
			GridBagUtil.add(this,new guiLabel("FAN!"),0,0,1,1,0,0,0,0);
		}
		@Override
        public void init(HvacComponent input) {
			
		}
		@Override
        public HvacComponent preview(HvacComponent input) {
			return input;
		}
		@Override
        public HvacComponent commit(HvacComponent input) {
			return input;
		}
		@Override
        public guiPanel getEditorPanel() {
			return this;
		}
		
	}
	private static class NodeEditor extends guiPanel implements IEditor<HvacComponent> {
		public NodeEditor() {
			super();
			setLayout(new GridBagLayout());
			GridBagUtil.add(this,new guiLabel("NODE!"),0,0,1,1,0,0,0,0);
		}
		@Override
        public void init(HvacComponent input) {
			
		}
		@Override
        public HvacComponent preview(HvacComponent input) {
			return input;
		}
		@Override
        public HvacComponent commit(HvacComponent input) {
			return input;
		}
		@Override
        public guiPanel getEditorPanel() {
			return this;
		}
		
	}
	private static class DuctEditor extends guiPanel implements IEditor<HvacComponent> {
		public DuctEditor() {
			super();
			setLayout(new GridBagLayout());
			GridBagUtil.add(this,new guiLabel("DUCT!"),0,0,1,1,0,0,0,0);
		}
		@Override
        public void init(HvacComponent input) {
			
		}
		@Override
        public HvacComponent preview(HvacComponent input) {
			return input;
		}
		@Override
        public HvacComponent commit(HvacComponent input) {
			return input;
		}
		@Override
        public guiPanel getEditorPanel() {
			return this;
		}
		
	}
}
