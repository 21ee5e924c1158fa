/*
 * Runs external simulation and viewer executables as child processes and shows their console
 * output, progress and time estimates in a window. Most public start methods set a mode, load the
 * run-viewer preference into the checkbox, show the window and then launch on the calling thread.
 * Each launch builds a command line, registers a shutdown hook that destroys the child, attaches
 * reader threads to its stdout and stderr, waits for exit and removes the hook. Reader threads
 * append lines to the text area, and FDSTextMonitor parses progress lines to drive the progress,
 * elapsed and remaining labels. A simulation that exits with code 0 while the checkbox is ticked
 * is followed by the viewer on the CHID-named .smv file.
 */
package eltabex.gui;

import static eltabex.Intl.__;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.io.fds.v5.renderers.FDS5Renderer;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiFrame;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.io.MPIUtil;
import melvotra.units.UnitDouble;
import melvotra.util.UncUtil;

/**
 * A frame that waits on at most one simulation process at a time, held in d_fdsProcess; startFDS,
 * startFdsOpenMp, startFDSmpi and startClusterFDS return at once while it is set. Other monitored
 * processes, such as the viewer, are tracked only in d_monitoredProcesses.
 */
public class FDSRunMonitor extends guiFrame {
    /*===========================================================
     * FIELDS
     *===========================================================*/
    private static int d_nRunning              = 0;
    
    private JTextArea d_textArea;
    private JScrollPane d_textScrollPane;
    private Rectangle d_viewport = new Rectangle();
    
    /**
     * Kill and Stop start disabled and are enabled only while a launch method is waiting on a
     * simulation process.
     */
    private JButton d_kill = new JButton(__("Kill")),
                    d_stop = new JButton(__("Stop")),
                    d_bRunSV = new JButton(__("Run Smokeview")),
                    d_bSaveLog = new JButton(__("Save Log"));
    
    private guiCheckBox d_cbRunSV   = new guiCheckBox(__("Run smokeview when finished"));
    
    /**
     * Label prefixes; d_ammtProgStr holds the "current / end" simulated-time text that
     * FDSTextMonitor rewrites on each parsed progress line.
     */
    private String d_progressStr = __("Progress") + ": ";
    private String d_timeRemStr = __("Time Remaining") + ": ";
    private String d_ammtProgStr;
    private guiLabel d_progressLbl = new guiLabel(d_progressStr),
                     d_timeRemLbl = new guiLabel(d_timeRemStr),
                     d_timeElapsedLbl = new guiLabel(__("Time Elapsed") + ": "),
                     d_ammtRemLbl,
                     d_ammtElapsedLbl,
                     d_ammtProgLbl;
    
    /**
     * Maps each child process to its pair of reader threads so stopMonitoring can find and end
     * them; synchronized because entries are added and removed from whichever thread runs a
     * launch.
     */
    private Map<Process, MonitoredProcess> d_monitoredProcesses = Collections.synchronizedMap(new HashMap<Process, MonitoredProcess>());
    private Process d_fdsProcess = null;
    private boolean d_monitoring = true;
    /**
     * Set by a STOP line or by FDSTextMonitor.stopMonitoring; once true the one-second timer stops
     * advancing the elapsed label. Being an outer field, it is shared by every FDSTextMonitor of
     * this window.
     */
    private boolean d_endTime = false;
    /**
     * The process whose output is currently printed to the text area; while it is set, further
     * processes are monitored without printing. Cleared in stopMonitoring.
     */
    private Process d_process = null;
    
    private static final String nl = System.getProperty("line.separator");
    
    private PyroMod d_mediator;
    /**
     * Simulation end time scaled by 1000; it is the denominator of the progress text and the total
     * in the remaining-time estimate.
     */
    private double d_endSimTime;
    /*=== NEEDED FOR GENTLE STOP =====*/
    private final String d_chid;
    private final File d_datafile;
    /*================================*/
    
    private String d_svFilename;
    
    /**
     * Modes set by the public start methods; runFDS picks the executable from the mode, and
     * runSmokeview hides the window after a successful viewer exit in the two viewer modes.
     */
    public static final int SV_PREVIEW_MODE     = 0;
    public static final int SV_RUN_MODE         = 1;
    public static final int FDS_RUN_MODE        = 2; // simple fds run
    public static final int FDS_MPI_RUN_MODE    = 3; // paralel fds run
    public static final int FDS_OPENMP_RUN_MODE = 4; // open mp fds run

    /**
     * Stays FDS_RUN_MODE unless a start method calls setMode; startClusterFDS does not, so it
     * keeps whatever mode was last set.
     */
    private int d_mode = FDS_RUN_MODE;
    
    /*===========================================================
     * ENTRY POINTS AND CONSTRUCTOR
     *===========================================================*/
    public void startSmokeview() {
        // Launches only the viewer, passing the input data file path rather than the .smv path,
        // and hides the window if the viewer exits with code 0.
        setMode(SV_RUN_MODE);
        loadValues();
        
        setVisible(true);
        setLocationRelativeTo(getParentFrame());
        runSmokeview(d_datafile.getAbsolutePath());
    }
    
    /**
     * Runs the serial simulation executable (the same choice runFDS makes for FDS_RUN_MODE).
     * Because loadValues forces the checkbox on in this mode, a successful run is followed by the
     * viewer, after which the window is hidden.
     */
    public void previewSmokeview() {
        setMode(SV_PREVIEW_MODE);
        loadValues();
        
        setVisible(true);
        setLocationRelativeTo(getParentFrame());
        startFDSExecution(d_datafile.getAbsolutePath(), 1);
    }
    
    /**
     * Like the other start methods, this blocks the calling thread until the simulation, and any
     * viewer launched after it, has exited.
     */
    public void startFDS() {
        if (d_fdsProcess != null) return;
        
        setMode(FDS_RUN_MODE);
        loadValues();
        
        setVisible(true);
        setLocationRelativeTo(getParentFrame());
        startFDSExecution(d_datafile.getAbsolutePath(), 1);
    }
    
    /**
     * Null when no application instance exists; setLocationRelativeTo then centres the window on
     * the screen.
     */
    private Component getParentFrame() {
        return (Application.getApp()==null) ? null : Application.getApp().getMainFrame();
    }
    
    public void startFdsOpenMp() {
        if (d_fdsProcess != null) return;
        
        setMode(FDS_OPENMP_RUN_MODE);
        loadValues();
        
        setVisible(true);
        setLocationRelativeTo(getParentFrame());
        startFDSExecution(d_datafile.getAbsolutePath(), 1);
    }    
    
    /**
     * gridCount becomes the -n process count passed to mpiexec in runFDS.
     */
    public void startFDSmpi( int gridCount ) {
        if (d_fdsProcess != null) return;
        
        setMode(FDS_MPI_RUN_MODE);
        loadValues();
        
        setVisible(true);
        setLocationRelativeTo(getParentFrame());
        System.out.println("Starting fds_mpi for " + gridCount + " grids.");
        startFDSExecution( d_datafile.getAbsolutePath(), gridCount);
    }
    
    /**
     * hosts maps each host name to a count written after it on the command line; gridCount is only
     * printed here and is not passed on.
     */
    public void startClusterFDS( Map<String, Integer> hosts, int gridCount, File fds_mpiExec ){
        if (d_fdsProcess != null) return;

        loadValues();
        
        setVisible(true);
        setLocationRelativeTo(getParentFrame());
        System.out.println("Starting fds_mpi for " + gridCount + " grids.");
        startClusterFDSExecution( hosts, d_datafile.getAbsolutePath(), fds_mpiExec);
    }
    
    /**
     * Requires Application.getApp() to be an EltaBex with a mediator. The simulation stop time is
     * read from it to size the progress display, and then the layout is built.
     */
    public FDSRunMonitor(String title, String datafile) {
        super(title);
        
        d_textArea        = new JTextArea();
        d_textScrollPane  = new JScrollPane(d_textArea);
        d_mediator        = ((EltaBex)Application.getApp()).getMediator();
        
        // Every append, from any reader thread, triggers insertUpdate; the caret move is deferred
        // to the event thread.
        final Document doc = d_textArea.getDocument();
        doc.addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
            }
            public void removeUpdate(DocumentEvent e) {
            }
            public void insertUpdate(DocumentEvent e) {
                // synchronize the display in the event thread
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        int nChars = doc.getLength();
                        try {
                            int maxEndChars = Math.min(100, nChars);
                            String endChars = doc.getText(nChars - maxEndChars, maxEndChars);
                            int lastLine = endChars.lastIndexOf('\n');
                            if (lastLine == -1) lastLine = 0;
                            // For 250 characters whose last 100 contain a newline at offset 95,
                            // the caret goes to 250-(100-95)+1 = 246, just after that newline, so
                            // the start of the last line is in view. With no newline it lands at
                            // 151. For an empty document the result 1 lies past the end,
                            // setCaretPosition throws, and the catch moves the caret to the end
                            // instead.
                            d_textArea.setCaretPosition(nChars - (maxEndChars - lastLine) + 1);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            d_textArea.setCaretPosition(doc.getLength());
                        }
                    }
                });
            }
        });
        
        // Stays 1000 (one unit) when no stop time is set, giving the progress text "0.0s / 1.0s".
        // Otherwise the stop time in the application's time unit is multiplied by 1000, so 600
        // gives 600000 and "0.0s / 600.0s".
        d_endSimTime = 1000.0;
        UnitDouble stopTime = d_mediator.getSimParams().getTime().getStopTime();
        if (stopTime != null)
            d_endSimTime = stopTime.getValue(((EltaBex)Application.getApp()).getUnitSystem().getTimeUnit()) * 1000.0;
        d_ammtProgStr = "0.0s / " + d_endSimTime / 1000 + "s";
        d_ammtRemLbl = new guiLabel("");
        d_ammtElapsedLbl = new guiLabel("0:00:00");
        d_ammtProgLbl = new guiLabel(d_ammtProgStr);
        
        Image i = (new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/fds_icon16.gif"))).getImage();
        this.setIconImage(i);
        
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        
        d_kill.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                killFDS();
            }
        });
        
        d_stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                gentleStop();
            }
        });
        
        // Enabled in runFDS and runClusterFDS after the process has started, and disabled again
        // after it exits.
        d_kill.setEnabled(false);
        d_stop.setEnabled(false);
        d_textArea.setEditable(false);
        d_textScrollPane.setAutoscrolls(true);
        
        // listen to runsv value
        d_cbRunSV.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The checkbox state is saved as a preference at once; loadValues reads it back on
                // the next start, except in preview mode.
                PyroPrefs.set(PyroPrefs.PREF_RUNSV, d_cbRunSV.isSelected());
            }
        });
        
        /*=== NEEDED FOR GENTLE STOP ==================*/
        this.d_datafile = new File(datafile);
        // The CHID names both the stop file used by gentleStop and the .smv file the viewer opens,
        // and both live in the input file's directory.
        this.d_chid = FDS5Renderer.getProperCHID(datafile);
        /*=============================================*/
        
        this.d_svFilename = new File(d_datafile.getParent(), d_chid + ".smv").getPath();
        
        d_bRunSV.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Run on a new thread because runSmokeview waits for the viewer to exit.
                Thread t = new Thread() {
                    public void run() {
                        runSmokeview(d_svFilename);
                    }
                };
                t.start();
            }
        });
        
        d_bSaveLog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                saveLog();
            }
        });
        
        // set this frame's size
        setSize(500,500);
        setResizable(true);
        
        // layout items (using gridbag)
        int row = 0;
        // Rows are: header, output area (the only row that grows vertically), three label pairs,
        // checkbox and buttons. row is advanced only after the second column of each label pair.
        GridBagUtil.add( cp, new FlashyHeader(),          0,row++, 6,1, 12,12, 0, 12,      GridBagConstraints.NONE, 1.0, 0.0 );
        GridBagUtil.add( cp, d_textScrollPane,            0,row++, 6,1, 12,12, 0, 12,            GridBagConstraints.BOTH, 1.0, 1.0, 10 );
        GridBagUtil.add( cp, d_progressLbl,               0,row,   1,1, 12,12, 0,  0,    GridBagConstraints.NONE, 0.0, 0.0, 17 );
        GridBagUtil.add( cp, d_ammtProgLbl,               1,row++, 1,1, 12, 6, 0, 12, GridBagConstraints.HORIZONTAL, 0.0, 0.0, 17 );
        GridBagUtil.add( cp, d_timeElapsedLbl,            0,row,   1,1,  6,12, 0,  0,    GridBagConstraints.NONE, 0.0, 0.0, 17 );
        GridBagUtil.add( cp, d_ammtElapsedLbl,            1,row++, 1,1,  6, 6, 0,  0,    GridBagConstraints.NONE, 0.0, 0.0, 17 );
        GridBagUtil.add( cp, d_timeRemLbl,                0,row,   1,1,  6,12, 0,  0,    GridBagConstraints.NONE, 0.0, 0.0, 17 );
        GridBagUtil.add( cp, d_ammtRemLbl,                1,row++, 1,1,  6, 6, 0,  0,    GridBagConstraints.NONE, 0.0, 0.0, 17 );
        GridBagUtil.add( cp, d_cbRunSV,                   0,row++, 6,1, 12, 0, 0,  0,          GridBagConstraints.NONE, 0.0, 0.0, 10 );
        guiPanel buttonPanel = new guiPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));
        buttonPanel.add( d_kill );
        buttonPanel.add( d_stop );
        buttonPanel.add( d_bRunSV );
        buttonPanel.add( d_bSaveLog );
        GridBagUtil.add( cp, buttonPanel,                 0,row++, 6,1, 12, 0, 12, 0,                  GridBagConstraints.NONE, 0.0, 0.0, 10 );
    }
    
    /**
     * The viewer modes disable the d_bRunSV button, and nothing in this class enables it again.
     */
    private void setMode(int mode) {
        this.d_mode = mode;
        if ( d_mode == SV_PREVIEW_MODE || d_mode == SV_RUN_MODE ) {
            d_bRunSV.setEnabled(false);
        }
    }
    
    /*===========================================================
     * METHODS
     *===========================================================*/
    public void saveLog() {
        // Returns without writing when the save dialog yields no file; a write failure shows an
        // error dialog instead of propagating.
        File f = EltaBex.getFilenames().getSaveFile(this, new String[] { "log", __("Log Files") } );
        if (f == null)
            return;

        try {
            PrintWriter o = new PrintWriter(new FileOutputStream(f));
            o.print(d_textArea.getText());
            o.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, __("An unknown error occurred trying to write the file."),
                                                __("Error Writing File"), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * isRunning counts simulations of every instance. On OK, this window's process is killed
     * (killFDS waits for it to exit) before the frame closes; any other choice keeps the frame
     * open by returning false.
     */
    public boolean close() {
        if (isRunning()) {
            int opt = JOptionPane.showConfirmDialog(this, __("Close and terminate FDS simulation?"), 
                                                    __("Simulation in Progress"), JOptionPane.OK_CANCEL_OPTION);
            if (opt != JOptionPane.OK_OPTION) return false;
            this.killFDS();
        }
        return super.close();
    }
    
    /**
     * Preview mode always ticks the checkbox so that startFDSExecution goes on to launch the
     * viewer; other modes restore the saved preference. Relies on setMode having run first, as it
     * does in the start methods.
     */
    public void loadValues() {
        boolean runsv;
        if (d_mode == SV_PREVIEW_MODE) {
            d_cbRunSV.setSelected(true);
        } else {
            runsv = PyroPrefs.getBoolean(PyroPrefs.PREF_RUNSV);
            d_cbRunSV.setSelected(runsv);
        }
    }

    /**
     * smvFilename is the input data file path here. The viewer runs only when the launch returned
     * 0 and the box is ticked; the -1 from any failed check or launch skips it.
     */
    private void startFDSExecution(String smvFilename, int nGrids) {
        // Check for an already existent .stop file. If one already exists, delete it.
        File checkStop = this.getStopFile();
        // The stop file ends a run cleanly, so one left over from an earlier gentleStop would end
        // the new run; it is removed before launching.
        if (checkStop.exists()) checkStop.delete();
        
        int retVal = this.runFDS(smvFilename, nGrids);
        System.out.println("FDS Exit Code: " + retVal);
        
        // don't start sv if FDS did not execute correctly
        if (retVal == 0 && d_cbRunSV.isSelected()) {
            this.runSmokeview(d_svFilename);
        }
    }
    
    private void startClusterFDSExecution( Map<String, Integer> hosts, String path, File fdsExec ) {
        // Check for an already existent .stop file. If one already exists, delete it.
        File checkStop = this.getStopFile();
        if (checkStop.exists()) checkStop.delete();

        // Same sequence as startFDSExecution, but over the cluster command line built by
        // runClusterFDS.
        int retVal = this.runClusterFDS(hosts, path, fdsExec);
        System.out.println("FDS Exit Code: " + retVal);

        // don't start sv if FDS did not execute correctly
        if (retVal == 0 && d_cbRunSV.isSelected()) {
            this.runSmokeview(d_svFilename);
        }
    }

    /**
     * Returns the child's exit code, or -1 after reporting a missing setting, failed
     * authentication, missing file or launch failure. d_mode picks the executable: serial for
     * preview and plain runs, MPI for MPI runs, OpenMP for OpenMP runs. Every accepted mode is
     * started through the launcher at getRunFDSLocation.
     */
    private int runFDS(String smvFilename, int nGrids) {
        /*=== Get pointer to FDS executable ==========================*/
        String fdsLoc = EltaBex.getApp().getFDSLocation(); // fds.exe (not parallel)
        String fds_mpiLoc = EltaBex.getApp().getRunFDSLocation(); // runfds.exe launcher
        String fds_openmpLoc = EltaBex.getApp().getFDSOpenMpLocation(); // open mp fds executable
        String fds_mpi_openmpLoc = EltaBex.getApp().getFDSMPILocation(); // parallel fds executable
        String fdsExecLoc = EltaBex.getApp().getMPIExecLocation(); // mpiexec.exe
               
        /*=== Make sure the FDS exec's exist =========================*/
        String fdsLoc2 = null; 
        switch( d_mode ) {
            case SV_PREVIEW_MODE:
            case FDS_RUN_MODE:
                fdsLoc2 = fdsLoc;
                break;
            case FDS_MPI_RUN_MODE:
                fdsLoc2 = fds_mpi_openmpLoc;
                break;
            case FDS_OPENMP_RUN_MODE:
                fdsLoc2 = fds_openmpLoc;
                break;
            default:
                assert(false);
        }
        // Also reached for SV_RUN_MODE, which matches no case, when assertions are disabled.
        if (fdsLoc2 == null) {
            JOptionPane.showMessageDialog
                (
                    Application.getApp().getActiveFrame(),
                    __("The location for FDS has not yet been specified.  Please do so by") + nl +
                    __("going to \"File->Preferences.\""),
                    __("Invalid FDS File Specified"),
                    JOptionPane.ERROR_MESSAGE
                );
            return -1;
        }
        
        String[] fdsExec = null; // this will be determined based on local vs. parallel execution
        
        /* --- BEGIN parallel processing verification */
        if ( d_mode == FDS_MPI_RUN_MODE ) {
            // Credentials are checked against the MPI launcher on the configured port before any
            // file checks; a failure is reported in the text area, not in a dialog.
            int smpdPort = EltaBex.getApp().getSmpdPort();
            File fdsExecFile = new File(fdsExecLoc);
            if (!MPIUtil.mpiAuth(this, fdsExecFile, smpdPort)) {
                println(__("Invalid username or password.") );
                println(__("Parallel FDS was unable to start processes on this computer."));
                return -1;
            }
            
            File fds_mpiLocFile = new File(fdsLoc2);
            if (!fds_mpiLocFile.exists()) {
                JOptionPane.showMessageDialog
                    (
                            Application.getApp().getActiveFrame(),
                            __("The location for FDS_MPI has not yet been specified.  Please do so by") + nl +
                            __("going to \"File->Preferences.\""),
                            __("Invalid FDS_MPI File Specified"),
                            JOptionPane.ERROR_MESSAGE
                     );
                return -1;
            }
            
            File fdsExecLocFile = new File(fdsExecLoc);
            if ( !fdsExecLocFile.exists() ) {
                JOptionPane.showMessageDialog( 
                        Application.getApp().getActiveFrame(),
                        __("Cannot find program launcher (mpiexec.exe)."),
                        __("Error Lanuching FDS"),
                        JOptionPane.ERROR_MESSAGE );
                return -1;
            }
        
            // With nGrids 4 the command is: launcher, mpiexec path, -noprompt, -port <port>,
            // -priority 1:3, -channel ssm, -n 4, the MPI executable, then the input path wrapped
            // in double quotes.
            fdsExec = new String[]{
                fds_mpiLoc,
                fdsExecLoc,
                "-noprompt",
                "-port",
                Integer.toString(smpdPort),
                "-priority",
                "1:3",
                "-channel",
                "ssm",
                "-n",
                Integer.toString(nGrids),
                fdsLoc2,
                "\"" + smvFilename + "\""
            };
            
        /* --- BEGIN "local" fds execution */
        } else {
            File locExecFile = new File(fdsLoc2);
            if (!locExecFile.exists()) {
                JOptionPane.showMessageDialog(
                        Application.getApp().getActiveFrame(),
                        __("The location specified for FDS is invalid.  Please specify a valid file by") + nl +
                        __("going to \"File->Preferences.\""),
                        __("Invalid FDS File Specified"),
                        JOptionPane.ERROR_MESSAGE);
                return -1;
            }

            File fdsScriptFile = new File( fds_mpiLoc );
            if ( !fdsScriptFile.exists() ) {
                JOptionPane.showMessageDialog( 
                        Application.getApp().getActiveFrame(),
                        __("Cannot find program launcher (runfds.exe)."),
                        __("Error Lanuching FDS"),
                        JOptionPane.ERROR_MESSAGE );
                return -1;
            }
            
            // Local runs pass the launcher /belownormal, the chosen executable and the quoted
            // input path.
            fdsExec = new String[]{
                fds_mpiLoc,
                "/belownormal",
                fdsLoc2,
                "\"" + smvFilename + "\""
            };
        }
        // END fds run mode

        int retVal;

        /*=== Execute FDS ================================================*/
        try {
            System.out.println();
            // A null environment makes the child inherit this process's environment; the working
            // directory is the input file's folder, where the stop and .smv files are named.
            String[] cmdEnv = null;
            File fds_mpiLocationFile = new File(smvFilename);
            File path = fds_mpiLocationFile.getParentFile();
            // Counted as running before exec, so close() already asks for confirmation while the
            // process is starting.
            setRunning(true);
            Process fdsProc = Runtime.getRuntime().exec(fdsExec, cmdEnv, path);
            // when EltaBex terminates, FDS will also terminate
            ProcessDestroyer pd = new ProcessDestroyer(fdsProc);
            // The hook destroys the child if the JVM exits during the wait; it is removed once the
            // child has exited on its own.
            Runtime.getRuntime().addShutdownHook(pd);
            
            // Readers are attached before waitFor, or the child could block on a full output pipe.
            monitorProcess(fdsProc, "FDS", fdsLoc2, FDSTextMonitor.class );
            // Set only after monitoring has started, so Kill, Stop and killFDS have no process to
            // act on before this point.
            d_fdsProcess = fdsProc;
            d_kill.setEnabled(true);
            d_stop.setEnabled(true);
            
            // Blocks until the simulation exits, whether normally, through the stop file or
            // through killFDS.
            retVal = fdsProc.waitFor();
            d_kill.setEnabled(false);
            d_stop.setEnabled(false);
            
            // we don't need to kill FDS now
            Runtime.getRuntime().removeShutdownHook(pd);
            
            setRunning(false);
            // Gives the readers up to a second each to drain the last output before the timing
            // labels are marked finished.
            stopMonitoring(fdsProc);
            d_fdsProcess = null;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(),
                                          __("An unknown error ocurred while attempting to run FDS."),
                                          __("Error While Executing FDS"),
                                          JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        
        return retVal;
    }
    
    /**
     * Cluster variant: the caller supplies the MPI executable, and it is run across the listed
     * hosts with the input paths in UNC form. Returns the exit code, or -1 after an error dialog
     * or text message.
     */
    private int runClusterFDS( Map<String, Integer> clusterHosts, String fdsFilename, File fdsMpiLoc ) {
        File fdsExecLocFile = new File(EltaBex.getApp().getMPIExecLocation());

        /* --- BEGIN parallel processing verification */
        String fdsScriptLoc = EltaBex.getApp().getRunFDSLocation();
        if (fdsMpiLoc == null) {
            JOptionPane.showMessageDialog
                    (
                            Application.getApp().getActiveFrame(),
                            __("The location for FDS has not yet been specified.  Please do so by") + nl +
                            __("going to \"File->Preferences.\""),
                            __("Invalid FDS File Specified"),
                            JOptionPane.ERROR_MESSAGE
                     );
            return -1;
        }
        
        int smpdPort = EltaBex.getApp().getClusterPort();
        if (!MPIUtil.mpiAuth( this, fdsExecLocFile, smpdPort )) {
            println(__("Invalid username or password.") );
            println(__("Cluster FDS was unable to start processes on this computer."));
            return -1;
        }

        if ( !fdsMpiLoc.exists() ) {
            JOptionPane.showMessageDialog
                    (
                            Application.getApp().getActiveFrame(),
                            __("The location for FDS_MPI has not yet been specified.  Please do so by") + nl +
                            __("going to \"File->Preferences.\""),
                            __("Invalid FDS_MPI File Specified"),
                            JOptionPane.ERROR_MESSAGE
                     );
            return -1;
        }

        if ( !fdsExecLocFile.exists() ) {
            JOptionPane.showMessageDialog( 
                    Application.getApp().getActiveFrame(),
                    __("Cannot find program launcher (mpiexec.exe)."),
                    __("Error Lanuching FDS"),
                    JOptionPane.ERROR_MESSAGE );
            return -1;
        }
        
        String fdsFilenameUnc, fdsPathUnc;
        try {
            fdsFilenameUnc = UncUtil.convertToUnc(this.d_datafile.getPath());
            fdsPathUnc = UncUtil.convertToUnc(this.d_datafile.getParent());
        } catch (Throwable t) {
            t.printStackTrace();
            JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(), __("Unable to convert FDS file to UNC format."));
            return -1;
        }
        

        List<String> cmd = new ArrayList<String>();
        // For hosts {a=2, b=4} this adds "-hosts 2 a 2 b 4", with the pairs in the map's iteration
        // order. Only the executable's file name is passed, together with -dir and the input
        // folder's UNC path.
        cmd.add(fdsScriptLoc); cmd.add(fdsExecLocFile.getPath()); cmd.add("-noprompt"); cmd.add("-port"); cmd.add(Integer.toString(smpdPort));
        cmd.add("-hosts"); cmd.add(Integer.toString(clusterHosts.size()));
        for (String host : clusterHosts.keySet()) { cmd.add(host); cmd.add(clusterHosts.get(host).toString()); }
        cmd.add("-priority"); cmd.add("1:3"); cmd.add("-channel"); cmd.add("ssm");
        cmd.add("-dir"); cmd.add(fdsPathUnc);
        cmd.add(fdsMpiLoc.getName()); cmd.add(fdsFilenameUnc);
        
        /*=== Execute FDS ================================================*/
        int retVal;
        try {
            String[] cmdEnv = null;
            // The working directory is the mpiexec folder, unlike runFDS, which uses the input
            // file's folder.
            File path = new File(fdsExecLocFile.getParent());
            setRunning(true);
            Process fdsProc = Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]), cmdEnv, path);
            
            // when EltaBex terminates, FDS will also terminate
            ProcessDestroyer pd = new ProcessDestroyer(fdsProc);
            Runtime.getRuntime().addShutdownHook(pd);
            
            monitorProcess(fdsProc, "FDS", fdsMpiLoc.toString(), FDSTextMonitor.class );
            d_fdsProcess = fdsProc;
            d_kill.setEnabled(true);
            d_stop.setEnabled(true);
            
            retVal = fdsProc.waitFor();
            d_kill.setEnabled(false);
            d_stop.setEnabled(false);
            
            // we don't need to kill FDS now
            Runtime.getRuntime().removeShutdownHook(pd);
            
            setRunning(false);
            stopMonitoring(fdsProc);
            d_fdsProcess = null;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(),
                                          __("An unknown error ocurred while attempting to run FDS."),
                                          __("Error While Executing FDS"),
                                          JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        
        return retVal;
    }
    
    /**
     * Runs the configured viewer on smvFilename in that file's folder, waits for it, and returns
     * its exit code or -1.
     */
    private int runSmokeview(String smvFilename) {
        String smvExec = EltaBex.getApp().getSmokeviewLocation();
        
        // test if smokeview exists
        File smvExecFile = new File(smvExec);
        if (!smvExecFile.exists()) {
            JOptionPane.showMessageDialog(
                        Application.getApp().getActiveFrame(),
                        __("The location specified for Smokeview is invalid.  Please specify a valid file by") + nl +
                        __("going to \"File->Preferences.\""),
                        __("Invalid Smokeview File Specified"),
                        JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        
        // start and monitor execution
        try {
            File smvFile = new File(smvFilename);
            String[] smvCmd;
            // An empty array rather than null, so the viewer starts with no environment variables
            // instead of inheriting them.
            String[] smvEnv = new String[0];
            
            smvCmd = new String[]{smvExec, smvFilename};
            
            Process p = Runtime.getRuntime().exec(smvCmd, smvEnv, smvFile.getParentFile());
            // when EltaBex terminates, SMV will also terminate
            ProcessDestroyer pd = new ProcessDestroyer(p);
            Runtime.getRuntime().addShutdownHook(pd);
            
            monitorProcess(p, "Smokeview", smvExec, TextMonitor.class);
            int retVal = p.waitFor();
            // removeShutdownHook is attempted only while the hook thread has not started, that is,
            // while the JVM is not already running it.
            if (pd.getState() == Thread.State.NEW)
                Runtime.getRuntime().removeShutdownHook(pd);
            stopMonitoring(p);
            
            // if we are running in preview mode, and we successfully called smokeview, exit
            if ((d_mode == SV_PREVIEW_MODE || d_mode == SV_RUN_MODE) && retVal == 0) {
                this.setVisible(false);
            }
            
            return retVal;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(Application.getApp().getActiveFrame(),
                                          __("An unknown error ocurred while attempting to run FDS."),
                                          __("Error While Executing FDS"),
                                          JOptionPane.ERROR_MESSAGE);
        }
        
        return -1;
    }
    
    /**
     * Builds stdout and stderr readers of the given TextMonitor subclass by reflection. As inner
     * classes, their constructors take the enclosing FDSRunMonitor as a hidden first parameter,
     * hence FDSRunMonitor.class in the lookup.
     */
    private void monitorProcess(Process p, String name, String loc, Class<? extends TextMonitor> monitorType ) {
        TextMonitor output, error;
        try {
            Constructor<? extends TextMonitor> c = monitorType.getConstructor(
                new Class[]{ FDSRunMonitor.class, InputStream.class, Color.class, boolean.class });
            
            // if nothing is being monitored
            if (d_process==null) {
                print(nl + "Starting " + name + ": " + loc + "..." + nl + "" + nl);
                output = c.newInstance(new Object[]{ this, p.getInputStream(), Color.BLUE, true } );
                error = c.newInstance(new Object[]{ this, p.getErrorStream(), Color.RED, true } );
                d_process = p;
            } else {
                output = c.newInstance(new Object[]{ this, p.getInputStream(), Color.BLUE, false } );
                error = c.newInstance(new Object[]{ this, p.getErrorStream(), Color.RED, false } );
            }
        } catch (Exception e) {
            e.printStackTrace();
            assert(false);
            return;
        }
        
        // put to monitored process table
        d_monitoredProcesses.put(p, new MonitoredProcess(p, output, error));
        output.startMonitoring();
        error.startMonitoring();
    }
    
    /**
     * Forces FDS to stop and waits for it to exit.
     */
    public void killFDS() {
        // Does nothing when no simulation is being waited on, for example after it has already
        // exited.
        if (d_fdsProcess == null) {
            return;
        }
        
        try {
            // see if we can stop it cleanly
            d_fdsProcess.getOutputStream().write(3);
            d_fdsProcess.getOutputStream().flush();
            d_fdsProcess.destroy();
            
            // wait for exit
            d_fdsProcess.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File getStopFile() {
        // Resolves to <input folder>/<CHID>.stop; with CHID "room" this is room.stop beside the
        // input file.
        File parent = this.d_datafile.getParentFile();
        String stopFile = this.d_chid + ".stop";
        return new File(parent, stopFile);
    }
    
    /**
     * Requests a clean stop by creating the stop file, then waits on the calling thread for the
     * process to exit, with the window disabled and the wait cursor shown. Exceptions are ignored
     * so the cursor is always restored.
     */
    public void gentleStop() {
        beginWaitCursor();
        
        try {
            // Create a file named "CHID.stop" next to the input file
            // This will stop FDS in a clean fashion
            File stopFile = getStopFile();
            stopFile.createNewFile();
            d_fdsProcess.waitFor();
        } catch (Exception e) {
        }
        
        endWaitCursor();
    }
    
    public void beginWaitCursor() {
        // The root pane is disabled before the wait cursor is shown and enabled again after it is
        // cleared, in mirror order.
        getRootPane().setEnabled(false);
        super.beginWaitCursor();
    }
    
    public void endWaitCursor() {
        super.endWaitCursor();
        getRootPane().setEnabled(true);
    }
    
    private void stopMonitoring(Process p) {
        // Acts only on registered processes; clears d_process when it was the printing one, so the
        // next monitored process prints.
        MonitoredProcess mp = d_monitoredProcesses.remove(p);
        if (mp!=null) {
            if (d_process == p)
                d_process = null;
            
            // The process has ended: let the monitors take in the last lines it wrote first.
            try {
                mp.d_outputMonitor.join(1000);
                mp.d_errorMonitor.join(1000);
            } catch (InterruptedException e) {
            }
            // For FDSTextMonitor this freezes the elapsed label and sets the remaining time to 0
            // for the next timer tick; the base TextMonitor does nothing here.
            mp.d_errorMonitor.stopMonitoring();
            mp.d_outputMonitor.stopMonitoring();
        }
    }
    
    /**
     * Copies is to os line by line with the platform line separator, then closes the writer and
     * with it os; returns false on any exception.
     */
    public boolean redirectStream(OutputStream os, InputStream is) {
        try {
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader br        = new BufferedReader(reader);
            PrintWriter writer       = new PrintWriter(os);
            String line              = null;
            
            while ((line = br.readLine()) != null) {
                writer.println(line);
            }
            
            writer.flush();
            writer.close();
        } catch (Exception e) {
            return false;
        }
        
        return true;
    }
    
    public void print(String str) {
        // Appending fires the document listener, which scrolls to the start of the last line.
        d_textArea.append(str);
    }
    
    public void println(String str) {
        d_textArea.append(str);
        d_textArea.append(nl);
    }
    
    /*===========================================================
     * AUXILLARY CLASSES
     *===========================================================*/
    private static class MonitoredProcess {
        public Process d_process;
        public TextMonitor d_outputMonitor;
        public TextMonitor d_errorMonitor;
        
        public MonitoredProcess(Process p, TextMonitor monitorOutput, TextMonitor monitorError) {
            this.d_process        = p;
            this.d_outputMonitor = monitorOutput;
            this.d_errorMonitor   = monitorError;
        }
    }
    
    /**
     * Shutdown hook: destroys its own process, then calls killFDS, which acts on whatever
     * simulation this window is currently waiting on.
     */
    private class ProcessDestroyer extends Thread {
        private final Process pid;
        
        public ProcessDestroyer(Process p) {
            this.pid = p;
        }
        
        public void run() {
            // This first forcibly destroys this hook's own process, then stops the window's
            // current FDS process.
            pid.destroy();
            killFDS();
        }
    }
    
    /**
     * This helper class reads stream output until the stream ends
     */
    public class TextMonitor extends Thread {
        private InputStream d_stream;
        private Color d_textColor;
        protected volatile boolean d_running = true;
        private boolean d_print;
        
        public TextMonitor(InputStream is, Color textColor, boolean printAll) {
            d_stream      = is;
            d_textColor   = textColor;
            d_print       = printAll;
        }
        
        public void startMonitoring() {
            d_running = true;
            start();
        }
        
        /**
         * Does nothing in the base class; FDSTextMonitor overrides it to end its own timing state.
         */
        public void stopMonitoring() { }
        
        public boolean isRunning() { return d_running; }
        
        protected void parseLine(String line) { }
        
        public void run() {
            try {
                InputStreamReader reader = new InputStreamReader(d_stream);
                BufferedReader br        = new BufferedReader(reader);
                String line              = null;
               
                while (d_running && (line = br.readLine()) != null) {
                    if (d_print)
                        println(line);
                    parseLine(line);
                }
                
                // At end of stream a line separator is printed to set this output apart from the
                // next.
                if (d_print)
                    print(nl);
                // A read error ends the thread silently, without printing the separator.
                d_running = false;
            } catch (Exception e) {
            }
        }
    }
    
    /*===========================================================
     * AUXILLARY CLASSES - TIMING OF FDS
     *===========================================================*/
    /**
     * This helper class reads stream output until the stream ends
     */
    public class FDSTextMonitor extends TextMonitor implements ActionListener {
        /**
         * d_remainingTime is in seconds and counts down by one per tick between estimates. It
         * starts at 0, so the first tick shows 0:00:00 and drops it to -1, after which the label
         * stays unchanged until a progress line arrives.
         */
        private int d_remainingTime,
                    d_timeElapsed;
        
        private StringTokenizer d_token;
        
        // Time variables
        private long d_startTime     = System.currentTimeMillis(),
                     d_checkTime,
                     d_prevTime      = d_startTime;
        
        /**
         * Simulated times are in milliseconds (value × 1000); d_requiredTotal is the smoothed
         * estimate of total wall time in ms, and d_count counts the parsed progress lines.
         */
        private double d_requiredTotal = 0.0,
                       d_requiredAvg   = 0.0,
                       d_required,
                       d_count         = 0.0,
                       d_prevSimTime   = 0.0,
                       d_currentSimTime;
        
        private double d_e;
        
        public FDSTextMonitor(InputStream is, Color textColor, boolean printAll) {
            super(is, textColor, printAll);
            
            d_timeElapsed = 0;
            Timer timer = new Timer(1000, this);
            timer.start();
        }
        
        public void actionPerformed(ActionEvent a) {
            // handle time remaining
            if (d_remainingTime >= 0) {
                int time = d_remainingTime;
                d_remainingTime--;
                
                // calculate hours
                int hrs = time/3600; 
                time -= hrs*3600;
                
                int min = time/60;
                time -= min*60;
                
                int sec = time;
                if (sec < 0) sec = 0;
                
                // set strings
                String timeStr = hrs + ":";
                timeStr += (min>=10) ? min+":" : "0"+min+":";
                timeStr += (sec>=10) ? sec+"" : "0"+sec;
                d_ammtRemLbl.setText(timeStr);
            }
            
            // handle time elapsed
            if (!d_endTime) {
                int time = d_timeElapsed;
                ++d_timeElapsed;
                
                int hrs = time/3600;
                time -= hrs*3600;
                
                int min = time/60;
                time -= min*60;
                
                int sec = time;
                
                String timeStr = hrs + ":";
                timeStr += (min>=10) ? min+":" : "0"+min+":";
                timeStr += (sec>=10) ? sec+"" : "0"+sec;
                d_ammtElapsedLbl.setText(timeStr);
            }
        }
        
        public void stopMonitoring() {
            // Also ends the read loop after the current line.
            d_running  = false;
            d_endTime = true;
            d_remainingTime = 0; // to show 0:00:00
        }
        
        protected void parseLine(String line) {
            // handle FDS line
            d_token = new StringTokenizer(line, ",\t s:");
            if (d_token.hasMoreTokens()) {
                String firstWord = d_token.nextToken();
                
                // handle time remaining
                if (firstWord.equals("Time")) {
                    // The four tokens after the first are skipped, and the fifth is read as the
                    // simulated time.
                    d_token.nextToken();
                    d_token.nextToken();
                    d_token.nextToken();
                    d_token.nextToken();
                    try {
                        // Time calculuations
                        d_checkTime     = System.currentTimeMillis();
                        d_count         += 1;
                        // Smoothing weight 2/(n+1): the first line gives 1, so its estimate is
                        // taken as is; the second gives 2/3 and the third 1/2, shrinking as more
                        // lines arrive.
                        d_e             = 2.0 / (d_count + 1.0);
                        d_currentSimTime   = ( new Double( d_token.nextToken() ).doubleValue() ) * 1000.0;
                        int timeStep    = (int)(d_checkTime - d_prevTime);
                        
                        // Update progress value
                        d_ammtProgStr = (d_currentSimTime/1000) + "s / " + d_endSimTime/1000 + "s";
                        d_ammtProgLbl.setText(d_ammtProgStr);
                        
                        // Required time for simulation
                        d_required = (timeStep) * d_endSimTime/(d_currentSimTime - d_prevSimTime);
                        d_requiredTotal = (d_e) * (d_required) + (1.0 - d_e) * (d_requiredTotal);
                        
                        d_requiredAvg = d_requiredTotal;
                        // Remaining seconds are (estimate − elapsed ms) cast to int and then
                        // divided by 1000; an estimate of 480000 with 2000 ms since start gives
                        // 478.
                        d_remainingTime = (int)(d_requiredAvg - (d_checkTime - d_startTime) )/1000;
                        
                        d_prevSimTime  = d_currentSimTime;
                        d_prevTime     = d_checkTime;
                    } catch(Exception num) {
                        System.out.println("Line in incorrect format\n"+line);
                    }
                } else if (firstWord.equals("STOP")) {
                    // FDS is done, or has crashed
                    d_endTime = true;
                }
            }
        }
    }
    
    /**
     * Text area that paints a tiled logo image at 10% opacity behind its text; if the image fails
     * to load, it paints as a plain text area.
     */
    private class CustomTextArea extends JTextArea {
        private BufferedImage nistLogo;
        private final Composite alpha;
        
        public CustomTextArea() {
            try {
                nistLogo = ImageIO.read(ClassLoader.getSystemResource("eltabex/icons/nist_logo.gif"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f);
        }
        
        public void paintComponent( Graphics g ) {
            super.paintComponent(g);
            
            if (nistLogo == null)
                return;
            
            final Rectangle b = getBounds();
            int x = 0, y = 0;
            
            // draw the NIST logo, tiled
            Graphics2D g2d   = (Graphics2D)g;
            Composite saved  = g2d.getComposite();
            g2d.setComposite(alpha);
            // Tiles column by column from the top-left corner until the area's width and height
            // are covered, then restores the previous composite.
            while (x < b.width) {
                while (y < b.height) {
                    g.drawImage(nistLogo, x, y, nistLogo.getWidth(), nistLogo.getHeight(), this);
                    y += nistLogo.getHeight();
                }
                y = 0;
                x += nistLogo.getWidth();
            }
            g2d.setComposite(saved);
        }
    }
    
    /**
     * Header with the logo image spanning five rows on the left and three text lines on the right;
     * glue rows above and below centre the text vertically.
     */
    private class FlashyHeader extends JPanel {
        public FlashyHeader() {
            super(new GridBagLayout());
            ImageIcon image = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/fds_logo.gif"));
            JLabel img = new JLabel(image);
            guiLabel title   = new guiLabel("<html><b>Fire Dynamics Simulator (FDS)</b>");
            guiLabel orgn    = new guiLabel("Building and Fire Research Laboratory");
            guiLabel ornt    = new guiLabel("National Institute of Standards and Technology (NIST)");
            
            GridBagUtil.add(this, img,                 0,0, 1,5, 0,0,0,0);
            
            GridBagUtil.add(this, Box.createGlue(),    1,0, 1,1, 0,0,0,0,
                            GridBagConstraints.VERTICAL, 0.0, 1.0);
            GridBagUtil.add(this, title,               1,1, 1,1, 0,12,0,0);
            GridBagUtil.add(this, orgn,                1,2, 1,1, 0,12,0,0);
            GridBagUtil.add(this, ornt,                1,3, 1,1, 0,12,0,0);
            GridBagUtil.add(this, Box.createGlue(),    1,4, 1,1, 0,0,0,0,
                            GridBagConstraints.VERTICAL, 0.0, 1.0);
        }
    }

    /**
     * True while any instance has a simulation between setRunning(true) and setRunning(false).
     */
    public static synchronized boolean isRunning() {
        return 0 < d_nRunning;
    }
    
    private static synchronized void setRunning(boolean running) {
        // Adds 1 when a launch begins and subtracts 1 after its process exits; the assertion
        // checks that the count has not gone negative.
        d_nRunning += (running) ? 1 : -1;
        assert(-1 < d_nRunning);
    }
}
