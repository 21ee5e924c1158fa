/*
 * Shows two maps as rows of "key: value" labels, with the supported section first and the
 * unsupported section starting on the row after it. Because it is a Runnable, run() opens the
 * dialog modally.
 */
package eltabex.dxf;

import static eltabex.Intl.__;

import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JFrame;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

@SuppressWarnings("serial")
public class StatsDlg extends guiDialog implements Runnable {
    /** dialog with info about entities imported (or not) */
    public StatsDlg(JFrame parent, Map supportedEnts, Map unsupported) {
        super (parent, __("DXF File Info"), 1);
        getDialogPane().setLayout(new GridBagLayout());
        
        /* fill in supported and unsupported entities tables */
        int row = 0;
        // addMap returns the next free row. With three supported entries the title takes row 0,
        // the entries rows 1 to 3, and the unsupported title starts at row 4.
        row = addMap(supportedEnts, row, __("Supported Entities:"), 0);
        addMap(unsupported, row, __("Unsupported Entities:"), 6);
    }
    
    private int addMap(Map map, int row, String title, int topInset) {
        final guiPanel pnl = getDialogPane();

        GridBagUtil.add(pnl, new guiLabel(title),
                0, row, 2, 1, topInset, 0, 6, 0);
        ++row;
        
        // Rows follow the map's iteration order, and each value's toString is shown, so a null
        // value throws.
        for (Object key : map.keySet()) {
            GridBagUtil.add(pnl, new guiLabel(key.toString() + ":"),
                    0, row, 1, 1, 0,18, 6, 12);
            GridBagUtil.add(pnl, new guiLabel(map.get(key).toString()),
                    1, row, 1, 1, 0,0, 6, 0);
            ++row;
        }
        
        return row;
    }

    public void run() {
        doModal();
    }
}
