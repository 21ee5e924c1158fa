/*
 * Shows a modal dialog while a network license is unavailable, and closes it once the license
 * manager reports that it is authorized. Authorization is checked every minute by a timer and also
 * whenever the user presses Retry. Quit closes the license manager and ends the process.
 */
package eltabex;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;

public class FloatingWaitDlg extends guiDialog {
    private EltaBexLM d_lm;
    private JButton d_detailsBtn ;
    private JButton d_quitBtn;
    
    public FloatingWaitDlg(JFrame owner, EltaBexLM lm){
        super(owner, "Network License");

        d_lm = lm;

        d_detailsBtn = new JButton("Retry...");
        d_detailsBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // If the license is still not authorized, Retry shows the license description
                // instead of closing the dialog.
                if(!d_lm.isAuthorized())
                    JOptionPane.showMessageDialog(null, d_lm.getDescription(),"License Details",JOptionPane.INFORMATION_MESSAGE);
                else 
                    setVisible(false);
            }
        });

        d_quitBtn = new JButton("Quit");
        d_quitBtn.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The license manager is closed before exit.
                d_lm.closeLM();
                System.exit(0);
            }
        });
        setButtons( new JComponent[] {d_detailsBtn, d_quitBtn});
        
        // Setup dialog content.
        MultiLineLabel label = new MultiLineLabel("Waiting for network license.\nWill retry automatically in 1 minute.");
        label.setPreferredSize(new Dimension(200, 50));           
        getDialogPane().add(label);            
    }
    
    public int doModal(){
        // Set a timer to go off every 1 minute to retry the search for a floating license.
        Timer timer = new Timer(1000*60, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(d_lm.isAuthorized())
                    setVisible(false);
            }
         });
        timer.setRepeats(true);
        timer.start();

        int r = super.doModal();

        // Stop the timer after modal has been satisfied.
        System.out.println("(@*$)  Stopping timer...  (*&$%");
        // The timer must be stopped here, because it repeats and would otherwise keep polling
        // after the dialog has closed.
        timer.stop();

        return r;
    }
}
