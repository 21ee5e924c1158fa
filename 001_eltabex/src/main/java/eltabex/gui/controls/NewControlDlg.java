/*
 * Dialog that names a new activation control. The <Always On> placeholder's name is reserved so
 * that no real control can take it.
 */
package eltabex.gui.controls;

import static eltabex.Intl.__;

import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlMgr;
import eltabex.gui.NewDlg;

public class NewControlDlg extends NewDlg<ControlBridge, ControlMgr>
{
	public NewControlDlg(ControlMgr mgr)
	{
		super(mgr, __("CTRL"), __("control"));
		
		addReservedName(ControlSelPnl.NULL_ENTRY.getName());
	}
}
