/*
 * Builds a three-tab preferences dialog whose tabs read their values from PyroPrefs and the
 * running EltaBex instance when the dialog is constructed, and write them back when saveData is
 * called. Each tab panel has a matching pair of loadData and saveData methods, and the dialog
 * simply calls them in turn. ExeFileChooserPanel is not itself a component: it owns a label, a
 * read-only path field, a browse button and an optional FDS version label, places them as one row
 * of a host panel's GridBagHelper, and reads and writes one string preference. saveData wraps all
 * panel writes between the mediator's pauseUpdates and resumeUpdates, then raises one combined
 * change event.
 */
package eltabex.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTabbedPane;

import org.jscience.physics.units.NonSI;

import eltabex.FDSVersion;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.Version;
import eltabex.io.fds.FDSRenderProps;

import melvotra.gui.Application;
import melvotra.gui.GridBagHelper;
import melvotra.gui.LinkStatus;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUnitDoubleField;
import melvotra.units.UnitDouble;
import melvotra.units.UnitDoubleVR;
import melvotra.util.IntVR;
import melvotra.util.TeciProps;

/**
 *
 * A dialog to get user preferences.
 */
public class PreferencesDialog extends guiDialog {
    /**
     * Mediator of the running application; saveData uses it to suspend updates while the panels
     * write, and as the source of the change event.
     */
    private final PyroMod d_pyroMod;
    private final EltaBexPanel d_eltaBexPnl;
    private final FDSPanel d_fdsPnl;
    private final DisplayPanel d_dispPnl;

    /**
     * Creates a new <tt>PreferencesDialog</tt>.
     */
    public PreferencesDialog() {
        // The owner frame is whatever frame is active when the dialog is created.
        super(Application.getApp().getActiveFrame(), Intl.__("Preferences"), 9);
        // Saving goes through this mediator, so the cast assumes the running application is a
        // EltaBex.
        d_pyroMod = ((EltaBex) Application.getApp()).getMediator();
        d_eltaBexPnl = new EltaBexPanel();
        d_fdsPnl = new FDSPanel();
        d_dispPnl = new DisplayPanel();

        // The same 12-pixel empty margin is applied inside each tab.
        d_eltaBexPnl.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        d_fdsPnl.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        d_dispPnl.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // Lay out the main elements.
        JTabbedPane pnl = new JTabbedPane();
        pnl.addTab(Intl.__("EltaBex"), d_eltaBexPnl);
        pnl.addTab(Intl.__("FDS"), d_fdsPnl);
        pnl.addTab(Intl.__("Display"), d_dispPnl);

        // The tabbed pane fills the centre of the dialog pane, so it takes up whatever space is
        // left by the rest of the dialog pane.
        getDialogPane().add(pnl, BorderLayout.CENTER);

        // Update the data in the dialog.
        loadValues();
    }

    /**
     * Loads the panels with the current preference values.
     */
    public void loadValues() {
        // Reads the stored values into every tab; the constructor calls it once, and calling it
        // again replaces any unsaved edits with the stored values.
        d_eltaBexPnl.loadData();
        d_fdsPnl.loadData();
        d_dispPnl.loadData();
    }

    /**
     * Transfer data from this dialog into the current
     * {@link EltaBex application instance} and notifies listeners.
     */
    public void saveData() {
        // Must stay paired with resumeUpdates at the end of this method; any new write step
        // belongs between the two calls.
        d_pyroMod.pauseUpdates();

        // Tabs write in this order, and only the EltaBex tab touches the application's FDS render
        // properties.
        d_eltaBexPnl.saveData();
        d_fdsPnl.saveData();
        d_dispPnl.saveData();

        // Both the model-changed and prefs-changed events are raised, since the FDS decimal
        // formatter, set in EltaBexPanel.saveData, changes how the model is written.
        d_pyroMod.getEvents().changed(d_pyroMod, new Object[]{
                    PyroMod.EVT_MODEL_CHANGED,
                    PyroMod.EVT_PREFS_CHANGED});

        d_pyroMod.resumeUpdates();
    }

    /**
     * Helper that groups the widgets for choosing one executable and keeps its path in a single
     * string preference.
     */
    private static class ExeFileChooserPanel {
        /**
         * Loaded once when the class initialises and shared by every row's browse button.
         */
        private static final Icon OPEN_ICON = guiUtil.loadTeciIcon("Open16.gif");

        private final guiPanel d_parent;

        /**
         * Key read in load and written in save; each instance uses its own key.
         */
        private final TeciProps.Prop<String> d_preferenceKey;

        private final guiLabel d_label;

        private final guiTextField d_locationTF;

        private final JButton d_locationBtn;

        private final guiLabel d_versionLbl;

        public ExeFileChooserPanel(final guiPanel parent,
                final TeciProps.Prop<String> preferenceKey,
                final String label) {
            this(parent, preferenceKey, label, false);
        }

        /**
         * When showFDSVersionInfo is true, a version label is created and detection runs on load
         * and after every browse.
         */
        public ExeFileChooserPanel(final guiPanel parent,
                final TeciProps.Prop<String> preferenceKey,
                final String label,
                final boolean showFDSVersionInfo) {
            d_parent = parent;
            d_preferenceKey = preferenceKey;

            d_label = new guiLabel(label);
            d_locationTF = new guiTextField();
            // Not editable, so the path changes only through getFile or load.
            d_locationTF.setEditable(false);

            d_locationTF.setColumns(30);
            d_locationBtn = new JButton(OPEN_ICON);
            // Detection runs on the field's text after getFile returns, so cancelling the chooser
            // re-detects the unchanged path.
            d_locationBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getFile(parent);
                    if (showFDSVersionInfo) {
                        detectFDSVersion(d_locationTF.getText());
                    }
                }
            });

            if (showFDSVersionInfo) {
                // The label is first given the design-version text so that its preferred size can
                // be measured and fixed, then cleared; the row then keeps that width whether or
                // not a version is shown.
                d_versionLbl = new guiLabel(Version.FDS_DESIGN.toString());
                final Dimension size = d_versionLbl.getPreferredSize();
                d_versionLbl.setPreferredSize(size);
                d_versionLbl.setText("");
            } else {
                // With no version label, detectFDSVersion does nothing and addToPanel passes null
                // as the last row item.
                d_versionLbl = null;
            }
        }

        /**
         * Shows a wait cursor on the host panel while detecting the executable's FDS version,
         * passing the path and 1000 to FDSVersion.detectCompability. On success the label shows
         * the version and its tooltip is cleared; on IOException it shows a question-mark text,
         * with the exception's class name and message in the tooltip.
         */
        private void detectFDSVersion(final String path) {
            if (d_versionLbl != null) {
                d_parent.beginWaitCursor();

                final File mpiFDSExe = new File(path);
                try {
                    final FDSVersion version = FDSVersion.detectCompability(mpiFDSExe, 1000);
                    d_versionLbl.setText(version.toString());
                    d_versionLbl.setToolTipText(null);
                } catch (IOException e) {
                    d_versionLbl.setText(Intl.__("Version: ?"));
                    d_versionLbl.setToolTipText(e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
                }

                d_parent.endWaitCursor();
            }
        }

        public void addToPanel(final GridBagHelper helper) {
            // One row of the host layout, in this order: label, path field, the value 1.0, browse
            // button, then the version label.
            helper.addIdentRow(new Object[]{d_label, d_locationTF, 1.0, d_locationBtn, d_versionLbl});

        }

        /**
         * A missing preference is shown as an empty field; detection then runs at once, so opening
         * the dialog triggers detection for each row that has a version label.
         */
        public void load(final EltaBex controller) {
            String location = PyroPrefs.getString(d_preferenceKey);
            if (location == null) {
                location = "";
            }
            d_locationTF.setText(location);
            detectFDSVersion(location);
        }

        /**
         * Stores the field text as it is, so an empty field stores an empty string.
         */
        public void save(final EltaBex controller) {
            final String exe = d_locationTF.getText();
            PyroPrefs.set(d_preferenceKey, exe);

        }

        /**
         * Gets the file to use and activates the command field with the new
         * path.
         *
         * @param parent the parent window for any dialogs
         */
        public void getFile(guiPanel parent) {
            // The chooser starts at the current path and filters on the given extension with its
            // description.
            File f = EltaBex.getFilenames().getOpenFile(parent, new File(d_locationTF.getText()),
                    new String[]{"exe", Intl.__("Executable Files")});
            // A null result means no file was chosen, and the field keeps its current path.
            if (f == null) {
                return;
            }
            d_locationTF.setText(f.getAbsolutePath());
        }

    }

    /**
     * Tab for the three hardware drawing preferences, each mapped to one boolean in PyroPrefs.
     */
    private static class DisplayPanel extends guiPanel {

        private final guiCheckBox d_useFastColorRedraws;

        private final guiCheckBox d_useFastDepthRedraws;

        private final guiCheckBox d_useVertexBuffers;

        public DisplayPanel() {
            super(new GridBagLayout());
            TitleSeparator displaySep = new TitleSeparator(Intl.__("Hardware Drawing Options"));
            d_useFastColorRedraws = new guiCheckBox(Intl.__("Hardware accelerated cursor"),
                    false);
            d_useFastColorRedraws.setToolTipText(Intl.__("Accelerates drawing and editing objects in complex models."));

            d_useFastDepthRedraws = new guiCheckBox(
                    Intl.__("Hardware accelerated 3D editing (only available on some hardware)"), false);

            d_useVertexBuffers = new guiCheckBox(Intl.__("Hardware accelerated vertex buffers"));

            d_useVertexBuffers.setToolTipText(Intl.__("Can greatly improve performance in the 3D and 2D Views"));

            // The depth checkbox's status follows the colour checkbox, and the listener below also
            // clears it whenever colour is unchecked. After the user unchecks colour, saving
            // therefore writes false for depth.
            LinkStatus.link(d_useFastColorRedraws, new Component[]{d_useFastDepthRedraws});
            d_useFastColorRedraws.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (!d_useFastColorRedraws.isSelected()) {
                        d_useFastDepthRedraws.setSelected(false);
                    }
                }
            });

            GridBagHelper helper = new GridBagHelper(this);
            helper.addFilledRow(displaySep);
            helper.addIdentRow(new Object[]{d_useFastColorRedraws});
            helper.addIdentRow(new Object[]{d_useVertexBuffers});
            helper.finalizeRows();

        }

        public void loadData() {
            // All three values come straight from PyroPrefs booleans and are written back
            // unchanged by saveData.
            boolean val = PyroPrefs.getBoolean(PyroPrefs.PREF_DRAWCOLORBUFFER);
            d_useFastColorRedraws.setSelected(val);

            val = PyroPrefs.getBoolean(PyroPrefs.PREF_DRAWDEPTHBUFFER);
            d_useFastDepthRedraws.setSelected(val);

            val = PyroPrefs.getBoolean(PyroPrefs.PREF_USEVERTEXBUFFERS);
            d_useVertexBuffers.setSelected(val);
        }

        public void saveData() {
            PyroPrefs.set(PyroPrefs.PREF_DRAWCOLORBUFFER, d_useFastColorRedraws.isSelected());
            PyroPrefs.set(PyroPrefs.PREF_DRAWDEPTHBUFFER, d_useFastDepthRedraws.isSelected());
            PyroPrefs.set(PyroPrefs.PREF_USEVERTEXBUFFERS, d_useVertexBuffers.isSelected());
        }

    }

    /**
     * Tab for the FDS output format and general options. The format choice is kept as a formatter
     * object on the application's FDSRenderProps rather than as a PyroPrefs entry.
     */
    private static class EltaBexPanel extends guiPanel {
        private final guiCheckBox d_easyReadFormatBox;

        private final guiIntField d_easyReadPrecision;

        private final guiCheckBox d_autosave;

        private final guiUnitDoubleField d_autosaveInterval;

        private final guiCheckBox d_createBackupOnOpen;

        private final guiCheckBox d_recordPreview;

        private final guiCheckBox d_showSplash;

        public EltaBexPanel() {
            super(new GridBagLayout());

            TitleSeparator formatSep = new TitleSeparator(Intl.__("FDS File Format"));

            d_easyReadFormatBox = new guiCheckBox(Intl.__("Format FDS file for easy reading"));

            d_easyReadPrecision = new guiIntField(IntVR.above(2, true));

            guiLabel easyReadPrecisionLbl = new guiLabel(Intl.__("Max precision:"));
            // The precision field and its label follow the easy-read checkbox.
            LinkStatus.link(d_easyReadFormatBox, new Component[]{d_easyReadPrecision, easyReadPrecisionLbl});

            TitleSeparator optionsSep = (new TitleSeparator(Intl.__("Options")));

            d_autosave = new guiCheckBox(Intl.__("Autosave:"));
            // A 10-minute interval is shown until loadData finds a stored value; the validator is
            // built from a 0-minute bound.
            UnitDouble val = new UnitDouble(10.0, NonSI.MINUTE);
            UnitDoubleVR validator = UnitDoubleVR.above(new UnitDouble(0.0, NonSI.MINUTE), false);
            d_autosaveInterval = new guiUnitDoubleField(val, validator);
            // The interval field follows the autosave checkbox.
            LinkStatus.link(d_autosave, new Component[]{d_autosaveInterval});

            d_createBackupOnOpen = new guiCheckBox(Intl.__("Create Backup on Open"));
            d_recordPreview = new guiCheckBox(Intl.__("Record Preview"));

            d_showSplash = new guiCheckBox(Intl.__("Show Splash Screen on Startup"));

            // Layout the miscellaneous panel.
            GridBagHelper helper = new GridBagHelper(this);
            helper.addFilledRow(formatSep);
            helper.addIdentRow(new Object[]{d_easyReadFormatBox, 0});
            helper.indent();
            helper.addIdentRow(new Object[]{easyReadPrecisionLbl, d_easyReadPrecision});
            helper.unindent();

            helper.addFilledRow(optionsSep);
            helper.addIdentRow(new Object[]{d_autosave, d_autosaveInterval});
            helper.addIdentRow(new Object[]{d_createBackupOnOpen, 0});
            helper.addIdentRow(new Object[]{d_recordPreview, 0});

            helper.addIdentRow(new Object[]{d_showSplash, 0});
            helper.finalizeRows();
        }

        public void loadData() {
            EltaBex controller = EltaBex.getApp();
            // Set up the easy read format.
            FDSRenderProps.IDecimalFormatter formatter = controller.getFDSRenderProps().getDecimalFormatter();
            // The checkbox is derived from the current formatter's type. For a GeneralFormatter,
            // its precision is shown; otherwise the field shows the FDSFormatGenPrecision
            // preference, so checking the box offers that value.
            d_easyReadFormatBox.setSelected(formatter instanceof FDSRenderProps.GeneralFormatter);
            if (formatter instanceof FDSRenderProps.GeneralFormatter) {
                d_easyReadPrecision.setValue(((FDSRenderProps.GeneralFormatter) formatter).precision);
            } else {
                d_easyReadPrecision.setValue(PyroPrefs.getInt(PyroPrefs.FDSFormatGenPrecision));
            }

            boolean val = PyroPrefs.getBoolean(PyroPrefs.PREF_USEAUTOSAVE);
            d_autosave.setSelected(val);

            String autosaveVal = PyroPrefs.getString(PyroPrefs.PREF_AUTOSAVE_INTERVAL);
            // The stored value is the text of minutes written by saveData, for example "10.0";
            // until one is stored the field keeps its default.
            if (autosaveVal != null)
                d_autosaveInterval.setText(autosaveVal);

            val = PyroPrefs.getBoolean(PyroPrefs.PREF_CREATE_BACKUP_ON_OPEN);
            d_createBackupOnOpen.setSelected(val);

            val = PyroPrefs.getBoolean(PyroPrefs.PREF_RECORD_PREVIEW);
            d_recordPreview.setSelected(val);

            // This flag lives in the application's own preferences, not PyroPrefs; saveData writes
            // it back under PROP_SHOWSPLASH's key.
            val = controller.getPrefs().getBoolean(Application.PROP_SHOWSPLASH);
            d_showSplash.setSelected(val);
        }

        public void saveData() {
            EltaBex controller = EltaBex.getApp();
            // Set the mediator's decimal format as per the checkbox choice.
            FDSRenderProps props = controller.getFDSRenderProps();
            FDSRenderProps.IDecimalFormatter formatter;
            if (d_easyReadFormatBox.isSelected()) {
                // The precision field is only read when easy-read is checked; otherwise a
                // ScientificFormatter replaces the current formatter.
                formatter = new FDSRenderProps.GeneralFormatter(d_easyReadPrecision.getValue());
            } else {
                formatter = new FDSRenderProps.ScientificFormatter();
            }
            props.setDecimalFormatter(formatter);

            PyroPrefs.set(PyroPrefs.PREF_USEAUTOSAVE, d_autosave.isSelected());
            PyroPrefs.set(PyroPrefs.PREF_CREATE_BACKUP_ON_OPEN, d_createBackupOnOpen.isSelected());

            PyroPrefs.set(PyroPrefs.PREF_RECORD_PREVIEW, d_recordPreview.isSelected());

            // The interval is stored in minutes.
            UnitDouble autosaveValRaw = d_autosaveInterval.getValue();
            // The field may hold another time unit, so it is converted to minutes first. For
            // example, 1.0 hour becomes 60.0 and is stored as the text "60.0", which loadData
            // later puts back into the field.
            double v = UnitDouble.convert(autosaveValRaw.getValueNoUnit(), autosaveValRaw.getUnit(), NonSI.MINUTE);
            PyroPrefs.set(PyroPrefs.PREF_AUTOSAVE_INTERVAL, Double.toString(v));

            controller.getPrefs().set(Application.PROP_SHOWSPLASH.key, d_showSplash.isSelected());
        }
    }

    /**
     * Tab for FDS and Smokeview executable paths, the compatibility choice and run options.
     */
    private static class FDSPanel extends guiPanel {
        private final guiComboBox<FDSVersion> d_fdsCompCB;

        private final ExeFileChooserPanel d_svExe;

        private final ExeFileChooserPanel d_fdsExe;

        private final ExeFileChooserPanel d_mpiFDSExe;

        private final ExeFileChooserPanel d_openMpFdsExe;

        private final guiCheckBox d_autosaveFileOnRun;

        private final guiCheckBox d_runSV;

        private final guiRadioButton d_parallelUseOpenMp;

        private final guiRadioButton d_parallelUseMpi;

        public FDSPanel() {
            super(new GridBagLayout());

            guiLabel fdsCompLbl = new guiLabel("FDS Compability:");
            // Lists every supported version; the row is only laid out when there is more than one
            // (see the size check below).
            d_fdsCompCB = new guiComboBox<FDSVersion>(FDSVersion.getSupported());

            final TitleSeparator locationSep = new TitleSeparator(Intl.__("Executable Locations"));

            final TitleSeparator exeOptionsSep = new TitleSeparator(Intl.__("Execution"));

            d_autosaveFileOnRun = new guiCheckBox(Intl.__("Auto-save EltaBex model before running FDS"), false);

            d_runSV = new guiCheckBox(Intl.__("Run Smokeview when FDS simulation completes"), true);

            guiLabel parallelUseLbl = new guiLabel(Intl.__("Parallel Simulations Use:"));

            d_parallelUseOpenMp = new guiRadioButton(Intl.__("OpenMP"), false);

            d_parallelUseMpi = new guiRadioButton(Intl.__("MPI"), true);

            // The group makes the two radio buttons mutually exclusive.
            ButtonGroup bgrp = new ButtonGroup();
            bgrp.add(d_parallelUseOpenMp);
            bgrp.add(d_parallelUseMpi);

            // Left-aligned with no gaps, so the 12-pixel strut is the only space between the
            // buttons.
            guiPanel openMpMpiChoicePnl = new guiPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            openMpMpiChoicePnl.add(d_parallelUseMpi);
            openMpMpiChoicePnl.add(Box.createHorizontalStrut(12));
            openMpMpiChoicePnl.add(d_parallelUseOpenMp);

            guiLabel warnNoMsg = new guiLabel(String.format(
                    Intl.__("NOTE: EltaBex is designed to work with FDS %s and later."),
                    Version.FDS_DESIGN));
            warnNoMsg.setFont(warnNoMsg.getFont().deriveFont(Font.BOLD));

            final GridBagHelper helper = new GridBagHelper(this);
            helper.addFilledRow(locationSep);

            // Use the x64 executable preferences on 64-bit systems.
            if (EltaBex.is64Bit()) {
                // Each row is bound to its own preference key. The Smokeview row is built without
                // version detection; the three FDS rows are built with it.
                d_svExe = new ExeFileChooserPanel(this, PyroPrefs.PREF_SVLOCATION_X64, Intl.__("Smokeview:"));
                d_fdsExe = new ExeFileChooserPanel(this, PyroPrefs.PREF_FDSLOCATION_X64,
                        Intl.__("FDS 5 (x64):"), true);
                d_mpiFDSExe = new ExeFileChooserPanel(this, PyroPrefs.PREF_FDSMPILOCATION_X64,
                        Intl.__("MPI FDS 5 (x64):"), true);
                d_openMpFdsExe = new ExeFileChooserPanel(this, PyroPrefs.PREF_FDSOPENMPLOCATION_X64,
                        Intl.__("OpenMP FDS 5 (x64):"), true);
            } else {
                d_svExe = new ExeFileChooserPanel(this, PyroPrefs.PREF_SVLOCATION, Intl.__("Smokeview:"));
                d_fdsExe = new ExeFileChooserPanel(this, PyroPrefs.PREF_FDSLOCATION, Intl.__("FDS 5:"), true);
                d_mpiFDSExe = new ExeFileChooserPanel(this, PyroPrefs.PREF_FDSMPILOCATION, Intl.__("MPI FDS 5:"), true);
                d_openMpFdsExe = new ExeFileChooserPanel(this, PyroPrefs.PREF_FDSOPENMPLOCATION,
                        Intl.__("OpenMP FDS 5:"), true);
            }

            // Rows appear in the order of these calls, not the order in which the panels were
            // built.
            d_fdsExe.addToPanel(helper);
            d_mpiFDSExe.addToPanel(helper);
            d_openMpFdsExe.addToPanel(helper);
            d_svExe.addToPanel(helper);

            helper.addIdentRow(new Object[]{warnNoMsg, GridBagHelper.REMAINING});

            helper.addFilledRow(exeOptionsSep);
            helper.addIdentRow(new Object[]{d_autosaveFileOnRun, 0});
            // With only one supported version the combo box is not shown, but loadData and
            // saveData still use its selection.
            if (d_fdsCompCB.getModel().getSize() > 1) {
                helper.addIdentRow(new Object[]{fdsCompLbl, d_fdsCompCB});
            }
            helper.addIdentRow(new Object[]{d_runSV, 0});
            helper.addIdentRow(new Object[]{parallelUseLbl, openMpMpiChoicePnl});
            helper.finalizeRows();
        }

        public void loadData() {
            EltaBex controller = EltaBex.getApp();

            // The combo box shows the application's current compatibility setting.
            d_fdsCompCB.setSelectedItem(controller.getFDSCompability());

            d_fdsExe.load(controller);
            d_mpiFDSExe.load(controller);
            d_openMpFdsExe.load(controller);
            d_svExe.load(controller);

            boolean val = PyroPrefs.getBoolean(PyroPrefs.AUTOSAVE_ON_RUN_FDS);
            d_autosaveFileOnRun.setSelected(val);

            val = PyroPrefs.getBoolean(PyroPrefs.PREF_RUNSV);
            d_runSV.setSelected(val);

            // Only the MPI flag is stored; false selects OpenMP, and the button group keeps
            // exactly one of the two selected.
            final boolean useMPI = PyroPrefs.getBoolean(PyroPrefs.PREF_FDSPARALLEL_USEMPI);

            if (useMPI) {
                d_parallelUseMpi.setSelected(true);
            } else {
                d_parallelUseOpenMp.setSelected(true);
            }

        }

        public void saveData() {
            EltaBex controller = EltaBex.getApp();

            // The combo box holds FDSVersion items, so its selection is cast back before being set
            // on the application.
            controller.setFDSCompability((FDSVersion) d_fdsCompCB.getSelectedItem());

            d_fdsExe.save(controller);
            d_mpiFDSExe.save(controller);
            d_openMpFdsExe.save(controller);
            d_svExe.save(controller);

            final boolean useMPI = d_parallelUseMpi.isSelected();

            PyroPrefs.set(PyroPrefs.AUTOSAVE_ON_RUN_FDS, d_autosaveFileOnRun.isSelected());
            PyroPrefs.set(PyroPrefs.PREF_RUNSV, d_runSV.isSelected());

            // Storing MPI's state alone is enough to restore both buttons on the next load.
            PyroPrefs.set(PyroPrefs.PREF_FDSPARALLEL_USEMPI, useMPI);

        }
    }
}
