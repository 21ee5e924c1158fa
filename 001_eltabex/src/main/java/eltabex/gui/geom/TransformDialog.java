/*
 * A base dialog for transforming a collection of geometry objects. It offers a Move/Copy mode
 * panel, a button that sets the base to the objects' center, and an optional Preview button.
 * Subclasses supply setBase, isIdentityTransform and taskTransform; with the defaults here no task
 * ever runs. Preview executes the task through the mediator's task manager and records that it
 * did; any later change in the dialog pane marks it stale and re-enables Preview. On close, a
 * result of 1 applies the transform if it is still stale, and any other result undoes a previewed
 * one.
 */
package eltabex.gui.geom;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IGeomSrc;
import eltabex.util.GeomUtil;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiDialog;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.units.UnitPoint3D;
import melvotra.util.IntVR;
import melvotra.util.Task;

public class TransformDialog extends guiDialog {
	private final Collection<? extends IGeomSrc> d_objs;
	/**
	 * Computed once at construction, so the Use Center button and init always use the center of
	 * the objects as they were when the dialog opened.
	 */
	private final UnitPoint3D d_objCenter;
	private final JButton d_useCenterForBase;
	private final guiRadioButton d_copyButton;
	private final guiRadioButton d_moveButton;
	private final guiIntField d_numCopiesField;
	private final guiPanel d_modePanel;
	private final JButton d_previewButton;
	private final Observer d_changedObserver;
	private final boolean d_previewEnabled;
	/**
	 * True while the dialog's current values have not been applied; it starts true so the first
	 * preview or close with result 1 runs the task.
	 */
	private boolean d_transformDirty = true;
	/**
	 * True only while a task run by this dialog is still in effect, so cancelTransform undoes one
	 * step only when there is something of ours to undo.
	 */
	private boolean d_transformed = false;

	private final PyroMod d_mediator;

	protected void setBase(UnitPoint3D pnt) {
	}

	protected boolean isIdentityTransform() {
		return false;
	}

	/**
	 * A null task means nothing is executed and the dirty/transformed flags are left as they are.
	 */
	protected Task taskTransform(Collection<? extends IGeomSrc> objs) {
		return null;
	}

	public TransformDialog(String title, PyroMod mediator,
			Collection<? extends IGeomSrc> objs, boolean allowCopies,
			boolean previewEnabled) {
		super(Application.getApp().getActiveFrame(), title, 9);

		d_mediator = mediator;
		d_previewEnabled = previewEnabled;
		d_objs = objs;
		d_objCenter = GeomUtil.getCenter(d_objs);

		d_useCenterForBase = new JButton(Intl.__("Use Center"));
		d_useCenterForBase
				.setToolTipText("Use the center of the selected objects as the base.");
		d_useCenterForBase.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setBase(d_objCenter);
			}
		});

		d_copyButton = new guiRadioButton(Intl.__("Copy"));
		d_moveButton = new guiRadioButton(Intl.__("Move"));
		ButtonGroup bgr = new ButtonGroup();
		bgr.add(d_copyButton);
		bgr.add(d_moveButton);

		d_numCopiesField = new guiIntField(1, IntVR.above(1, true));
		guiLabel numCopiesLabel = new guiLabel(Intl.__("Number of Copies")
				+ ":");

		// Ties the copy-count field and its label to the Copy button's state.
		LinkStatus.link(d_copyButton, new Component[] { d_numCopiesField,
				numCopiesLabel });

		d_modePanel = new guiPanel(new GridBagLayout());
		int y = 0;
		TitleSeparator sep = new TitleSeparator(Intl.__("Mode"));
		GridBagUtil.add(d_modePanel, sep, 0, y, 99, 1,
				0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 1, 0,
				GridBagConstraints.WEST);
		y++;
		GridBagUtil.add(d_modePanel, d_moveButton, 0, y, 1, 1, 0, 12, 6, 0,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
		y++;
		GridBagUtil.add(d_modePanel, d_copyButton, 0, y, 1, 1, 0, 12, 0, 6,
				GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);

		// Without copies the count widgets are simply not added; the Copy radio button stays, so
		// getMode can still return 1.
		if (allowCopies) {
			GridBagUtil.add(d_modePanel, numCopiesLabel, 1, y, 1, 1, 0, 0, 0, 6,
					GridBagConstraints.NONE, 0, 0, GridBagConstraints.WEST);
			GridBagUtil.add(d_modePanel, d_numCopiesField, 2, y, 1, 1, 0, 0, 0,
					0, GridBagConstraints.NONE, 0, 0,
					GridBagConstraints.WEST);
		}

		// Move is the default, so getMode returns 0 until the user picks Copy.
		d_moveButton.setSelected(true);

		if (d_previewEnabled) {
			d_previewButton = new JButton(new AbstractAction(Intl
					.__("Preview")) {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// Validation runs with show and is_ok_op both true; invalid input leaves any
					// earlier preview in place.
					if (validateData(true, true))
						transform();
				}
			});
			addButton(d_previewButton);

			d_changedObserver = new Observer() {
				@Override
				public void update(Observable object, Object arg) {
					transformChanged();
				}
			};

			// Every change notification from the dialog pane goes to transformChanged.
			getDialogPane().addObserver(d_changedObserver);
		} else {
			d_changedObserver = null;
			d_previewButton = null;
		}
	}

	/**
	 * Sets the base to the center and enables Preview; the constructor does not call this itself.
	 */
	protected void init() {
		setBase(d_objCenter);

		if (d_previewEnabled)
			updatePreviewableStatus(true);
	}

	protected String getTaskDesc() {
		return Intl.__("Transform Objects");
	}

	public int getMode() {
		return d_copyButton.isSelected() ? 1 : 0;
	}

	public int getNumCopies() {
		return d_numCopiesField.getValue().intValue();
	}

	protected guiPanel getModePanel() {
		return d_modePanel;
	}

	protected PyroMod getMediator() {
		return d_mediator;
	}

	protected JButton getCenterForBaseButton() {
		return d_useCenterForBase;
	}

	/**
	 * Returns early when preview is off because d_previewButton is null then.
	 */
	private void updatePreviewableStatus(boolean previewable) {
		if (!d_previewEnabled)
			return;

		d_previewButton.setEnabled(previewable);
	}

	private void transformChanged() {
		if (!d_previewEnabled)
			return;

		d_transformDirty = true;
		updatePreviewableStatus(true);
	}

	@Override
	public boolean validateData(boolean show, boolean is_ok_op) {
		// The observer is detached while the base class validates, so notifications fired during
		// validation do not mark an applied preview as stale.
		getDialogPane().removeObserver(d_changedObserver);

		boolean valid = super.validateData(show, is_ok_op);

		getDialogPane().addObserver(d_changedObserver);

		return valid;
	}

	/**
	 * Trace: a first Preview runs the task, sets dirty false and transformed true, and disables
	 * Preview; a second click with no edits returns here at once.
	 */
	private void transform() {
		if (!d_transformDirty)
			return;

		// The earlier preview is undone first so that previews do not pile up on top of each
		// other.
		cancelTransform();

		Task task = taskTransform(d_objs);
		// When no task is produced, the earlier preview has already been undone and dirty is true
		// again.
		if (task == null)
			return;

		getMediator().getTaskManager().exec(task, getTaskDesc());

		d_transformDirty = false;
		d_transformed = true;

		updatePreviewableStatus(false);
	}

	private void cancelTransform() {
		if (!d_transformed)
			return;

		getMediator().getTaskManager().undo();

		d_transformed = false;
		d_transformDirty = true;
	}

	protected JButton getPreviewButton() {
		return d_previewButton;
	}

	@Override
	public int doModal() {
		int result = super.doModal();

		// If a preview was applied and nothing changed since, transform returns early and the
		// previewed result stays as the final one.
		if (result == 1)
			transform();
		else
			cancelTransform();

		return result;
	}
}
