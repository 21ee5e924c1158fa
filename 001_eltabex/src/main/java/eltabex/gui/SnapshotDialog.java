/*
 * Lets the user choose a snapshot size and renderer, then writes the image to the given file
 * either with the model view's screenshot generator or by POV-Ray export. The constructor builds
 * the controls. It then calls setInitialProperties, which loads the stored preferences and
 * attaches listeners, and finally buildPanel, which lays the controls out. doModal runs the base
 * dialog and, when it returns 1, dispatches to takeShot or runPOV. Each of those saves its
 * settings to PyroPrefs, and the next dialog opened reads them back to pick the initial renderer,
 * size and ranges.
 */
package eltabex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import eltabex.Intl;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.io.POVRayWriter;
import eltabex.mv.ModelView;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiButtonGroup;
import melvotra.gui.guiDialog;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.io.FilenameManager;
import melvotra.util.IntVR;
import melvotra.util.ValueRange;

/**  Dialog for choosing the size and renderer of a snapshot  */
public 
class SnapshotDialog extends guiDialog {

    private static final String nl = System.getProperty("line.separator");
    
    /**
     * Target file for either renderer; when POV-Ray is chosen its extension is also checked
     * against the formats that renderer accepts.
     */
    private final File d_outFile;

    /**
     * Supplies both the render component, whose size fills the size fields, and the screenshot
     * generator used for EltaBex snapshots and its maximum size.
     */
    private final ModelView d_mv;

    /**
     * Used for the wait cursor around rendering and passed to POVRayWriter as the source of the
     * scene.
     */
    private final EltaBex d_pyro;

    
    // --- GUI components ---------

    private final JRadioButton d_snapshotButton, d_povrayButton;

    /**
     * Options that only apply to POV-Ray; setInitialProperties enables them only when POV-Ray is
     * the initial choice.
     */
    private final JCheckBox d_antiAlias, d_shadows, d_povFile;

    private final TitleSeparator d_exportTypeTitle;

    private final guiPanel d_dlgPanel;

    /**
     * Their accepted ranges are reset by the renderer radio-button listeners, so the allowed size
     * depends on the current renderer.
     */
    private guiIntField d_widthField, d_heightField;

    private final JButton d_useWindowSizeButton;

    
    /**  Constructor  */
    public SnapshotDialog(JFrame parent, EltaBex parentPyro, ModelView mv,
                          File outFile) {
        super(parent, Intl.__("Snapshot Properties"), 9);

        d_outFile = outFile;
        d_mv = mv;
        d_pyro = parentPyro;

        d_dlgPanel = super.getDialogPane();
        d_dlgPanel.setLayout(new GridBagLayout());

        d_snapshotButton = new JRadioButton(Intl.__("EltaBex"));
        d_povrayButton = new JRadioButton(Intl.__("POV-Ray"));
        d_antiAlias = new JCheckBox(Intl.__("Anti-alias"));
        d_shadows = new JCheckBox(Intl.__("Shadows"));
        d_povFile = new JCheckBox(Intl.__("Export POV File"));
        d_exportTypeTitle = new TitleSeparator(Intl.__("Render Program"));
        
        d_widthField  = new guiIntField();
        d_heightField = new guiIntField();

        d_useWindowSizeButton = new JButton(Intl.__("Use window size"));
        
        new guiButtonGroup(new AbstractButton[] { d_snapshotButton, d_povrayButton });
        LinkStatus.link(d_povrayButton, new Component[] { d_antiAlias, d_shadows, d_povFile });

        // The fields and buttons must exist before this call, because it sets their ranges, values
        // and listeners; layout follows afterwards.
        setInitialProperties();
        
        buildPanel();
        
    }

    
    /**  Runs the dialog.  */
    public int doModal() {
        int retC = super.doModal();

        // Nothing is rendered and no preferences change unless the base dialog returns 1.
        if (retC == 1) {
            d_pyro.beginWaitCursor();

            // The EltaBex radio button selects the built-in snapshot; any other state falls
            // through to the POV-Ray export.
            if (d_snapshotButton.isSelected()) {
                takeShot();
            } else {
                runPOV();
            }

            d_pyro.endWaitCursor();
        }

        // The base dialog's result is passed back unchanged, so callers can tell whether a file
        // was written.
        return retC;
    }

    
    /**  Actually builds the panel for input  */
    private void buildPanel() {
        // Builds three sub-panels, one for renderer choice, one for POV options and one for size,
        // and stacks them vertically in the dialog pane.
        guiLabel sizeLabel = new guiLabel(Intl.__("Size") + ":");
        guiLabel fastLabel = new guiLabel(Intl.__("(fast, medium quality)"));
        guiLabel slowLabel = new guiLabel(Intl.__("(slow, high quality)"));
        guiLabel xLabel = new guiLabel("x");
        
        guiPanel sizePanel = new guiPanel(new GridBagLayout());
        int sizeRow = 0;
        
        // sizeRow is pre-incremented, so the size controls sit in row 1 of their panel; with a
        // single row this only affects placement, not order.
        GridBagUtil.add(sizePanel, sizeLabel, 0, ++sizeRow, 1, 1,
                        0, 0, 0, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(sizePanel, d_widthField, 1, sizeRow, 1, 1,
                        0, 0, 0, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(sizePanel, xLabel, 2, sizeRow, 1, 1,
                        0, 0, 0, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(sizePanel, d_heightField, 3, sizeRow, 1, 1,
                        0, 0, 0, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(sizePanel, d_useWindowSizeButton, 4, sizeRow, 1, 1,
                        0, 0, 0, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);


        // Export type panel
        guiPanel exportPanel = new guiPanel(new GridBagLayout());
        int eptRow = 0;
        
        // The title spans both columns so it stretches over the radio buttons and their quality
        // labels.
        GridBagUtil.add(exportPanel, d_exportTypeTitle, 0, eptRow, 2, 1,
                        0, 0, 6, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
        
        // Radio buttons are indented 12 pixels under the title; their description labels follow in
        // column 1.
        GridBagUtil.add(exportPanel, d_snapshotButton,
                        0, ++eptRow, 1, 1,
                        0, 12, 2, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(exportPanel, fastLabel,
                        1, eptRow, 1, 1,
                        0, 6, 2, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(exportPanel, d_povrayButton,
                        0, ++eptRow, 1, 1,
                        0, 12, 2, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(exportPanel, slowLabel,
                        1, eptRow, 1, 1,
                        0, 6, 2, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);

        // Options
        guiPanel povOptionsPanel = new guiPanel(new GridBagLayout());
        int oRow = 0;

        // The POV options are indented a further 24 pixels so they read as belonging to the
        // POV-Ray choice above.
        GridBagUtil.add(povOptionsPanel, d_antiAlias,
                        0, oRow, 1, 1,
                        0, 24, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(povOptionsPanel, d_shadows,
                        1, oRow, 1, 1,
                        0, 0, 6, 6, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(povOptionsPanel, d_povFile,
                        2, oRow, 1, 1,
                        0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        
        
        int row = 0;
        // Only the export panel fills horizontally; the options and size panels keep their
        // preferred width.
        GridBagUtil.add(d_dlgPanel, exportPanel, 0, row, 1, 1,
                        0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(d_dlgPanel, povOptionsPanel, 0, ++row, 1, 1,
                        0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(d_dlgPanel, sizePanel, 0, ++row, 1, 1,
                        0, 0, 6, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
    }
    

    /**  Sets the initial properties of the dialog's controls  */
    private void setInitialProperties() {
        
        // The range depends on the last renderer used: after an EltaBex shot the fields are
        // bounded by the generator's maximum size, e.g. a 2048x1536 maximum allows widths 1..2048
        // and heights 1..1536.
        if (PyroPrefs.getBoolean(PyroPrefs.LastScreenShotPyroButton) == true) {
            Dimension myDim = d_mv.getScreenshotGenerator().getMaximumSize();
            d_widthField.setValueRange(IntVR.between(1, myDim.width, true, true));
            d_heightField.setValueRange(IntVR.between(1, myDim.height, true, true));
        } else {
            //
            // @todo get an appropriate override based on POVSim
            //
            d_widthField.setValueRange(IntVR.between(1, 5000000, true, true));
            // For POV-Ray only the fixed upper bound of 5000000 applies to each dimension.
            d_heightField.setValueRange(IntVR.between(1, 5000000, true, true));
        }
        d_widthField.setColumns(5);
        d_heightField.setColumns(5);
        
        // The view size is filled first so the fields hold values even if the stored sizes cannot
        // be read; stored sizes then override it.
        fillSizeFromView();

        // If either stored preference is not a valid integer, the exception skips the remaining
        // assignments, so the view size from above stays in place.
        try {
            int pw = PyroPrefs.getInt(PyroPrefs.LastScreenShotWidth);
            int ph = PyroPrefs.getInt(PyroPrefs.LastScreenShotHeight);
            d_widthField.setValue(pw);
            d_heightField.setValue(ph);
        } catch (NumberFormatException e) {
            // Ignore.
        }
            
        // Lets the user reset both fields to the render component's current size at any time.
        d_useWindowSizeButton.addActionListener
            (new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fillSizeFromView();
                    }
                });

        // The same preference picks the selected radio button and whether the POV-only checkboxes
        // start enabled.
        boolean eltabex = PyroPrefs.getBoolean(PyroPrefs.LastScreenShotPyroButton);
        d_snapshotButton.setSelected(eltabex);
        d_povrayButton.setSelected(!eltabex);
        d_antiAlias.setSelected(PyroPrefs.getBoolean(PyroPrefs.POVScreenShotAntiAlias));
        d_antiAlias.setEnabled(!eltabex);
        d_shadows.setSelected(PyroPrefs.getBoolean(PyroPrefs.POVScreenShotShadows));
        d_shadows.setEnabled(!eltabex);
        d_povFile.setSelected(PyroPrefs.getBoolean(PyroPrefs.POVScreenShotPOVFile));
        d_povFile.setEnabled(!eltabex);

        // Switching to EltaBex re-reads the generator's maximum size, so values entered for
        // POV-Ray beyond that size fall outside the new range.
        d_snapshotButton.addActionListener
            (new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        Dimension myDim = d_mv.getScreenshotGenerator().getMaximumSize();
                        d_widthField.setValueRange(IntVR.between(1, myDim.width, true, true));
                        d_heightField.setValueRange(IntVR.between(1, myDim.height, true, true));
                    } // end of actionPerformed()
                });



        d_povrayButton.addActionListener
            (new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // POV-Ray is allowed only if the MegaPOV path preference is set and names
                        // an existing file; otherwise an error is shown and the EltaBex button is
                        // reselected.
                        String mp = PyroPrefs.getString(PyroPrefs.PREF_MPOVLOCATION);
                        if ((mp == null) || ((new File(mp)).exists() == false)) {
                            JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(),
                                                          Intl.__("The location specified for MegaPOV is invalid.  Please specify a valid file by\ngoing to \"File->Preferences.\""),
                                                          Intl.__("Invalid MegaPOV File Specified"),
                                                          JOptionPane.ERROR_MESSAGE);
                            d_snapshotButton.setSelected(true); // Fall back to the EltaBex renderer.
                        } else {
                            // The extension comparison ignores case, so "shot.PNG" and
                            // "scene.targa" pass while "shot.jpg" shows the error and reverts to
                            // EltaBex.
                            String ext = FilenameManager.getExtension(d_outFile.getName());
                            if (ext.equalsIgnoreCase("png") == true
                                || ext.equalsIgnoreCase("tga") == true
                                || ext.equalsIgnoreCase("targa") == true
                                || ext.equalsIgnoreCase("ppm") == true) { // These are the only formats Mega-POV renders.
                                // With POV-Ray only a lower bound of 1 is kept; there is no upper
                                // limit.
                                d_widthField.setValueRange(IntVR.above(1, true));
                                d_heightField.setValueRange(IntVR.above(1, true));
                            } else {
                                JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(),
                                                              Intl.__("Only PNG, TGA, and PPM files may be output by MegaPOV."),
                                                              Intl.__("Invalid File Type"),
                                                              JOptionPane.ERROR_MESSAGE);

                                d_snapshotButton.setSelected(true); // Fall back to the EltaBex renderer.
                            }
                        } // end of allow POVray    
                    } // end of actionPerformed()
                });

    }

    /**  Fills the size boxes with the current view dimensions  */
    private void fillSizeFromView() {
        // Uses the render component's current pixel size, e.g. an 800x600 view fills 800 and 600.
        d_widthField.setValue(d_mv.getRenderComponent().getWidth());
        d_heightField.setValue(d_mv.getRenderComponent().getHeight());
    }



    /**  Actually runs the povray program.  */
    private void runPOV() {
        // Reads all options before writing so the same values go to both the writer and the saved
        // preferences.
        int snapWidth = d_widthField.getValue().intValue();
        int snapHeight = d_heightField.getValue().intValue();
        boolean doAntiAlias = d_antiAlias.isSelected();
        boolean hasShadows  = d_shadows.isSelected();
        boolean genPOV      = d_povFile.isSelected();

        File myFile = d_outFile;
        
        // Writes via POVRayWriter with the file's absolute path, the chosen size and the three
        // option flags.
        POVRayWriter.writePOVRayFile(d_pyro, myFile.getAbsolutePath(),
                                    snapWidth, snapHeight,
                                    doAntiAlias, hasShadows, genPOV);
        // Store our settings...
        PyroPrefs.set(PyroPrefs.LastScreenShotWidth, d_widthField.getValue());
        // Settings are stored only after the write call returns, so the next dialog opens with
        // this size and these options.
        PyroPrefs.set(PyroPrefs.LastScreenShotHeight, d_heightField.getValue());
        PyroPrefs.set(PyroPrefs.POVScreenShotAntiAlias, doAntiAlias); 
        PyroPrefs.set(PyroPrefs.POVScreenShotShadows, hasShadows);
        PyroPrefs.set(PyroPrefs.POVScreenShotPOVFile, genPOV);
        // Recording POV-Ray as the last renderer makes the next dialog start with POV-Ray selected
        // and the wide size range.
        PyroPrefs.set(PyroPrefs.LastScreenShotPyroButton, false);
    } // end of runPOV()

    /** Takes a screenshot using the Java Snapshot Functionality */
    private boolean takeShot() {
        
        // The generator size must be set before writeFile so the written image has the requested
        // dimensions.
        d_mv.getScreenshotGenerator().setSize(
            d_widthField.getValue().intValue(),
            d_heightField.getValue().intValue());
        d_mv.getScreenshotGenerator().writeFile(d_outFile.getAbsolutePath());
        PyroPrefs.set(PyroPrefs.LastScreenShotWidth, d_widthField.getValue());
        PyroPrefs.set(PyroPrefs.LastScreenShotHeight, d_heightField.getValue());
        // Marks EltaBex as the last renderer, so the next dialog bounds the sizes by the
        // generator's maximum.
        PyroPrefs.set(PyroPrefs.LastScreenShotPyroButton, true);
        // Asks the view to repaint once the file has been written.
        d_mv.getRenderComponent().repaint();
        // Always returns true; doModal ignores the result.
        return true;        
    } // end of takeShot()

    
} // end of class SnapshotDialog
