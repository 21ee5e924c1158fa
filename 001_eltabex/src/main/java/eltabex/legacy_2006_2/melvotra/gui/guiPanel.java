/*
 * Tracks whether any editor inside this Swing panel has changed, validates them all, and sends
 * their change events to one shared listener object, d_comm. Each component added through addImpl
 * is registered by type. Text field documents, buttons and combo boxes get d_comm as a listener,
 * and nested guiPanels get it as an observer. Other containers get this panel as a
 * ContainerListener and have their existing children registered in turn. isModified, setModified
 * and validateData walk the component tree through static recursive helpers. validateData is
 * skipped when shouldValidate, driven by the two flags, says this panel should not be checked.
 */
package eltabex.legacy_2006_2.melvotra.gui;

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

/**
 * A panel that tracks data modifications within its subcomponents, and can validate its data.
 */
public class guiPanel extends JPanel implements Modifiable, Validateable, ContainerListener {
	//
	// Data
	//

	private boolean d_validateInvisible=true; // By default, validate invisible components
	private boolean d_validateDisabled=false; // By default, do not validate disabled components

	/**
	 * Change events from every registered descendant go here. The same instance is attached in
	 * register and detached in unregister, so each removal matches its addition.
	 */
	protected final Comm d_comm=new Comm();
	
	//
	// Construction
	//

	public guiPanel() {
		this(new BorderLayout());
	}
	
	public guiPanel(LayoutManager layout) {
		super(layout);
	}
	
	//
	// Logic
	//

	/**
	 * @see Modifiable#isModified()
	 */
	public boolean isModified() {
		return isModified(this);
	}
	
	/**
	 * Depth-first search that stops at the first modified descendant; an empty container yields
	 * false.
	 */
	private static boolean isModified(Container container) {
		int count=container.getComponentCount();
		for (int i=0; i<count; i++) {
			Component child=container.getComponent(i);
			
			// A modifiable child reports its own state
			if (child instanceof Modifiable)
				if (((Modifiable)child).isModified())
					return true;
			
			// A container child is checked through its own children
			if ((child instanceof Container)
			 && (isModified((Container)child)))
				return true;
		}
		
		// No child is modified
		return false;
	}

	public boolean getValidateInvisible() {
		return d_validateInvisible;
	}
	
	public void setValidateInvisible(boolean validateInvisible) {
		d_validateInvisible=validateInvisible;
	}

	public boolean getValidateDisabled() {
		return d_validateDisabled;
	}
	
	public void setValidateDisabled(boolean validateDisabled) {
		d_validateDisabled=validateDisabled;
	}
	
	/**
	 * Examples with the default flags: a hidden, enabled panel gives
	 * (false||true)&&(true||false)=true, so it is validated, while a visible, disabled panel gives
	 * true&&(false||false)=false.
	 */
	protected boolean shouldValidate() {
		return (isVisible() || getValidateInvisible())
		    && (isEnabled() || getValidateDisabled());
	}
	
	/**
	 * @see Validateable#validateData()
	 */
	public boolean validateData() {
		// A skipped panel reports success, so a hidden or disabled nested panel never fails the
		// enclosing panel's validation.
		if (shouldValidate()) {
			return validateData(this);
		} else {
			return true;
		}
	}
	
	private static boolean validateData(Container container) {
		int count=container.getComponentCount();
		for (int i=0; i<count; i++) {
			Component child=container.getComponent(i);
			
			// A Validateable child answers for its own subtree; only plain containers are
			// descended into here, and the first failure ends the walk.
			if (child instanceof Validateable) {
				if (! ((Validateable)child).validateData()) {
					return false;
				}
			} else if (child instanceof Container) {
				if (! validateData((Container)child)) {
					return false;
				}
			}
			
		}
		
		return true;
	}
	
	
	public void setModified(boolean modified) {
		setModified(this,modified);
	}
	
	/**
	 * As with validation, a Modifiable child handles its own subtree and only plain containers are
	 * recursed into.
	 */
	private static void setModified(Container container, boolean modified) {
		int count=container.getComponentCount();
		for (int i=0; i<count; i++) {
			Component child=container.getComponent(i);
		
			if (child instanceof Modifiable) {
				((Modifiable)child).setModified(modified);
			} else if (child instanceof Container) {
				setModified((Container)child,modified);
			}
		}
	}
	
	
	//
	// Overrides
	//
	
	protected void addImpl(Component comp, Object constraints, int index) {
		// Registration runs only after the superclass has actually added the component, so a
		// rejected add leaves no listeners behind.
		super.addImpl(comp,constraints,index);
		register(comp);
	}
	
	//
	// Plumbing
	//

	protected void register(Component component) {
		assert component!=this;
		
		// Branch order matters: guiPanel and JComboBox are also Containers, so they must be
		// matched before the generic Container branch, or they would be walked instead of listened
		// to.
		if (component instanceof JTextField) {
			((JTextField)component).getDocument().addDocumentListener(d_comm);
		} else if (component instanceof AbstractButton) {
			((AbstractButton)component).addActionListener(d_comm);
		} else if (component instanceof JComboBox) {
			((JComboBox)component).addActionListener(d_comm);
		} else if (component instanceof guiPanel) {
			((guiPanel)component).addObserver(d_comm);
		} else if (component instanceof Container) {
			((Container)component).addContainerListener(this);
			
			// Recurse on existing children
			Component[] children=((Container)component).getComponents();
			// The container listener only reports later additions, so children already present
			// must be registered here.
			for (int i=0; i<children.length; i++)
				register(children[i]);
		}

	}
		
	/**
	 * Must mirror register branch by branch, so that every listener added there is removed here.
	 */
	protected void unregister(Component component) {
		assert component!=this;
		
		if (component instanceof JTextField) {
			((JTextField)component).getDocument().removeDocumentListener(d_comm);
		} else if (component instanceof AbstractButton) {
			((AbstractButton)component).removeActionListener(d_comm);
		} else if (component instanceof JComboBox) {
			((JComboBox)component).removeActionListener(d_comm);
		} else if (component instanceof guiPanel) {
			((guiPanel)component).removeObserver(d_comm);
		} else if (component instanceof Container) {
			((Container)component).removeContainerListener(this);

			// Recurse on existing children
			Component[] children=((Container)component).getComponents();
			for (int i=0; i<children.length; i++)
				unregister(children[i]);
		}
		
	}
	
	public void addObserver(Observer observer) {
		d_comm.addObserver(observer);
	}
	
	public void removeObserver(Observer observer) {
		d_comm.deleteObserver(observer);
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// Passing null as the exclusion means every direct child is toggled, since no child equals
		// null.
		setEnabledAll(enabled,null);
	}

	/**
	 * Sets the enabled state of all direct child components except the excluded one
	 */
	public void setEnabledAll(boolean enabled, Component exclude) {
		// Only direct children are changed; deeper components follow only if a child's own
		// setEnabled passes the state down.
		int count=getComponentCount();
		for (int i=0; i<count; i++) {
			Component child=getComponent(i);
			if (child!=exclude)
				child.setEnabled(enabled);
		}
	}

	/**
	 * @see java.awt.event.ContainerListener#componentAdded(java.awt.event.ContainerEvent)
	 */
	public void componentAdded(ContainerEvent e) {
		// Fires for plain containers this panel registered, so components added to them later are
		// hooked up too.
		register(e.getChild());
	}

	/**
	 * @see java.awt.event.ContainerListener#componentRemoved(java.awt.event.ContainerEvent)
	 */
	public void componentRemoved(ContainerEvent e) {
		unregister(e.getChild());
	}
}
