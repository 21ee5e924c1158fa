/*
 * Extends a Swing panel so that edit events from text fields, buttons, combo boxes and nested
 * guiPanels anywhere beneath it are routed into its Comm object. Modified flags and data
 * validation can be queried or reset across the whole component tree at once. Children are hooked
 * up as they are added through addImpl, and plain sub-containers get a container listener so that
 * later additions and removals are hooked and unhooked too. The wait-cursor methods do nothing
 * until addNotify finds a root-pane ancestor.
 */
package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Observer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * A panel that automatically registers to events from common
 * widgets. Actually it uses the Comm cass to connect these events
 * to thsi panel. This allows a person watching for changes to this
 * panel to simply use java.util.Observer and not think about it
 *
 *
 */
public class guiPanel extends JPanel implements Modifiable, Validateable, ContainerListener {
	private boolean d_validateInvisible = true;
	private boolean d_validateDisabled = false;
	protected final Comm d_comm = new Comm();
	private WaitCursorMgr d_waitCursorMgr;

	public guiPanel() {
		this(new BorderLayout());
	}

	public guiPanel(LayoutManager mgr) {
		super(mgr);
	}

	public void addNotify() {
		super.addNotify();
		// Runs when the panel gains a native peer; a new WaitCursorMgr is made for the nearest
		// RootPaneContainer ancestor, such as a JFrame or JDialog, and if there is none the field
		// keeps its previous value.
		Container c = SwingUtilities.getAncestorOfClass(RootPaneContainer.class, this);
		if(c != null) {
			d_waitCursorMgr = new WaitCursorMgr(c);
		}
	}

	public Comm getComm() {
		return d_comm;
	}

	public WaitCursorMgr getWaitCursorMgr() {
		return d_waitCursorMgr;
	}

	public void beginWaitCursor() {
		if(d_waitCursorMgr != null) {
			d_waitCursorMgr.beginWaitCursor();
		}
	}

	public void beginWaitCursor(boolean block) {
		if(d_waitCursorMgr != null) {
			d_waitCursorMgr.beginWaitCursor(block);
		}
	}

	public void beginWaitCursor(int blockTime) {
		if(d_waitCursorMgr != null) {
			d_waitCursorMgr.beginWaitCursor(blockTime);
		}
	}

	public void endWaitCursor() {
		if(d_waitCursorMgr != null) {
			d_waitCursorMgr.endWaitCursor();
		}
	}

	public boolean isModified() {
		return isModified(this);
	}

	/**
	 * A depth-first search that stops at the first modified component; a component that is both
	 * Modifiable and a Container is asked and also searched.
	 */
	private static boolean isModified(Container cont) {
		int num = cont.getComponentCount();
		for(int i = 0; i < num; ++i) {
			Component c = cont.getComponent(i);
			if(c instanceof Modifiable && ((Modifiable)c).isModified()) return true;
			if(c instanceof Container && isModified((Container)c)) return true;
		}
		return false;
	}

	public boolean getValidateInvisible() {
		return d_validateInvisible;
	}

	public void setValidateInvisible(boolean validateInvisible) {
		d_validateInvisible = validateInvisible;
	}

	public boolean getValidateDisabled() {
		return d_validateDisabled;
	}

	public void setValidateDisabled(boolean validateDisabled) {
		d_validateDisabled = validateDisabled;
	}

	protected boolean shouldValidate() {
		// With the defaults (validate invisible panels, skip disabled ones), a disabled panel is
		// reported valid without its children being checked.
		return (isVisible() || getValidateInvisible())&& (isEnabled()|| getValidateDisabled());
	}

	public final boolean validateData() throws Exception {
		throw new Exception("Fail. Epic Fail.");
	}

	public boolean validateData(boolean quietly, boolean force) {
		if(shouldValidate()) return validateData(this, quietly, force);
		return true;
	}

	/**
	 * Validateable children decide for themselves, including nested guiPanels with their own
	 * shouldValidate; only other containers are descended into here. The first failure ends the
	 * walk and returns false.
	 */
	private static boolean validateData(Container cont, boolean quietly, boolean force) {
		int num = cont.getComponentCount();
		for(int i = 0; i < num; ++i) {
			Component c = cont.getComponent(i);
			if(c instanceof Validateable) {
				if(!((Validateable)c).validateData(quietly, force)) {
					return false;
				}
			}else if(c instanceof Container) {
				if(!validateData((Container)c, quietly, force)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void setModified(boolean modified) {
		setModified(this, modified);
		// d_comm is touched only after every child flag has been set.
		d_comm.touch(this);
	}

	private static void setModified(Container cont, boolean modified) {
		int num = cont.getComponentCount();
		for(int i = 0; i < num; ++i) {
			Component c = cont.getComponent(i);
			// Modifiable children reset themselves, so their subtrees are not walked here.
			if(c instanceof Modifiable) {
				((Modifiable)c).setModified(modified);
			}else if(c instanceof Container) {
				setModified((Container)c, modified);
			}
		}
	}

	protected void addImpl(Component colonel, Object constraints, int index) {
		// Every add() overload ends in addImpl, so registering here covers every way a child is
		// added.
		super.addImpl(colonel, constraints, index);
		register(colonel);
	}

	protected void register(Component c) {
		assert(c != this);
		// The order of checks matters: guiPanel and these Swing widgets are Containers too, so
		// testing Container first would descend into them instead of hooking their events. A
		// nested guiPanel is linked as an observer rather than walked, since it registers its own
		// children.
		if(c instanceof JTextField) {
			((JTextField)c).getDocument().addDocumentListener(d_comm);
		}else  if(c instanceof AbstractButton) {
			((AbstractButton)c).addActionListener(d_comm);
		}else  if(c instanceof JComboBox) {
			((JComboBox)c).addActionListener(d_comm);
		}else if(c instanceof guiPanel) {
			((guiPanel)c).addObserver(d_comm);
		}else  if(c instanceof Container) {
			((Container)c).addContainerListener(this);
			// Existing children of a plain container are hooked now, and its container listener
			// catches any added later.
			Component[] ca = ((Container)c).getComponents();
			for(int i = 0; i < ca.length; ++i) {
				register(ca[i]);
			}
		}
	}

	protected void unregister(Component c) {
		assert(c != this);
		if(c instanceof JTextField) {
			((JTextField)c).getDocument().removeDocumentListener(d_comm);
		}else  if(c instanceof AbstractButton) {
			((AbstractButton)c).removeActionListener(d_comm);
		}else  if(c instanceof JComboBox) {
			((JComboBox)c).removeActionListener(d_comm);
		}else if(c instanceof guiPanel) {
			((guiPanel)c).removeObserver(d_comm);
		}else  if(c instanceof Container) {
			((Container)c).removeContainerListener(this);
			// Mirrors register with the same order of cases, so a removed subtree is unhooked the
			// way it was hooked.
			Component[] ca = ((Container)c).getComponents();
			for(int i = 0; i < ca.length; ++i) {
				unregister(ca[i]);
			}
		}
	}

	public void addObserver(Observer observer) {
		d_comm.addObserver(observer);
	}

	public void removeObserver(Observer observer) {
		d_comm.deleteObserver(observer);
	}

	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		Utils.setEnabled(getComponents(), enable);
		if(enable) Utils.relink(this);
	}

	@Override
	public void componentAdded(ContainerEvent e) {
		register(e.getChild());
	}

	@Override
	public void componentRemoved(ContainerEvent e) {
		unregister(e.getChild());
	}
}
