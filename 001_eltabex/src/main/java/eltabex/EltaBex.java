/*
 * Runs the main window of a model editor that prepares FDS input. It reads command-line arguments,
 * builds the frame (a tree view beside tabbed 3D, 2D and record views, plus menus and a toolbar),
 * then acquires a license. The PyroMod mediator holds the model, and its event channel ties the
 * parts together: ModifiedDomainListener turns model events into a modified flag and the window
 * title, AutoSaveListener reconfigures autosave, and the export actions re-check whether they are
 * enabled. Saving writes a header, the mediator's model and then view state to an object stream. A
 * filename-changed event after a successful save resets the modified state. The view menu and
 * toolbar are rebuilt on tab changes and after licensing, so they must be built after the views
 * exist.
 */
package eltabex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jscience.physics.units.NonSI;

import eltabex.domain.FDSRun;
import eltabex.domain.INamed;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.domain.reaction.Reaction;
import eltabex.gui.FDSRunMonitor;
import eltabex.gui.PreferencesDialog;
import eltabex.gui.ReplaceDlg;
import eltabex.gui.SnapshotDialog;
import eltabex.gui.guiUtil;
import eltabex.io.ImportFDSFile;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSRenderProps;
import eltabex.mv.ModelView;
import eltabex.mv.snappers.SnapToGrid;
import eltabex.recordview.RecordView;
import eltabex.treeview.PyroTreeView;
import eltabex.unitsystem.EnglishUS;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.BooleanAction;
import melvotra.gui.Document;
import melvotra.gui.DropDownButton;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MRUListener;
import melvotra.gui.MRUMenu;
import melvotra.gui.Modifiable;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.MutuallyExclusiveAction;
import melvotra.gui.SelectableActionListener;
import melvotra.gui.Utils;
import melvotra.gui.colorscheme.ColorMgrMenu;
import melvotra.gui.colorscheme.ColorScheme;
import melvotra.gui.guiAction;
import melvotra.gui.guiDialog;
import melvotra.gui.guiExceptionError;
import melvotra.gui.guiMenu;
import melvotra.gui.guiPanel;
import melvotra.io.FilenameManager;
import melvotra.io.MRUFileList;
import melvotra.license3.ActivationDlg;
import melvotra.license3.LicensePrompt;
import melvotra.scene3d.nativebuffered.RenderWindow;
import melvotra.units.UnitDouble;
import melvotra.util.Disposable;
import melvotra.util.DisposableCounter;
import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.IEventRecord;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.TeciProps;
import melvotra.util.theUtil;

public class EltaBex extends Application implements Disposable {

	/**
	 * True whenever the FDS7 system property is defined, whatever its value; an empty -DFDS7=
	 * counts too.
	 */
	public static final boolean FSD7 = System.getProperty("FDS7")!=null;
	private EltaBexLM d_licenseMgr;
	private PyroMod d_mediator;
	/**
	 * Absolute path of the model file last saved or set through setFilename; null means the window
	 * title shows Untitled and Save must prompt for a file.
	 */
	private String d_filename;
	/**
	 * When true, Save behaves like Save As. ModifiedDomainListener.reset copies it into the
	 * modified flag, so a model carrying it still counts as modified after a filename change.
	 */
	private boolean d_forceSavePrompt;
	private MRUFileList d_mruModelFiles;
	private MRUMenu d_mruModelMenu;
	/**
	 * A second most-recently-used list for FDS input files, kept apart from the model-file list by
	 * its own key prefix in the shared properties.
	 */
	private MRUFileList d_mruFDSFiles;
	private MRUMenu d_mruFDSMenu;
	private EltaBexColors d_colorManager;
	private ColorMgrMenu d_colorMenu;
	/**
	 * Receives every mediator event batch and is the only source of isModified for saving,
	 * quitting, autosave and the title.
	 */
	private ModifiedDomainListener d_modifiedTracker;

	private PyroTreeView d_treeView;
	private ModelView d_3dView;
	private SnapToGrid d_snapToGrid3D;
	private RecordView d_recordView;
	private JTabbedPane d_mainView;
	/**
	 * Tab indices of d_mainView; they must match the order in which createModelView adds the 3D,
	 * 2D and Record tabs.
	 */
	private static final int VIEW_3D = 0;
	private static final int VIEW_2D = 1;
	private static final int VIEW_RECORDS = 2;
	private JPanel d_3DTopPanel;
	private JPanel d_3DPanel;
	private JPanel d_recordPanel;
	private ViewChangeListener d_viewChangeListener;
	private NewAction d_newAction;
	private OpenAction d_openAction;
	private SaveAction d_saveAction;
	private SaveAsAction d_saveAsAction;
	private PreferencesAction d_prefsAction;
	private ReadFDS5FileAction d_readFDS5FileAction;
	private DXFConvertAction d_convertDXFAction;
	private ScreenShotAction d_screenShotAction;
	private WriteFDSFileAction d_writeFDSFileAction;
	private ExportSurfaceDatabaseFileAction d_exportMatDBFileAction;
	private ExportReactionDatabaseFileAction d_exportReacDBFileAction;
	private JMenuBar d_mainMenuBar;
	private JMenu d_fileMenu;
	private JMenu d_editMenu;
	private JMenu d_modelMenu;
	private JMenu d_deviceMenu;
	private JMenu d_outputMenu;
	private JMenu d_fdsMenu;
	private JMenu d_viewMenu;
	private JMenu d_helpMenu;
	private JToolBar d_mainToolbar;
	private DropDownButton d_fdsRunDropdown;
	private UnitSystem d_unitSystem;
	public static final String SKETCH_GRID_NAME = Intl.__("Sketch Grid");

	/**
	 * Frame size and position parsed from -sz and -loc; each stays null unless that argument was
	 * given, and showApp applies only the non-null ones.
	 */
	private Pair size = null;
	private Pair location = null;
	/**
	 * Static because main reads it from inside a Runnable; it holds the first non-option argument
	 * that named an existing file.
	 */
	private static String file = null;
	private static final int TRIAL_VER=8;
	private static final int DATE_LEVEL=24;
	/**
	 * Counts acquire/release calls on this application object.
	 */
	private DisposableCounter d_dc = new DisposableCounter();
	private AutoSave d_autosave;
	private AutoSaveListener d_autosaveListener;
	/**
	 * One shared formatter configuration. writeFDSFile uses it for every FDS export, and
	 * savePreferences writes its formatter back to the preferences.
	 */
	private final FDSRenderProps d_fdsRenderProps = new FDSRenderProps();
	private final FilenameManager d_filenames;
	/**
	 * Item count of the FDS menu after its last rebuild, separators included.
	 */
	private int d_fdsFullLength;

	/**
	 * The constructor runs on the calling thread, while argument parsing, showApp and opening a
	 * file all run on the Swing event thread. Arguments are parsed before showApp so that -sz and
	 * -loc are known when the frame is sized. The file open is queued as a second Runnable, so it
	 * starts only after showApp has returned and the frame is visible.
	 */
	public static void main(String[] args) {
		final EltaBex imAPyro = new EltaBex(args, true);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i=0;i<args.length;i++) {
					imAPyro.procArgs(args[i]);
				}
				imAPyro.showApp();

				if (file != null) {
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							PyroMod mediator = imAPyro.getMediator();
							OpenModelTask task = new OpenModelTask(imAPyro, mediator, file);

							mediator.getTaskManager().exec(task, Intl.__("Open EltaBex File"));
						}
					});
				}
			}
		});

	}

	/**
	 * Convenience constructor with autosave disabled and no arguments.
	 */
	public EltaBex() {
		this(false);
	}

	public EltaBex(boolean useAutoSave) {
		this(new String[0], useAutoSave);
	}


	/**
	 * Builds the application through the given frame and gives it a FilenameManager with no
	 * starting directory; none of the preference, MRU, action or handler setup of the argument
	 * constructor runs here.
	 */
	public EltaBex(String prgName, String ID, JFrame frame) {
		super(prgName, ID, frame);
		d_filenames = new FilenameManager();
	}

	/**
	 * True only when the folder holds eltabex.exe, lib and fds; names are compared ignoring case.
	 */
	public boolean isInstallFolder( File theFolder ) {
		// listFiles gives one entry per name in the folder, so each of the three names can add to
		// the count once per matching entry.
		File[] array = theFolder.listFiles();
		int count = 0 ;
		for( File f : array ) {
			if ( f.getName().equalsIgnoreCase("eltabex.exe")) {
				count++;
			}
			if ( f.getName().equalsIgnoreCase("lib")) {
				count++;
			}
			if ( f.getName().equalsIgnoreCase("fds")) {
				count++;
			}
		}
		return (count == 3) ;
	}

	static private native void setNativeInstallDir(String dir);

	@Override
	public String getInstallDir() {
		return super.getInstallDir();
	}

	/**
	 * The frame title starts with this text; updateTitle appends the file state after it.
	 */
	private static String getFrameTitleBase() {
		final boolean is64 = is64Bit();
		return "EltaBex"+(is64 ? " x64 Edition" : "");
	}

	/**
	 * Order matters here. The MRU lists are loaded before getDefaultDir, which derives the file
	 * chooser's starting folder from them. The modified tracker is registered on the mediator's
	 * events before any actions exist. Actions.init runs before the actions are constructed. The
	 * export actions register themselves with the mediator inside their own constructors.
	 */
	public EltaBex( String[] args, boolean useAutoSave) {

		super("EltaBex",args,EltaBex.class.getResource("EltaBexSplash.jpg"));
		setNativeInstallDir(getInstallDir());
		detectVideoAdapter();
		getMainFrame().setTitle(getFrameTitleBase());

		// English units are chosen only when the stored name equals EnglishUS's system name
		// exactly; any other value, including an unknown one, falls back to SI.
		if (PyroPrefs.getString(PyroPrefs.UnitSystemProp).equals(EnglishUS.getInstance().getSystemName())) {
			d_unitSystem = EnglishUS.getInstance();
		} else {
			d_unitSystem = SIUS.getInstance();
		}

		d_mruModelFiles = new MRUFileList();
		d_mruModelFiles.load(d_props);

		d_mruFDSFiles = new MRUFileList();
		// With this prefix the FDS list is stored under different keys than the model list in the
		// same property set.
		d_mruFDSFiles.setEntryPrefix("MRU_FDS.");
		d_mruFDSFiles.load(d_props);

		File dir = getDefaultDir(d_mruModelFiles,d_mruFDSFiles);
		d_filenames = new FilenameManager(dir);

		d_colorManager = new EltaBexColors();
		d_colorManager.load(d_props);

		d_modifiedTracker = new ModifiedDomainListener();
		d_mediator.getEvents().addObserver(d_modifiedTracker);

		Actions.init(d_mediator);

		//
		// Initialize actions
		//

		d_newAction = new NewAction();
		d_openAction = new OpenAction();
		d_saveAction = new SaveAction();
		d_saveAsAction = new SaveAsAction();
		d_prefsAction = new PreferencesAction();
		d_readFDS5FileAction = new ReadFDS5FileAction();
		d_convertDXFAction = new DXFConvertAction();
		d_screenShotAction = new ScreenShotAction();
        d_writeFDSFileAction = new WriteFDSFileAction();
        d_exportMatDBFileAction = new ExportSurfaceDatabaseFileAction();
        d_exportReacDBFileAction = new ExportReactionDatabaseFileAction();
        // Restores the number format for FDS output that savePreferences last stored.
        d_fdsRenderProps.setDecimalFormatter(getFormatterFromProps());

		Actions.applicationActivated(this);
		// Each time the frame is activated, Actions.applicationActivated is called again with this
		// application.
		getMainFrame().addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				EltaBex.this.windowActivated(e);
			}
		});

		// The autosave listener is registered only when autosave was requested.
		// updateAutosave(false) then creates the AutoSave object if the preference is on.
		if (useAutoSave) {
			d_autosaveListener = new AutoSaveListener();
			d_mediator.getEvents().addObserver(d_autosaveListener);
			updateAutosave(false);
		}
		// The crash handler is installed only when the debug property is absent, so debug runs keep
		// the default handling. Java 7 and later hand an exception on the event thread to the
		// uncaught exception handler (no longer to sun.awt.exception.handler); other threads keep
		// the default report.
		if (System.getProperty("debug") == null) {
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread t, Throwable e) {
					if (SwingUtilities.isEventDispatchThread()) {
						new CrashCatcher().handle(e);
					} else {
						System.err.print("Exception in thread \"" + t.getName() + "\" ");
						e.printStackTrace();
					}
				}
			});
		}


	}

	/**
	 * Maps the stored format code to a formatter and falls back to scientific notation when the
	 * code or its parameters are out of range. For example, code 1 with width 10 and 4 decimals
	 * passes 10 >= 4+3, giving AlignedFormatter(10,4). Width 6 with 4 decimals fails that check.
	 * Code 2 needs a precision of at least 3. Any other code gives ScientificFormatter.
	 */
	private static FDSRenderProps.IDecimalFormatter getFormatterFromProps() {
		final int format = PyroPrefs.getInt(PyroPrefs.FDSFormatProp);
		if (format == 1) {
			final int width = PyroPrefs.getInt(PyroPrefs.FDSFormatAlignedWidth);
			final int decimals = PyroPrefs.getInt(PyroPrefs.FDSFormatAlignedDec);
			if (width >= decimals+3 && decimals >= 1) {
				return new FDSRenderProps.AlignedFormatter(width,decimals);
			}
		} else if (format == 2) {
			final int precision = PyroPrefs.getInt(PyroPrefs.FDSFormatGenPrecision);
			if (precision > 2) {
				return new FDSRenderProps.GeneralFormatter(precision);
			}
		}
		return new FDSRenderProps.ScientificFormatter();
	}

	/**
	 * Inverse of getFormatterFromProps: aligned stores code 1 with width and decimals, general
	 * stores code 2 with precision, and anything else stores code 0. Reading code 0 back yields
	 * the scientific formatter.
	 */
	private static void setFormatterToProps(FDSRenderProps.IDecimalFormatter formatter) {
		if (formatter instanceof FDSRenderProps.AlignedFormatter) {
			final FDSRenderProps.AlignedFormatter aligned = (FDSRenderProps.AlignedFormatter)formatter;
			PyroPrefs.set(PyroPrefs.FDSFormatProp, 1);
			PyroPrefs.set(PyroPrefs.FDSFormatAlignedWidth, aligned.width);
			PyroPrefs.set(PyroPrefs.FDSFormatAlignedDec, aligned.numDecimals);
		} else if (formatter instanceof FDSRenderProps.GeneralFormatter) {
			final FDSRenderProps.GeneralFormatter general = (FDSRenderProps.GeneralFormatter)formatter;
			PyroPrefs.set(PyroPrefs.FDSFormatProp, 2);
			PyroPrefs.set(PyroPrefs.FDSFormatGenPrecision, general.precision);
		} else {
			PyroPrefs.set(PyroPrefs.FDSFormatProp, 0);
		}
	}

	@Override
	protected void loadSafeModeProps(TeciProps props) {
		super.loadSafeModeProps(props);
		for (PyroPrefs.SafeModeProp prop : PyroPrefs.getSafeModeProps()) {
			System.out.printf("Setting preference \"%s\"=%s%n", prop.key, prop.safeVal);
			props.set(prop.key, prop.safeVal);
		}
	}


	/**
	 * Scans the lists in argument order and each list from entry 0. It returns the parent folder
	 * of the first entry that names an existing file, and null when no list has one.
	 */
	private static File getDefaultDir(MRUFileList... lists) {
		for (MRUFileList list : lists) {
			for (int i=0; i < list.getNumEntries(); i++) {
				String filename = list.getFilename(i);
				if (filename != null) {
					File file = new File(filename);
					if (file.exists()) {
						return file.getParentFile();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Instance accessor; getFilenames is the static path to it through the running application.
	 */
	public FilenameManager getFilenameManager() {
		return d_filenames;
	}

	public static FilenameManager getFilenames() {
		return getApp().getFilenameManager();
	}

	/**
	 * Inputs:
	 *
	 *     -sz<w,h>  --- EltaBex Frame size
	 *     -loc<x,y> --- EltaBex Location (upper left corner)
	 */
	public void procArgs(String arg) {

		// Arguments shorter than a prefix simply do not match it. Only the
		// first -sz and the first -loc are used, and each expects two comma-separated integers,
		// for example -sz800,600.
		if (arg.startsWith("-sz") && size==null) {

			// The text after the three-character prefix is split on commas, and the first two
			// tokens are parsed as width and height. A non-numeric token throws
			// NumberFormatException, and a missing second token throws NoSuchElementException out
			// of procArgs.
			StringTokenizer st = new StringTokenizer(arg.substring(3,arg.length()),",");

			size = new Pair(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
		} else if (arg.startsWith("-loc") && location ==null) {

			StringTokenizer st = new StringTokenizer(arg.substring(4,arg.length()),",");

			location = new Pair(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
		} else if (file == null && !arg.startsWith("-")) {
			if (new File(arg).exists()) {
				file = arg;
			} else {
				System.out.println("Invalid File Name: " + arg);
			}
		} else if (arg.startsWith("-D")) {
			/* ignore property definitions */
		} else {
			System.out.println("Unused Parameter: " + arg);
		}
	}

	@Override
    public void acquire() {
		d_dc.acquire(this);
	}

	public void release() {
		d_dc.release(this);
	}

	/**
	 * Releases the mediator and the 3D view through theUtil.release.
	 */
	public void dispose() {
		theUtil.release(d_mediator);
		theUtil.release(d_3dView);
	}

	/**
	 * The cast relies on the running Application being this class.
	 */
	public static EltaBex getApp() {
		return (EltaBex) Application.getApp();
	}

	/**
	 * Stores the version as its toString text, which getFDSCompability parses back.
	 */
	public void setFDSCompability(FDSVersion compat) {
		getPrefs().set(PyroPrefs.PREF_FDSCOMPABILITY, compat.toString());
	}

	public FDSVersion getFDSCompability() {
		// A stored value that FDSVersion.parse rejects, or one that is missing, is caught and
		// yields Version.FDS_DESIGN instead.
		String compat = getPrefs().getString(PyroPrefs.PREF_FDSCOMPABILITY);
		try {
			return FDSVersion.parse(compat);
		} catch (Exception e) {}

		return Version.FDS_DESIGN;
	}

	/**
	 * Uses the fds folder under the install directory. If that folder does not exist, it logs a
	 * warning and returns the JVM temporary directory.
	 */
	public File getDatabaseDir() {
		File f = new File(getInstallDir(), "fds");

		if (!f.exists()) {
			System.err.println("PyroMod Warning: unable to loacate DB directory: /fds");
			String tmpDir = System.getProperty("java.io.tmpdir");
			f = new File(tmpDir);
		}

		return f;
	}

	/**
	 * The texture.dir preference wins only when it names a readable directory. Otherwise the
	 * database directory is used, and a rejected value is logged.
	 */
	public File getTextureDBDir() {
		String dir = getPreference("texture.dir");
		if (dir != null) {
			File texDir = new File(dir);
			if (texDir.isDirectory() && texDir.canRead()) {
				return texDir;
			} else {
				System.err.println("rejecting invalid texture dir: "+dir);
			}
		}
		return getDatabaseDir();
	}


	/**
	 * Tests capabilities only when the primary adapter's description differs from the one stored
	 * last time, so the check runs once per new adapter. The resulting flags and the new
	 * description go into the preferences. Safe mode skips all of it.
	 */
	private static void detectVideoAdapter() {
		if (getApp().isSafeMode()) {
			return;
		}
		String prev = PyroPrefs.getString(PyroPrefs.VIDEO_ADAPTER);
		final RenderWindow.DeviceInfo info = RenderWindow.getPrimaryDisplayAdapterInfo();
		System.out.println("Detected Video Adapter = "+info.desc);
		if (!info.desc.equals(prev)) {
			System.out.print("Testing "+info.desc+"...");

			// Capability bits are then read separately: for caps = 5, testCap(5,2) is false and
			// testCap(5,4) is true, so only vertex buffers are enabled.
			final int caps = RenderWindow.testCapabilities(7);

			PyroPrefs.set(PyroPrefs.PREF_DRAWCOLORBUFFER,testCap(caps,2));
			PyroPrefs.set(PyroPrefs.PREF_USEVERTEXBUFFERS,testCap(caps,4));
			System.out.printf("done (caps = %d)%n", caps);
			PyroPrefs.set(PyroPrefs.VIDEO_ADAPTER, info.desc);
		}
	}

	/**
	 * True only when every bit of prop is set in caps.
	 */
	private static boolean testCap(int caps,int prop) {
		return (caps&prop)==prop;
	}

	/**
	 * Each external tool path and port has a 32-bit and a 64-bit preference key; the key for the
	 * JVM's own bitness is used.
	 */
	private <T> TeciProps.Prop<T> getToolPrefKey(TeciProps.Prop<T> fds, TeciProps.Prop<T> fdsx64) {
		return is64Bit() ? fdsx64 : fds;
	}

	private String getToolPref(TeciProps.Prop<String> fds, TeciProps.Prop<String> fdsx64) {
		final TeciProps.Prop<String> prop = getToolPrefKey(fds, fdsx64);
		return getPrefs().getString(prop);
	}

	public String getFDSLocation() {
		return getToolPref(PyroPrefs.PREF_FDSLOCATION, PyroPrefs.PREF_FDSLOCATION_X64);
	}

	public String getRunFDSLocation() {
		return getToolPref(PyroPrefs.PREF_RUNFDSLOCATION, PyroPrefs.PREF_RUNFDSLOCATION_X64);
	}

	public String getFDSMPILocation() {
		return getToolPref(PyroPrefs.PREF_FDSMPILOCATION, PyroPrefs.PREF_FDSMPILOCATION_X64);
	}

	public String getMPIExecLocation() {
		return getToolPref(PyroPrefs.PREF_MPIEXECLOCATION, PyroPrefs.PREF_MPIEXECLOCATION_X64);
	}

	public String getFDSOpenMpLocation() {
		return getToolPref(PyroPrefs.PREF_FDSOPENMPLOCATION, PyroPrefs.PREF_FDSOPENMPLOCATION_X64);
	}

	/**
	 * Ports use the same bitness-selected keys but are read as ints.
	 */
	public int getSmpdPort() {
		return getPrefs().getInt(getToolPrefKey(PyroPrefs.PREF_SMPDPORT, PyroPrefs.PREF_SMPDPORT_x64));
	}

	public int getClusterPort() {
		return getPrefs().getInt(getToolPrefKey(PyroPrefs.PREF_CLUSTERPORT, PyroPrefs.PREF_CLUSTERPORT_x64));
	}

	public String getSmokeviewLocation() {
		return getToolPref(PyroPrefs.PREF_SVLOCATION, PyroPrefs.PREF_SVLOCATION_X64);
	}


	/**
	 * A non-empty license server setting takes precedence over the license directory.
	 */
	public String getLicenseSearchPath() {
		String path = PyroPrefs.getString(PyroPrefs.LicenseServerProp);
		if (path.equals("")) {
			path = PyroPrefs.getString(PyroPrefs.LicenseDirProp);
		}
		return path;
	}

	public AutoSave getAutoSave() {
		return d_autosave;
	}

	public FDSRenderProps getFDSRenderProps() {
		return d_fdsRenderProps;
	}

	/**
	 * Steps run in a fixed order. The frame geometry is set before the frame is shown. The tree
	 * view and model view are built before the menu bar, because createViewMenu reads the selected
	 * tab of d_mainView and the actions of d_3dView. The license is checked only after the frame
	 * is visible. Finally the FDS menu and toolbar are rebuilt so they reflect the licensing
	 * outcome.
	 */
	public void showApp() {

		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

		JFrame frame = getMainFrame();
		if (size != null) {
			frame.setSize(new Dimension(size.getA(),size.getB()));
		}
		if (location != null) {
			frame.setLocation(new Point(location.getA(),location.getB()));
		}

		// A missing or unreadable icon only prints the stack trace; startup continues without a
		// frame icon.
		try {
			frame.setIconImages(Arrays.asList(new BufferedImage[]{
					ImageIO.read(getClass().getResource("/eltabex/icons/EltaBexIcon32.png"))}));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The title is refreshed on each filename change; modified-state changes update it through
		// ModifiedDomainListener instead.
		d_mediator.getEvents().addObserver(new FrameDomainListener(frame));

		//
		// Create the various components
		//

		Component treeView = createTreeView();
		Component modelView = createModelView();
		// Geometry search is enabled according to whether the 3D view cuts holes.
		d_mediator.updateGeomSearchesEnabled(d_3dView.isHoleCuttingEnabled());

		//
		// Lay them out
		//

		Container cont = frame.getContentPane();
		cont.setLayout(new BorderLayout());

		// The tree sits on the left and the tabbed views on the right; the divider starts 250
		// pixels from the left edge.
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,true,treeView,modelView);
		cont.add(split,BorderLayout.CENTER);
		split.setDividerLocation(250);

		//
		// Build the menu bar
		//

		nowCreateMenuBar();
		cont.add(createToolbar(),BorderLayout.NORTH);

		//
		// Show the application
		//

		frame.setVisible(true);

		//
		// Acquire a license
		//

		final Calendar lic_date = Calendar.getInstance();
		lic_date.set(2005, 10, 1);

		try {

			// If the license manager cannot start, the activation dialog is shown. If the license
			// is queued, a waiting dialog blocks until it resolves. Any throwable during this step
			// prints its trace and ends the process with status -1.
			d_licenseMgr = new EltaBexLM();
			if (!d_licenseMgr.startLM(getLicenseSearchPath()))
				newActivationDlg().doModal();

			if (d_licenseMgr.inQueue())
				new FloatingWaitDlg(getMainFrame(), d_licenseMgr).doModal();

		} catch (Throwable e) {
			e.printStackTrace();

			System.exit(-1);
		}

		// quit still asks about saving and about a running simulation, so cancelling a prompt
		// leaves the unlicensed window open.
		if (!d_licenseMgr.isAuthorized())
			quit();

		LicensePrompt.checkRenewPrompt(getMainFrame(), d_licenseMgr, "EltaBex", "www.product.example",
					                   guiUtil.loadEltaBexIcon("PyroSplash2.jpg"), new RegisterAction(), 30, getSplash());
		updateFDSMenu();
		updateToolbar();
	}

	/**
	 * Returns null when the preference for key is not set.
	 */
	public File getLastDir(String key) {
		String path = getPreference(key);
		return path == null ? null : new File(path);
	}

	/**
	 * Stores the parent folder of file under key. It does nothing for a null file or a file
	 * without a parent.
	 */
	public void setLastDir(String key, File file) {
		if (file != null) {
			File dir = file.getParentFile();
			if (dir != null) {
				setPreference(key, dir.getAbsolutePath());
			}
		}
	}

	/**
	 * A plain file is replaced by its parent folder before it becomes the chooser's current
	 * directory. A null file, or a file with no parent, is ignored.
	 */
	public void setCurrentDir(File file) {
		if (file != null) {
			if (!file.isDirectory()) {
				file = file.getParentFile();
			}
			if (file != null) {
				getFilenameManager().getFileChooser().setCurrentDirectory(file);
			}
		}
	}

	private void windowActivated(WindowEvent e) {
		Actions.applicationActivated(this);
	}

	/**
	 * A minimum size of zero lets the layout shrink the toolbar freely.
	 */
	private JToolBar createToolbar() {
		JToolBar bar = new JToolBar();
		bar.setMinimumSize(new Dimension(0,0));

		d_mainToolbar = bar;
		updateToolbar();
		return bar;
	}

	/**
	 * Clears and refills the toolbar, so calling it again after licensing does not duplicate
	 * buttons. Each call creates a new FDS run drop-down and stores it in d_fdsRunDropdown, so
	 * setFDSRunMode always targets the button on screen.
	 */
	private void updateToolbar() {
		JToolBar bar = d_mainToolbar;

		bar.removeAll();
		bar.add(getNewAction());
		bar.add(getOpenAction());
		bar.add(getSaveAction());
		bar.addSeparator();
		bar.add(getReadFDS5FileAction());
		bar.add(getWriteFDSFileAction());
		bar.addSeparator();
		bar.add(Actions.getUndoAction());
		bar.add(Actions.getRedoAction());
		bar.add(Actions.getCutAction());
		bar.add(Actions.getCopyAction());
		bar.add(Actions.getPasteAction());
		bar.add(Actions.getDeleteAction());
		bar.addSeparator();
		bar.add(Actions.getEditNodeAction());
		bar.addSeparator();
		bar.add(Actions.getAddWallAction());
		bar.add(Actions.getAddHoleAction());
		bar.add(Actions.getAddVentAction());
		bar.add(Actions.getAddSlabAction());
		bar.add(Actions.getAddPartCloudAction());
		bar.add(Actions.ADD_INIT_REGION_ACTION);
		bar.add(Actions.getAddGroupAction());
		bar.addSeparator();
		d_fdsRunDropdown = new DropDownButton(
			Actions.getRunFDSAction(),
			Actions.getRunFDSmpiAction(),
			Actions.getRunFDSClusterAction()
		);
		d_fdsRunDropdown.setHideActionText(true);
		bar.add(d_fdsRunDropdown);
		DropDownButton viewButton = new DropDownButton(
			Actions.VIEW_HRR_RESULTS_ACTION,
			Actions.VIEW_DEVC_RESULTS_ACTION,
			Actions.VIEW_CTRL_RESULTS_ACTION,
			Actions.TC_PLOTS_ACTION
		);
		viewButton.setHideActionText(true);
		bar.add(viewButton);
		bar.add(Actions.VIEW_SMOKEVIEW_RESULTS_ACTION);

		// Toolbar buttons are made non-focusable, so clicking them leaves keyboard focus in the
		// view that had it.
		Component[] comps = bar.getComponents();
		for (int i=0;i<comps.length;i++)
			comps[i].setFocusable(false);
	}


	/**
	 * Nothing is torn down unless both prompts agree. Cancelling the save prompt, a failed save or
	 * declining to stop a running simulation returns without closing the license manager.
	 */
	public void quit() {
		if (promptSaveIfModified()) {
			if (promptComfirmIfRunning()) {
				d_licenseMgr.closeLM();
				super.quit();
			}
		}
	}

	protected ActivationDlg newActivationDlg() {
		return new ActivationDlg(getMainFrame(), d_licenseMgr, "EltaBex", null, getPrefs(), PyroPrefs.LicenseDirProp, PyroPrefs.LicenseServerProp);
	}

	/**
	 * Copies the MRU lists, colors, unit system, 3D view settings and FDS number format into the
	 * properties, then hands over to the superclass.
	 */
	public void savePreferences() {
		d_mruModelFiles.store(d_props);
		d_mruFDSFiles.store(d_props);
		d_colorManager.store(d_props);
		PyroPrefs.set(PyroPrefs.UnitSystemProp,d_unitSystem.getSystemName());
		d_3dView.savePreferences();
		setFormatterToProps(d_fdsRenderProps.getDecimalFormatter());
		super.savePreferences();
	}

	/**
	 * Returns false when the user cancels. YES returns the result of the save, which is false if
	 * the file chooser was dismissed or writing the file failed.
	 */
	private boolean promptSaveIfModified() {
		if (d_modifiedTracker.isModified()) {
			int ret = JOptionPane.showConfirmDialog(getMainFrame(),Intl.__("Save file now")+"?",
												Intl.__("File Modified"),JOptionPane.YES_NO_CANCEL_OPTION);
			if (ret == JOptionPane.YES_OPTION) {
				return doSave(false);
			} else if (ret == JOptionPane.NO_OPTION) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Returns true when no FDS run is active or the user chooses OK; Cancel or closing the dialog
	 * returns false.
	 */
	private boolean promptComfirmIfRunning() {
		if (FDSRunMonitor.isRunning()) {
			int option = JOptionPane.showConfirmDialog(
			getMainFrame(),
			"Exit and terminate FDS simulation?",
			"Simulation in Progress",
			JOptionPane.OK_CANCEL_OPTION);
			if (option == JOptionPane.OK_OPTION) {
				return true;
			} else {
				return false;
			}
		}

		return true;
	}


	/**
	 * Releases any previous mediator before creating a new one with a texture database from
	 * getTextureDBDir. The null return means no separate Document object is used.
	 */
	public Document createDocument() {
		theUtil.release(d_mediator);
		d_mediator = new PyroMod(true);
		File dbDir = getTextureDBDir();
		d_mediator.setTextureDBMgr(new TextureDBMgr(dbDir));
		return null;
	}

	public PyroMod getMediator() {
		return d_mediator;
	}


	public ModelView get3DView() {
		return d_3dView;
	}

	public PyroTreeView getTreeView() {
		return d_treeView;
	}


	public ColorScheme getColorScheme() {
		return d_colorManager.getCurrentColorScheme();
	}

	public EltaBexColors getColorManager() {
		return d_colorManager;
	}

	/**
	 * Returns an empty bar; the real menus are assembled later by nowCreateMenuBar once the views
	 * exist.
	 */
	public JMenuBar createMenuBar() {
		return new JMenuBar();
	}


	/**
	 * Each builder stores its menu in a field, and createMainMenuBar then assembles them in
	 * display order. The Evac menu is not kept in a field and is rebuilt on every assembly.
	 */
	public JMenuBar nowCreateMenuBar() {
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		createFileMenu();
		createEditMenu();
		createModelMenu();
		createDeviceMenu();
		createOutputMenu();
		updateFDSMenu();
		createViewMenu();
		createHelpMenu();
		createMainMenuBar();

		return d_mainMenuBar;
	}

	/**
	 * A new JMenuBar is built on every call and installed on the frame, replacing the old one.
	 * This lets updateMenus swap in a freshly built view menu.
	 */
	private JMenuBar createMainMenuBar() {
		d_mainMenuBar = new JMenuBar();
		d_mainMenuBar.add(d_fileMenu);
		d_mainMenuBar.add(d_editMenu);
		d_mainMenuBar.add(d_modelMenu);
		d_mainMenuBar.add(d_deviceMenu);
		d_mainMenuBar.add(createFDSEvacMenu());
		d_mainMenuBar.add(d_outputMenu);
		d_mainMenuBar.add(d_fdsMenu);
		d_mainMenuBar.add(d_viewMenu);
		d_mainMenuBar.add(d_helpMenu);

		JFrame frame = getMainFrame();
		frame.setJMenuBar(d_mainMenuBar);
		frame.setVisible(true);
		return d_mainMenuBar;
	}

	public JMenu createFileMenu() {
		d_fileMenu = new guiMenu(Intl.__("&File"));
		d_fileMenu.add(d_newAction);
		d_fileMenu.add(d_openAction);
		d_fileMenu.add(d_saveAction);
		d_fileMenu.add(d_saveAsAction);
		d_fileMenu.addSeparator();

		d_fileMenu.add(Actions.getProtectAction());

		d_fileMenu.add(d_prefsAction);
		d_fileMenu.addSeparator();

		guiMenu importMenu = new guiMenu(Intl.__("Import"));
		importMenu.add(d_readFDS5FileAction);
		importMenu.add(Actions.getImportDXFAction());
		d_fileMenu.add(importMenu);

		guiMenu exportMenu = new guiMenu(Intl.__("Export"));
		exportMenu.add(d_writeFDSFileAction);
		exportMenu.add(d_exportMatDBFileAction);
		exportMenu.add(d_exportReacDBFileAction);
		d_fileMenu.add(exportMenu);

		d_fileMenu.add(d_screenShotAction);
		d_fileMenu.addSeparator();

		// If the user cancels the save prompt, the listener returns true without opening anything.
		// Otherwise it returns whether OpenModelTask succeeded.
		d_mruModelMenu = new MRUMenu(Intl.__("Recent EltaBex Files"),d_mruModelFiles,new MRUListener() {
			public boolean itemSelected(int index, String filename) {
				if (!promptSaveIfModified()) {
					return true;
				}
				PyroMod mediator = getMediator();
				OpenModelTask task = new OpenModelTask(EltaBex.this,mediator,filename);

				mediator.getTaskManager().exec(task,Intl.__("Open EltaBex File"));
				return task.success();
			}
		});
		d_fileMenu.add(d_mruModelMenu);

		// Same pattern as the model list, but the file is run through ImportFDSFile and that
		// task's success is returned.
		d_mruFDSMenu = new MRUMenu(Intl.__("Recent FDS Files"),d_mruFDSFiles,new MRUListener() {
			public boolean itemSelected(int index, String filename) {
				if (!promptSaveIfModified()) {
					return true;
				}
				PyroMod mediator = getMediator();
				ImportFDSFile task = new ImportFDSFile(EltaBex.this,mediator,filename);

				mediator.getTaskManager().exec(task,Intl.__("Import FDS File"));
				return task.getSuccess();
			}
		});
		d_fileMenu.add(d_mruFDSMenu);

		d_fileMenu.addSeparator();
		d_fileMenu.add(new ExitAction());

		return d_fileMenu;
	}

	public JMenu createEditMenu() {
		d_editMenu = new guiMenu(Intl.__("&Edit"));
		d_editMenu.add(Actions.getUndoAction());
		d_editMenu.add(Actions.getRedoAction());
		d_editMenu.addSeparator();

		d_editMenu.add(Actions.getCutAction());
		d_editMenu.add(Actions.getCopyAction());
		d_editMenu.add(Actions.getCopyFDSAction());
		d_editMenu.add(Actions.getPasteAction());

		// The delete action adds itself to the menu through its own addToMenu rather than through
		// JMenu.add.
		Actions.getDeleteAction().addToMenu(d_editMenu);

		return d_editMenu;
	}

	public JMenu createModelMenu() {
		d_modelMenu = new guiMenu(Intl.__("&Model"));
		d_modelMenu.add(Actions.EDIT_LIBRARIES_ACTION);
		d_modelMenu.addSeparator();

		d_modelMenu.add(Actions.getGridAction());
		d_modelMenu.add(Actions.ZONES_ACTION);

		d_modelMenu.add(Actions.getMaterialManagerAction());
		d_modelMenu.add(Actions.getSurfaceManagerAction());
		d_modelMenu.add(Actions.getExSpecListAction());
		d_modelMenu.add(Actions.getReactionManagerAction());
		d_modelMenu.add(Actions.getParticleAction());

		d_modelMenu.addSeparator();
		d_modelMenu.add(Actions.getAddWallAction());
		d_modelMenu.add(Actions.getAddHoleAction());
		d_modelMenu.add(Actions.getAddVentAction());
		d_modelMenu.add(Actions.getAddSlabAction());
		d_modelMenu.add(Actions.getAddPartCloudAction());
		d_modelMenu.add(Actions.ADD_INIT_REGION_ACTION);
		d_modelMenu.add(Actions.getAddGroupAction());

		d_modelMenu.addSeparator();
		d_modelMenu.add(Actions.getAddToGroupAction());
		d_modelMenu.add(Actions.getTranslateAction());
		d_modelMenu.add(Actions.getMirrorAction());
		d_modelMenu.add(Actions.getScaleAction());
		d_modelMenu.add(Actions.getRotateAction());
		d_modelMenu.add(Actions.getRasterizeAction());

		d_modelMenu.addSeparator();
		d_modelMenu.add(Actions.getEditNodeAction());

		return d_modelMenu;
	}

	public JMenu createDeviceMenu() {
		d_deviceMenu = new guiMenu(Intl.__("&Devices"));

		d_deviceMenu.add(Actions.CONTROLS_ACTION);
		d_deviceMenu.addSeparator();

		d_deviceMenu.add(Actions.NEW_ASPIRATOR_SAMPLER_ACTION);
		d_deviceMenu.add(Actions.NEW_ASPIRATOR_ACTION);
		d_deviceMenu.addSeparator();

		d_deviceMenu.add(Actions.NEW_GAS_POINT_DEVICES_ACTION);
		d_deviceMenu.add(Actions.NEW_SOLID_POINT_DEVICES_ACTION);

		d_deviceMenu.addSeparator();
		d_deviceMenu.add(Actions.NEW_THERMOCOUPLE_ACTION);
		d_deviceMenu.add(Actions.NEW_FLOW_MEASURER_ACTION);
		d_deviceMenu.add(Actions.NEW_HEAT_RELEASE_RATE_MEASURER_ACTION);
		d_deviceMenu.add(Actions.NEW_LAYER_INFORMATION_MEASURER_ACTION);
		d_deviceMenu.add(Actions.NEW_PATH_OBSCURATION_MEASURER_ACTION);
		d_deviceMenu.add(Actions.NEW_CABLE_MSR_ACTION);

		d_deviceMenu.addSeparator();
		d_deviceMenu.add(Actions.NEW_HEAT_DETECTOR_DEVICE_ACTION);
		d_deviceMenu.add(Actions.getHeatLinkModelManagerAction());
		d_deviceMenu.add(Actions.NEW_SMOKE_DETECTOR_ACTION);
		d_deviceMenu.add(Actions.getSmokeDetectorModelsAction());

		d_deviceMenu.addSeparator();
		d_deviceMenu.add(Actions.NEW_SPRINKLER_DEVICE_ACTION);
		d_deviceMenu.add(Actions.NEW_NOZZLE_ACTION);
		d_deviceMenu.add(Actions.NEW_SPRINKLER_LINK_ACTION);
		d_deviceMenu.add(Actions.getSprayModelManagerAction());
		d_deviceMenu.add(Actions.getSprinklerLinkModelManagerAction());

		d_deviceMenu.add(Actions.NEW_DRY_PIPE_ACTION);

		return d_deviceMenu;
	}

	public JMenu createOutputMenu() {
		d_outputMenu = new guiMenu(Intl.__("&Output"));
		d_outputMenu.add(Actions.getProfListAction());
		d_outputMenu.add(Actions.getSliceAction());
		d_outputMenu.add(Actions.getBoundaryConditionAction());
		d_outputMenu.add(Actions.getIsosurfaceAction());
        d_outputMenu.add(Actions.getPlot3DAction());

		d_outputMenu.add(Actions.MSR_STATS_ACTION);

		return d_outputMenu;
	}

	/**
	 * Reuses the existing menu object and clears it, so the reference already held by the menu bar
	 * stays valid. With the items below, d_fdsFullLength ends at 16: twelve actions plus four
	 * separators.
	 */
	public JMenu updateFDSMenu() {
		if ( d_fdsMenu == null ) {
			//create menu for first time
			d_fdsMenu = new guiMenu(Intl.__("F&DS"));
		} else {
			//clear the menu for recreation
			d_fdsMenu.removeAll();
		}

		//All our actions are put into the menu, those that are enabled are enabled.
		d_fdsMenu.add(Actions.getEditSimulationPropertiesAction());
		d_fdsMenu.addSeparator();
		d_fdsMenu.add(Actions.getRunFDSAction());
		d_fdsMenu.add(Actions.getResumeFDSAction());
		d_fdsMenu.add(Actions.getRunFDSmpiAction());
		d_fdsMenu.add(Actions.getResumeFDSmpiAction());
		// Added as an explicit JPopupMenu.Separator; it still counts toward getItemCount.
		d_fdsMenu.add(new JPopupMenu.Separator());
		d_fdsMenu.add(Actions.getRunFDSClusterAction());
		d_fdsMenu.add(Actions.getResumeFDSClusterAction());
		d_fdsMenu.addSeparator();
		d_fdsMenu.add(Actions.getSmokeviewPreviewAction());
		d_fdsMenu.add(Actions.getRunSmokeviewAction());
		d_fdsMenu.add(Actions.getTCPlotsAction());
		d_fdsMenu.addSeparator();
		d_fdsMenu.add(Actions.ARCHIVE_RESULTS);
		d_fdsMenu.add(Actions.RESTORE_RESULTS);

		d_fdsFullLength = d_fdsMenu.getItemCount();

		return d_fdsMenu;
	}

	public JMenu createFDSEvacMenu() {
		guiMenu menu = new guiMenu(Intl.__("E&vac"));
		menu.add(new JCheckBoxMenuItem(ActionsEvac.ENABLE_FDSEVAC));
		menu.add(ActionsEvac.EDIT_PROPERTIES);

		menu.addSeparator();
		menu.add(ActionsEvac.EDIT_PERS);
		menu.add(ActionsEvac.EDIT_EVAC);
		menu.add(ActionsEvac.EDIT_EVHO);

		menu.addSeparator();
		menu.add(ActionsEvac.EDIT_EXIT);
		menu.add(ActionsEvac.EDIT_ENTR);
		menu.add(ActionsEvac.EDIT_DOOR);

		menu.addSeparator();
		menu.add(ActionsEvac.EDIT_CORR);
		menu.add(ActionsEvac.EDIT_EVSS);

		return menu;
	}

	/**
	 * The items depend on the selected tab. The 3D tab adds the navigation toggle. The 2D tab adds
	 * the grid choices, snap size and origin toggle. Both 3D and 2D add guides, pointer, color
	 * scheme and the reset actions. The record tab adds only word wrap. Cut holes, units and node
	 * visibility appear in every case.
	 */
	public JMenu createViewMenu() {
		int n = d_mainView.getSelectedIndex();

		d_viewMenu = new guiMenu(Intl.__("&View"));

		BooleanAction showAction;
		JCheckBoxMenuItem selItem;

		JRadioButtonMenuItem view3DItem = new JRadioButtonMenuItem(new Select3DViewAction());
		JRadioButtonMenuItem view2DItem = new JRadioButtonMenuItem(new Select2DViewAction());
		JRadioButtonMenuItem viewRecordItem = new JRadioButtonMenuItem(new SelectRecordViewAction());

		ButtonGroup group = new ButtonGroup();
		group.add(view3DItem);
		group.add(view2DItem);
		group.add(viewRecordItem);

		d_viewMenu.add(view3DItem);
		d_viewMenu.add(view2DItem);
		d_viewMenu.add(viewRecordItem);

		// Only the radio item for the current tab is selected; the button group keeps the other
		// two cleared.
		if (n == VIEW_2D)
			view2DItem.setSelected(true);
		else if (n == VIEW_3D)
			view3DItem.setSelected(true);
		else if (n == VIEW_RECORDS)
			viewRecordItem.setSelected(true);

		d_viewMenu.addSeparator();



		if (n==VIEW_3D) {
			showAction = d_3dView.getUseSVNavAction();
			selItem = new JCheckBoxMenuItem(showAction);
			// Each check item gets a SelectableActionListener on its action, so the check mark
			// follows the action's state.
			showAction.addPropertyChangeListener(new SelectableActionListener(selItem,showAction));
			d_viewMenu.add(selItem);
			d_viewMenu.addSeparator();
		}

		showAction = d_3dView.getCutHolesAction();
		selItem = new JCheckBoxMenuItem(showAction);
		showAction.addPropertyChangeListener(new SelectableActionListener(selItem,showAction));
		d_viewMenu.add(selItem);
		d_viewMenu.addSeparator();

		if (n==VIEW_2D) {
			MutuallyExclusiveAction whichAction;
			whichAction = d_3dView.getNoGridAction();
			JRadioButtonMenuItem noGridItem = new JRadioButtonMenuItem(whichAction);
			// Each grid item listens to its own MutuallyExclusiveAction through an item listener.
			noGridItem.addItemListener(whichAction);

			whichAction = d_3dView.getSketchGridAction();
			JRadioButtonMenuItem sketchGridItem = new JRadioButtonMenuItem(whichAction);
			sketchGridItem.addItemListener(whichAction);

			whichAction = d_3dView.getModelGridsAction();
			JRadioButtonMenuItem tsGridsItem = new JRadioButtonMenuItem(whichAction);
			tsGridsItem.addItemListener(whichAction);

			d_viewMenu.add(sketchGridItem);
			d_viewMenu.add(tsGridsItem);
			d_viewMenu.add(noGridItem);
			d_viewMenu.add(d_3dView.getEditSnapSizeAction());

			selItem = new JCheckBoxMenuItem(d_3dView.getShowOriginAction());
			d_3dView.getShowOriginAction().addPropertyChangeListener(
				new SelectableActionListener(selItem,d_3dView.getShowOriginAction()));
			d_viewMenu.add(selItem);

			d_viewMenu.addSeparator();
		}

		if (n==VIEW_3D || n==VIEW_2D) {
			JCheckBoxMenuItem menuItem;

			menuItem = new JCheckBoxMenuItem(d_3dView.getShowGuidesAction());
			d_3dView.getShowGuidesAction().addPropertyChangeListener(
						new SelectableActionListener(menuItem,d_3dView.getShowGuidesAction()));
			d_viewMenu.add(menuItem);

			menuItem = new JCheckBoxMenuItem(d_3dView.getShowPointerAction());
			d_3dView.getShowPointerAction().addPropertyChangeListener(
						new SelectableActionListener(menuItem,d_3dView.getShowPointerAction()));
			d_viewMenu.add(menuItem);

			d_viewMenu.addSeparator();
		}

		if (n==VIEW_RECORDS) {
			guiUtil.addSelectableMenuItem(d_viewMenu,d_recordView.getWordWrapAction());
			d_viewMenu.addSeparator();
		}

		if (n==VIEW_3D || n==VIEW_2D) {
			d_colorMenu = new ColorMgrMenu(Intl.__("&Color Scheme"),d_colorManager);
			d_viewMenu.add(d_colorMenu);
		}

		JMenu unitsMenu = new guiMenu(Intl.__("&Units"));
		JRadioButtonMenuItem siUnits = new JRadioButtonMenuItem(new UnitsAction(SIUS.getInstance()));
		JRadioButtonMenuItem usUnits = new JRadioButtonMenuItem(new UnitsAction(EnglishUS.getInstance()));

		ButtonGroup bg = new ButtonGroup();
		bg.add(siUnits);
		bg.add(usUnits);

		// The radio selection mirrors the unit system in use; choosing an item runs UnitsAction.
		if (getUnitSystem() instanceof SIUS)
			siUnits.setSelected(true);
		else if (getUnitSystem() instanceof EnglishUS)
			usUnits.setSelected(true);

		unitsMenu.add(siUnits);
		unitsMenu.add(usUnits);
		d_viewMenu.add(unitsMenu);

		d_viewMenu.addSeparator();
		d_viewMenu.add(Actions.getHideNodeAction());
		d_viewMenu.add(Actions.getShowNodeAction());
		d_viewMenu.add(Actions.getHideUnselectedNodeAction());
		d_viewMenu.add(Actions.getShowAllNodesAction());

		if (n==VIEW_3D || n==VIEW_2D) {
			d_viewMenu.addSeparator();
			d_viewMenu.add(d_3dView.getResetToAllAction());
			d_viewMenu.add(d_3dView.getResetToSelectedAction());
		}

		return d_viewMenu;
	}

	public JMenu createHelpMenu() {
		d_helpMenu = new guiMenu(Intl.__("&Help"));

		RegisterAction a = new RegisterAction();
		d_helpMenu.add(a);
		d_helpMenu.add(new RemoveLicenseAction());

		Action gcAction;
		// The garbage-collector item, with Ctrl+Shift+G, is added only when the debug system
		// property is defined.
		if (System.getProperty("debug") != null) {
			gcAction = new guiAction(Intl.__("Run Java Garbage Collector")) {
				public void actionPerformed(ActionEvent evt) {
					System.gc();
				}
			};
			gcAction.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_G,InputEvent.CTRL_MASK|InputEvent.SHIFT_MASK,false));

			d_helpMenu.addSeparator();
			d_helpMenu.add(gcAction);
		}
		d_helpMenu.addSeparator();
		d_helpMenu.add(new HelpAboutAction());
		return d_helpMenu;
	}

	/**
	 * Only the view menu depends on the selected tab, so only it is rebuilt before the bar is
	 * reassembled from the menus already in the fields.
	 */
	public void updateMenus() {
		createViewMenu();
		createMainMenuBar();
	}

	public Component createTreeView() {
		d_treeView = new PyroTreeView(getMediator());

		// The horizontal scroll bar is always shown, even when the tree fits.
		JScrollPane sp = new JScrollPane(d_treeView);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		guiPanel panel = new guiPanel();
		JToolBar bar = new JToolBar(JToolBar.HORIZONTAL);
		bar.add(d_treeView.getAutoExpandButton());
		bar.addSeparator();
		bar.add(d_treeView.getCollapseAllButton());
		bar.add(d_treeView.getExpandAllButton());
		bar.setFloatable(false);
		Utils.noToolBarFocus(bar);

		panel.add(bar,BorderLayout.NORTH);
		panel.add(sp,BorderLayout.CENTER);

		return panel;
	}

	/**
	 * The snapper and record view are registered as modification targets, so their own modified
	 * flags count in isModified. Tabs are added before the change listener is attached, so adding
	 * them fires no view switch. select3DView then fills the toolbars for the initially selected
	 * 3D tab.
	 */
	public Component createModelView() {
	    double d = PyroPrefs.getDouble(PyroPrefs.DefaultSnapSpacing);
		d_snapToGrid3D = new SnapToGrid(d);
		d_modifiedTracker.addTarget(d_snapToGrid3D);

		d_3dView = new ModelView(d_mediator,d_colorManager,d_snapToGrid3D);
		d_3dView.reset();
		d_3DPanel = new JPanel(new BorderLayout());
		d_3DTopPanel = new JPanel(new BorderLayout());
		d_3DTopPanel.add(d_3dView.getRenderComponent(),BorderLayout.CENTER);
		d_3DPanel.add(d_3DTopPanel,BorderLayout.CENTER);

		d_recordView = new RecordView(d_mediator);
		d_modifiedTracker.addTarget(d_recordView);

		d_mainView = new JTabbedPane(JTabbedPane.BOTTOM);
		d_mainView.add(Intl.__("3D View"),d_3DPanel);
		// The 2D tab has no component of its own. Selecting it calls select2DView, which
		// reconfigures the shared 3D panel.
		d_mainView.add(Intl.__("2D View"),null);
		d_mainView.add(Intl.__("Record View"),d_recordView);

		d_viewChangeListener = new ViewChangeListener();
		d_mainView.addChangeListener(d_viewChangeListener);

		select3DView();

		return d_mainView;
	}

	/**
	 * Sets the field only and fires no event, unlike UnitsAction, which also announces
	 * EVT_UNITSYSTEM_CHANGED.
	 */
	public void setUnitSystem(UnitSystem system) {
		d_unitSystem = system;
	}

	public UnitSystem getUnitSystem() {
		return d_unitSystem;
	}

	public static EltaBexLM getLicenseManager() {
		return ((EltaBex)Application.getApp()).d_licenseMgr;
	}

	/**
	 * Prefers the sun.arch.data.model property. Without it, any JVM name containing 64 counts as
	 * 64-bit.
	 */
	public static boolean is64Bit() {
		final String model = System.getProperty("sun.arch.data.model", null);
		if (model == null) {
			final String vmName = System.getProperty("java.vm.name");
			return vmName.toLowerCase().indexOf("64")>=0;
		} else {
			return model.equals("64");
		}
	}

	@Override
	protected void loadLibraries() {
		loadLib("FreeImage"); // Image loading library.
		loadLib("EltaBex"); // This is the library for this module.
	}

	/**
	 * Builds the title as base, a dash, an asterisk when modified, then the filename or Untitled,
	 * and a write-protected note when the model is protected. For example, a modified new model
	 * gives "<base> - *Untitled".
	 */
	private void updateTitle() {
		String title = getFrameTitleBase() + " - ";
		if (d_modifiedTracker.isModified())
			title += "*";
		if (d_filename == null)
			title += "Untitled";
		else
			title += d_filename;
		if (d_mediator.isWriteProtected()) {
			title += " "+Intl.__("(write-protected)");
		}
		getMainFrame().setTitle(title);
	}


	/**
	 * The parallel and cluster modes select their own run actions; every other mode selects the
	 * plain FDS run action.
	 */
	public void setFDSRunMode(FDSRun.Mode mode) {
		Action action;
		switch (mode) {
			case PARALLEL:
				action = Actions.getRunFDSmpiAction(); break;
			case CLUSTER:
				action = Actions.getRunFDSClusterAction(); break;
			default:
				action = Actions.getRunFDSAction(); break;
		}
		d_fdsRunDropdown.setSelectedAction(action);
	}

	/**
	 * Returns the snap spacing to its preferred default, turns background images back on, sets
	 * snapper 1 and clears the filename without forcing a save prompt.
	 */
	private void resetView() {
	    double d = PyroPrefs.getDouble(PyroPrefs.DefaultSnapSpacing);
		d_snapToGrid3D.setSpacing(d);
		d_3dView.getShowBGImagesAction().setSelected(true);
		d_3dView.setActiveSnapper(1);
		setFilename(null,false);
	}

	/**
	 * A non-null name also moves the file chooser to that file's folder.
	 */
	public void setFilename(String name, boolean forceSavePrompt) {
		d_filename = name;
		d_forceSavePrompt = forceSavePrompt;
		if (d_filename != null)
			setCurrentDir(new File(d_filename));
	}


	public void setSnapToSpacing(double spacing) {
		d_snapToGrid3D.setSpacing(spacing);
	}


	public ModelView getModelView() {
		return d_3dView;
	}

	public MRUMenu getMRUMenu() {
		return d_mruModelMenu;
	}

	public MRUMenu getFDSMRUMenu() {
		return d_mruFDSMenu;
	}

	public String getFilename() {
		return d_filename;
	}

	/**
	 * With no filename, the result is the localized untitled pattern with ext inserted, for
	 * example untitled.fds. Otherwise the model's filename with its extension changed to ext is
	 * used.
	 */
	public File suggestFile(String ext) {
		String file = d_filename;
		if (file == null)
			return new File(String.format(Intl.__("untitled.%s"),ext));
		return new File(FilenameManager.changeExtension(file,ext));
	}


	public File getFDSSaveFile() {
		return getFilenames().getSaveFile(getApp().getMainFrame(),
				   Intl.__("Choose a Location to Save the FDS Data File"),
				   suggestFile("fds"),
				   "fds",Intl.__("FDS 5 Input Files"));
	}

	/**
	 * Creates the file if it does not exist yet, then renders the mediator's model with the shared
	 * render properties. An IOException is printed, shown in an error dialog and turned into a
	 * false result.
	 */
	public boolean writeFDSFile(File f) {
		try {
			if (!f.exists() && !f.createNewFile())
				throw new IOException(Intl.__("Unable to create new file"));
			beginWaitCursor();
			FDS.newRenderer(getMediator()).renderFile(f, d_fdsRenderProps);
			endWaitCursor();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(getMainFrame(),
					Intl.__("An error occurred creating the file")+":\n"+e.getMessage(),
					Intl.__("File Error"),
					JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	/**
	 * Returns true at once when nothing is modified. Otherwise it saves to the current file, or
	 * prompts for one if needed.
	 */
	public boolean saveIfModified() {
		if (d_modifiedTracker.isModified())
			return doSave(false);
		else
			return true;
	}

	public File promptSaveFile() {
		return getFilenames().getSaveFile(getApp().getMainFrame(),
											 suggestFile("psm"),
											 "psm",
											 Intl.__("EltaBex Model Files"));
	}

	/**
	 * Uses the existing filename unless Save As was requested, no name is set yet, or a save
	 * prompt is forced; returns false when the user cancels the file chooser or writing fails.
	 */
	public boolean doSave(boolean forceNewFile) {
		File f = null;
		// For example, Save on a model already saved as a.psm with no forced prompt writes a.psm
		// directly, while Save As always opens the chooser.
		if (!forceNewFile && d_filename != null && !d_forceSavePrompt) {
			f = new File(d_filename);
		} else {
			f = promptSaveFile();
			if (f == null)
				return false;
		}

		// Save the file.
		return doSave(f);
	}

	/**
	 * Returns false when writing throws an IO error, after the error has been shown to
	 * the user. The filename, MRU entry and filename-changed event are updated only when
	 * writeModel succeeded.
	 */
	public boolean doSave(File file) {
		beginWaitCursor();
		// Pending edits in the record view are pushed into the model first, so they are part of
		// what gets written.
		d_recordView.applyChanges();
		ObjectOutputStream out = null;
		boolean success = false;
		try {
			out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			success = writeModel(d_mediator, out);
		} catch (IOException e) {
			error(new guiExceptionError(e));
			return false; // the error has already been shown
		} finally {
			// This finally block also runs on the IOException path, where success is false, so the
			// wait cursor is ended there too.
			if (out != null)
				try { out.close(); } catch (IOException e) {}
			if (success) {
				d_forceSavePrompt = false;
				d_mruModelMenu.usedFile(file.getAbsolutePath());
				d_filename = file.getAbsolutePath();
				// The filename-changed event drives other listeners: ModifiedDomainListener resets
				// the modified state, FrameDomainListener refreshes the title, and
				// AutoSaveListener points autosave at the new file.
				d_mediator.getEvents().changed(d_mediator,PyroMod.EVT_FILENAME_CHANGED);
			}
			endWaitCursor();
		}
		return true;
	}

	/**
	 * Writes, in order: a one-byte format code, an int 5, a revision string object, the mediator's
	 * model, the snap spacing, the background-image flag and the current snapper index. A reader
	 * must consume the fields in this same order. Nothing at all is written when the snapper or 3D
	 * view has not been built yet, and false is returned.
	 */
	public boolean writeModel(PyroMod mediator, ObjectOutputStream out) throws IOException {
		if (d_snapToGrid3D == null || d_3dView == null)
			return false;

		out.write(EltaBexObjectInputStream.FORMAT_CODE);
		out.writeInt(5);
		out.writeObject("2011.1.1409");

		boolean success = mediator.saveModel(out);
		out.writeDouble(d_snapToGrid3D.getSpacing());
		out.writeBoolean(d_3dView.getShowBGImagesAction().isSelected());
		out.writeInt(d_3dView.getCurrentSnapper());

		return success;
	}

	/**
	 * Rebuilds the toolbar area for 3D mode: view options and edit tools on top, floor, grid
	 * filter and filter tools below. The old toolbars are cleared first so they do not pile up
	 * when switching tabs.
	 */
	public void select3DView() {
		clear3dPanels();
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.add(d_3dView.getViewOptionsToolbar());
		toolbar.addSeparator();
		toolbar.add(d_3dView.getEditToolbar());
		toolbar.setMinimumSize(new Dimension(300,50));


		JToolBar bottomToolbar = new JToolBar();
		bottomToolbar.setFloatable(false);
		bottomToolbar.add(d_3dView.getFloorToolbar());
		bottomToolbar.addSeparator();
		bottomToolbar.add(d_3dView.getGridFilterToolbar(VIEW_3D));
		bottomToolbar.addSeparator();
		bottomToolbar.add(d_3dView.getFilterToolbar());

		guiPanel wrapper = new guiPanel();
		wrapper.add(toolbar,BorderLayout.NORTH);
		wrapper.add(new JSeparator(JSeparator.HORIZONTAL));
		wrapper.add(bottomToolbar,BorderLayout.SOUTH);

		d_3DTopPanel.add(wrapper, BorderLayout.NORTH);

		d_3dView.enter3DMode();
		d_3dView.getRenderComponent().repaint();
		d_3dView.getRenderComponent().requestFocus();
	}

	/**
	 * 2D mode adds the view and group toolbars, a status bar along the bottom and a vertical
	 * create toolbar on the left, none of which 3D mode shows.
	 */
	public void select2DView() {
		d_recordView.setVisible(false);
		d_3DPanel.setVisible(true);
		clear3dPanels();

		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.add(d_3dView.getViewToolbar());
		toolbar.addSeparator();
		toolbar.add(d_3dView.getViewOptionsToolbar());
		toolbar.addSeparator();
		toolbar.add(d_3dView.getEditToolbar());
		toolbar.addSeparator();
		toolbar.add(d_3dView.getGroupToolbar());
		toolbar.setMinimumSize(new Dimension(300,50));

		JToolBar bottomToolbar = new JToolBar();
		bottomToolbar.setFloatable(false);
		bottomToolbar.add(d_3dView.getFloorToolbar());
		bottomToolbar.addSeparator();
		bottomToolbar.add(d_3dView.getGridFilterToolbar(VIEW_2D));
		bottomToolbar.addSeparator();
		bottomToolbar.add(d_3dView.getFilterToolbar());

		guiPanel wrapper = new guiPanel();
		wrapper.add(toolbar, BorderLayout.NORTH);
		wrapper.add(new JSeparator(JSeparator.HORIZONTAL) );
		wrapper.add(bottomToolbar, BorderLayout.SOUTH);

		d_3DTopPanel.add(wrapper,BorderLayout.NORTH);
		d_3DPanel.add(d_3dView.getStatusBar(),BorderLayout.SOUTH);

		JToolBar tb = d_3dView.getCreateToolbar();
		tb.setOrientation(JToolBar.VERTICAL);
		d_3DTopPanel.add(tb,BorderLayout.WEST);

		d_3dView.enter2DMode();
		d_3dView.getRenderComponent().repaint();
		d_3dView.getRenderComponent().requestFocus();
	}

	/**
	 * Keeps only the top panel inside d_3DPanel, and only the render component inside the top
	 * panel; all mode-specific toolbars and the status bar are removed.
	 */
	private void clear3dPanels() {
		Component[] comps = d_3DPanel.getComponents();
		for (int c=0; c < comps.length; c++)
			if (comps[c] != d_3DTopPanel)
				d_3DPanel.remove(comps[c]);

		comps = d_3DTopPanel.getComponents();
		for (int c=0; c < comps.length; c++)
			if (comps[c] != d_3dView.getRenderComponent())
				d_3DTopPanel.remove(comps[c]);
	}

	public void selectFPEView() {
		d_3DPanel.setVisible(false);
	}


	public void selectRecordView() {
		d_3DPanel.setVisible(false);
	}

	public NewAction getNewAction() {
		return d_newAction;
	}

	public OpenAction getOpenAction() {
		return d_openAction;
	}

	public ReadFDS5FileAction getReadFDS5FileAction() {
		return d_readFDS5FileAction;
	}

	public SaveAction getSaveAction() {
		return d_saveAction;
	}

	public ScreenShotAction getScreenShotAction() {
		return d_screenShotAction;
	}

	public SaveAsAction getSaveAsAction() {
		return d_saveAsAction;
	}

	public WriteFDSFileAction getWriteFDSFileAction() {
		return d_writeFDSFileAction;
	}

	/**
	 * The modified state is the union of this listener's own flag and the flags of every
	 * registered Modifiable target.
	 */
	private class ModifiedDomainListener implements IEventObserver {
		private boolean d_modified;
		private Vector<Modifiable> d_targets;

		public ModifiedDomainListener() {
			d_modified = false;
			d_targets = new Vector<Modifiable>();
		}

		public void update(Events events) {
			boolean alwaysReset = false;
			boolean alwaysSetModified = false;
			IEventRecord mediatorRecord = events.getEvents(PyroMod.class);
			// A filename change means the model was just saved, opened or reset, so it takes
			// precedence over any modification in the same batch.
			boolean reset = alwaysReset || mediatorRecord.containsChange(PyroMod.EVT_FILENAME_CHANGED);
			boolean modified = alwaysSetModified ||
							   !mediatorRecord.areChangesExclusiveTo(PyroMod.EVT_PREFS_CHANGED,PyroMod.EVT_UNITSYSTEM_CHANGED,
							   									PyroMod.EVT_FILENAME_CHANGED,PyroMod.EVT_SEL);

			// When the run settings change or the whole model is replaced, the toolbar's run
			// drop-down is set to the mode of the last FDS run.
			if (mediatorRecord.containsChange(PyroMod.EVT_FDS_RUN_CHANGED)
			 || mediatorRecord.containsChange(PyroMod.EVT_MODEL_CHANGED)) {
				FDSRun run = d_mediator.getLastFDSRun();
				setFDSRunMode(run.mode);
			}

			// Anything beyond a pure selection change counts as a modification.
			IEventRecord rastRecord = events.getEvents(Object.class, FDSObjectRasterization.class, PyroMod.class);
			modified = modified || !rastRecord.areChangesOnly() || !rastRecord.areChangesExclusiveTo(PyroMod.EVT_SEL);

			if (reset)
				reset();
			else if (modified)
				setModified();
		}

		private void reset() {
			// Starting from d_forceSavePrompt keeps a model that still needs a save prompt marked
			// as modified.
			d_modified = d_forceSavePrompt;
			for (Modifiable mod : d_targets)
				mod.setModified(false);
			updateTitle();
			if (d_autosave != null)
				d_autosave.reset();
		}

		private void setModified() {
			d_modified = true;
			if (d_autosave != null)
				d_autosave.setModified();
			updateTitle();
		}

		public void addTarget(Modifiable mod) {
			d_targets.add(mod);
		}

		/**
		 * True if the own flag is set or any target reports a change. With no targets, only the
		 * own flag counts.
		 */
		public boolean isModified() {
			if (d_modified)
				return true;
			for (Modifiable mod : d_targets)
				if (mod.isModified())
					return true;
			return false;
		}
	}

	/**
	 * The About text is rebuilt on each opening, so the memory figures are current.
	 */
	class HelpAboutAction extends guiAction {
		private final MultiLineLabel d_label;
		public HelpAboutAction() {
			super(Intl.__("About")+"...");
			d_label = new MultiLineLabel("");
			d_label.setBackground(Color.WHITE);
		}

		private void updateLabelText() {
			// Memory is shown in kilobytes by integer division; for example, 52,428,800 free bytes
			// show as 51200KB.
			Runtime runtime = Runtime.getRuntime();
			d_label.setText("\n"+
					String.format(Intl.__("EltaBex is preprocessor for FDS %s and later."),Version.FDS_DESIGN)+"\n\n"+
					Intl.__("Developed by")+" Acme Simulation Group\n"+
								"http://www.vendor.example"+"\n\n"+
								"Copyright (c) 2002-2010 All Rights Reserved.\n"+
								d_licenseMgr.getDescription() + "\n\n" +
								Intl.__("Free Java Memory") + ":  " + (runtime.freeMemory() /1024) + "KB\n" +
								Intl.__("Java Memory Limit") + ":  " + (runtime.totalMemory() /1024) + "KB"
								);
			d_label.setPreferredSize(new Dimension(350,200));
		}

		public void actionPerformed(ActionEvent evt) {
			final guiDialog dlg = new guiDialog(getMainFrame(),"EltaBex - Version 2011.1.1409",1);
			guiPanel p = dlg.getDialogPane();

			updateLabelText();


			JLabel revision = new JLabel(Intl.__("Revision")+":  "+"2011.1.1409");
			revision.setBackground(Color.WHITE);

			p.setLayout(new GridBagLayout());
			JLabel icon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("eltabex/EltaBexAbout.jpg")));
			icon.setBorder(BorderFactory.createLineBorder(Color.black));
			GridBagUtil.add(p,revision,
								 			0,0,1,1,
								 			18,12,28,
								 			0,0,1.0,1.0,
								 			18);
			GridBagUtil.add(p,d_label,
								 			0,1,1,1,
								 			0,12,0,
								 			0,0,1.0,1.0,
								 			18);
			GridBagUtil.add(p,icon,
								 			0,0,3,3,
								 			0,0,0,0);

			JButton okButton = dlg.getButton(1);

			JButton credits = new JButton(Intl.__("Credits"));
			credits.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						String creditsTxt =
							Intl.__("EltaBex uses the following open source libraries:\n") +
							"        FreeImage v3.11.0\n" +
							"        ImageInfo v1.1\n" +
							"        FreeType v2.2.1\n" +
							"        FTGL v2.15";
						JOptionPane.showMessageDialog(dlg,creditsTxt,Intl.__("Credits"),JOptionPane.INFORMATION_MESSAGE);
					}
				}
			);
			
			JButton disclaimer = new JButton(Intl.__("Disclaimer"));
			disclaimer.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						String creditsTxt =
							Intl.__("Acme Simulation Group makes no warranty, expressed or implied, to \n") +
							Intl.__("users of EltaBex, and accepts no responsibility for its use. Users of EltaBex\n") +
							Intl.__("assume sole responsibility under Federal law for determining the appropriateness\n") +
							Intl.__("of its use in any particular application, for any conclusions drawn from the\n") +
							Intl.__("results of its use, and for any actions taken or not taken as a result of\n") +
							Intl.__("analyses performed using these tools.\n\n") +

							Intl.__("The US Department of Commerce makes no warranty, expressed or \n") +
							Intl.__("implied, to users of the Fire Dynamics Simulator (FDS), and accepts no \n") +
							Intl.__("responsibility for its use. Users of FDS assume sole responsibility under\n") +
							Intl.__("Federal law for determining the appropriateness of its use in any \n") +
							Intl.__("particular application; for any conclusions drawn from the results of \n") +
							Intl.__("its use; and for any actions taken or not taken as a result of analyses \n") +
							Intl.__("performed using these tools.");
						JOptionPane.showMessageDialog(dlg,creditsTxt,Intl.__("Disclaimer"),JOptionPane.INFORMATION_MESSAGE);
					}
				}
			);

			JButton garbageCollection = new JButton(Intl.__("GC"));
			garbageCollection.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						System.gc();
						updateLabelText();
					}
				}
			);
			// The buttons run disclaimer, credits, then OK. OK is the root pane's default button,
			// so Enter closes the dialog.
			dlg.setButtons(new JComponent[]{disclaimer, credits, okButton});
			dlg.getRootPane().setDefaultButton(okButton);

			dlg.pack();

			dlg.doModal();
		}
	}

	/**
	 * Holds the two integers parsed from -sz or -loc: width and height, or x and y.
	 */
	private class Pair {
		private int a,b;
		public Pair(int a,int b) {
			this.a = a;
			this.b = b;
		}
		public int getA() {
			return a;
		}
		public int getB() {
			return b;
		}
	}

	class SelectRecordViewAction extends guiAction {
		public SelectRecordViewAction() {
			super(Intl.__("Show Record View"),null);
		}

		public void actionPerformed(ActionEvent evt) {
			d_mainView.setSelectedIndex(VIEW_RECORDS);
		}
	}

	class Select2DViewAction extends guiAction {
		public Select2DViewAction() {
			super(Intl.__("Show 2D View"),null);
		}

		public void actionPerformed(ActionEvent evt) {
			d_mainView.setSelectedIndex(VIEW_2D);
		}
	}

	class Select3DViewAction extends guiAction {
		public Select3DViewAction() {
			super(Intl.__("Show 3D View"),null);
		}

		public void actionPerformed(ActionEvent evt) {
			d_mainView.setSelectedIndex(VIEW_3D);
		}
	}

	/**
	 * updateMenus runs first so the view menu matches the newly selected tab before the panels are
	 * reconfigured for it.
	 */
	class ViewChangeListener implements ChangeListener {

		public void stateChanged(ChangeEvent event) {
			updateMenus();
			switch (d_mainView.getSelectedIndex()) {
				case VIEW_3D:
					select3DView();
					break;
				case VIEW_2D:
					select2DView();
					break;
				case VIEW_RECORDS:
					selectRecordView();
					break;
			}
		}

	}

	/**
	 * Changes the unit system and fires EVT_UNITSYSTEM_CHANGED. ModifiedDomainListener excludes
	 * that event from the modification test, so switching units does not by itself mark the model
	 * modified.
	 */
	class UnitsAction extends guiAction {
		public UnitSystem d_unitSys;

		public UnitsAction(UnitSystem unitSys) {
			super(unitSys.getSystemName());
			putValue(Action.SHORT_DESCRIPTION,Intl.__("Show values in")+" "+unitSys+" "+Intl.__("units"));
			d_unitSys = unitSys;
		}

		public void actionPerformed(ActionEvent evt) {
			d_unitSystem = d_unitSys;
			d_mediator.getEvents().changed(d_mediator,PyroMod.EVT_UNITSYSTEM_CHANGED);
		}
	}

	class PreferencesAction extends guiAction {
		public PreferencesAction() {
			super(Intl.__("&Preferences")+"...");
		}
		/**
		 * The dialog's data is saved only when doModal returns 1.
		 */
		public void actionPerformed(ActionEvent evt) {
			PreferencesDialog dlg = new PreferencesDialog();
			int result = dlg.doModal();
			if (result == 1)
				dlg.saveData();
		}
	}

	/**
	 * Enabled only while the surface manager holds at least one surface; it re-checks whenever the
	 * Surface channel changes or the whole model is replaced.
	 */
	class ExportSurfaceDatabaseFileAction extends guiAction implements IEventObserver {
		public ExportSurfaceDatabaseFileAction() {
			super(Intl.__("Surface Database")+"...",
				  new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/surf2.gif")));
			putValue(SHORT_DESCRIPTION,Intl.__("Export Surface Database"));
			// The enabled state is computed before the action registers as an observer, so it is
			// correct from the start.
			updateEnabled();
			d_mediator.getEvents().addObserver(this);
		}

		public void actionPerformed(ActionEvent evt) {
			PyroMod mediator = getMediator();
			IPyroManager<Surface> mgr = mediator.getSurfaceMgr();
			Actions.exportToFile(EltaBex.this.getMainFrame(),null,mediator,mgr.toCollection(),PyroPrefs.LastFDSDatabaseDirProp.key);
		}

		public void update(Events events) {
			if (!events.getAffectedChannels(Surface.class).isEmpty()
			 || events.getEvents(PyroMod.class).containsChange(PyroMod.EVT_MODEL_CHANGED))
				updateEnabled();
		}

		private void updateEnabled() {
			setEnabled(d_mediator.getSurfaceMgr().size() > 0);
		}
	}

	/**
	 * Enabled only while at least one reaction exists; it re-checks whenever the Reaction channel
	 * changes or the whole model is replaced.
	 */
	class ExportReactionDatabaseFileAction extends guiAction implements IEventObserver {
		public ExportReactionDatabaseFileAction() {
			super(Intl.__("Reaction Database")+"...",
				  new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/reaction16.gif")));
			putValue(SHORT_DESCRIPTION,Intl.__("Export Reaction Database"));
			updateEnabled();
			d_mediator.getEvents().addObserver(this);
		}

		public void actionPerformed(ActionEvent evt) {
			PyroMod mediator = getMediator();
			IPyroManager<Reaction> mgr = mediator.getReactions();
			Actions.exportToFile(EltaBex.this.getMainFrame(),null,mediator,mgr.toCollection(),PyroPrefs.LastFDSDatabaseDirProp.key);
		}

		public void update(Events events) {
			if (!events.getAffectedChannels(Reaction.class).isEmpty()
			 || events.getEvents(PyroMod.class).containsChange(PyroMod.EVT_MODEL_CHANGED))
				updateEnabled();
		}

		private void updateEnabled() {
			setEnabled(d_mediator.getReactions().size() > 0);
		}
	}

	/**
	 * Offers several image formats with a .png name suggested from the model's filename.
	 * Cancelling the chooser does nothing. Otherwise SnapshotDialog renders the 3D view to the
	 * chosen file.
	 */
	public class ScreenShotAction extends guiAction {
		public ScreenShotAction() {
			super(Intl.__("Snapshot")+"...",null);
		}

		public void actionPerformed(ActionEvent evt) {
			File file = getApp().getFilenames().getSaveFile(getActiveFrame(),
							getApp().suggestFile("png"),
								"jpg",Intl.__("JPEG Files"),
								"bmp",Intl.__("BMP Files"),
								"png","Portable Network Graphics",
								"tif",Intl.__("TIFF Files"),
								"tga",Intl.__("TARGA Files"),
								"gif","Graphics Interchange Format",
								"ppm",Intl.__("PPM Files"));
			if (file == null)
				return;

			new SnapshotDialog(getActiveFrame(),(EltaBex)Application.getApp(),d_3dView,file).doModal();
		}
	}


	class WriteFDSFileAction extends guiAction {
		public WriteFDSFileAction() {
			super(Intl.__("FDS File")+"...",
				  new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/Export16.gif")));
			putValue(Action.SHORT_DESCRIPTION,Intl.__("Write FDS File"));
		}

		/**
		 * A cancelled chooser returns null and nothing is written.
		 */
		public void actionPerformed(ActionEvent evt) {
			File simFile = getApp().getFDSSaveFile();
			if (simFile == null)
				return;
			writeFDSFile(simFile);
		}
	}

	class SaveAsAction extends guiAction {
		public SaveAsAction() {
			super(Intl.__("S&ave As")+"...",
				  new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/SaveAs16.gif")));
			putValue(Action.SHORT_DESCRIPTION,Intl.__("Save As"));
		}

		public void actionPerformed(ActionEvent evt) {
			doSave(true);
		}
	}

	class SaveAction extends guiAction {
		public SaveAction() {
			super(Intl.__("&Save"), new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/Save16.gif")));
			putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK));
			putValue(Action.SHORT_DESCRIPTION,Intl.__("Save"));
		}

		public void actionPerformed(ActionEvent evt) {
			doSave(false);
		}
	}

	private class OpenAction extends guiAction {
		public OpenAction() {
			super(Intl.__("&Open")+"...",
				  Actions.createIcon("melvotra/gui/graphics/Open16.gif"));
			putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_O,InputEvent.CTRL_MASK));
			putValue(Action.SHORT_DESCRIPTION,Intl.__("Open"));
		}
		/**
		 * The save prompt comes before the file chooser, so cancelling it never shows the chooser.
		 */
		public void actionPerformed(ActionEvent evt) {
			if (!promptSaveIfModified())
				return;

			File file = getFilenames().getOpenFile(getApp().getMainFrame(),
										  			"psm",Intl.__("EltaBex Model Files"));
			if (file == null)
				return;

			PyroMod mediator = getMediator();
			OpenModelTask task = new OpenModelTask(EltaBex.this,mediator,file.getAbsolutePath());

			mediator.getTaskManager().exec(task,Intl.__("Open Model"));
		}
	}

	private class NewAction extends guiAction {
		public NewAction() {
			super(Intl.__("&New"),
				  new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/New16.gif")));
			putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_N,InputEvent.CTRL_MASK));
			putValue(Action.SHORT_DESCRIPTION,Intl.__("New"));
		}
		/**
		 * Updates are paused while the view and model are reset, then resumed. Model-changed and
		 * filename-changed are then fired together, so the modified tracker resets and autosave
		 * sees both changes in one batch.
		 */
		public void actionPerformed(ActionEvent evt) {
			if (promptSaveIfModified()) {
				getMediator().pauseUpdates(false);

				resetView();

				PyroMod mediator = getMediator();
				ResetModelTask task = new ResetModelTask(mediator);
				mediator.getTaskManager().exec(task,Intl.__("New Model"));

				getMediator().resumeUpdates();
				getMediator().getEvents().changed(getMediator(),
						PyroMod.EVT_MODEL_CHANGED,PyroMod.EVT_FILENAME_CHANGED);
			}
		}
	}


	private class ExitAction extends guiAction {
		public ExitAction() {
			super(Intl.__("E&xit"));
		}

		public void actionPerformed(ActionEvent evt) {
			quit();
		}
	}

	private class ReadFDS5FileAction extends guiAction {
		public ReadFDS5FileAction() {
			super(Intl.__("FDS File..."),
				  Actions.createIcon("melvotra/gui/graphics/Import16.gif"));
			putValue(Action.SHORT_DESCRIPTION,Intl.__("Read FDS File"));
		}

		/**
		 * The same FDS input description is offered under three extensions: fds, data and txt.
		 */
		public void actionPerformed(ActionEvent evt) {
			if (!promptSaveIfModified()) {
				return;
			}

			File file = getFilenames().getOpenFile(getApp().getMainFrame(),
					  			"fds",Intl.__("FDS 5 Input Files"),
					  			"data",Intl.__("FDS 5 Input Files"),
					  			"txt",Intl.__("FDS 5 Input Files"));

			if ( file == null ) {
				return;
			}

			PyroMod mediator = getMediator();
			ImportFDSFile task = new ImportFDSFile(EltaBex.this,mediator,file.getAbsolutePath());

			mediator.getTaskManager().exec(task,Intl.__("Import FDS File"));

		}
	}


	private class DXFConvertAction extends guiAction {
		public DXFConvertAction() {
			super(Intl.__("DXF File")+"...",
				  Actions.createIcon("eltabex/icons/blank16.gif"));
		}

		/**
		 * The converter's path from the preferences is wrapped in double quotes and run as the
		 * only element of the command array. The call waits for the process to exit, prints its
		 * exit code, and only prints the trace if starting the process fails.
		 */
		public void actionPerformed(ActionEvent evt) {
				Application app = Application.getApp();
				String command = "\""+
					app.getPrefs().getString(PyroPrefs.PREF_DXFLOCATION)
					+"\"";

				try {
					java.lang.Runtime runtime = java.lang.Runtime.getRuntime();
					Process process = runtime.exec(new String[]{ command }, null, null );

					int error = process.waitFor();
					System.out.println("dxf finished ("+error+")");
				} catch (Exception e) {
					e.printStackTrace();
				}

		}
	}

	private class RegisterAction extends guiAction {
		public RegisterAction() {
			super(Intl.__("&License")+"...");
		}

		/**
		 * After an accepted activation dialog (result 1), the FDS menu and toolbar are rebuilt to
		 * match the new license.
		 */
		public void actionPerformed(ActionEvent evt) {
			if (d_licenseMgr == null) {
				System.err.println("null license manager");
			} else {
				if (newActivationDlg().doModal() == 1) {
					updateFDSMenu();
					updateToolbar();
				}
			}
		}
	}

	private class RemoveLicenseAction extends guiAction {
		public RemoveLicenseAction() {
			super(Intl.__("&Remove License..."),
				  Actions.createIcon("eltabex/icons/blank16.gif"));
		}

		/**
		 * Only non-directory paths ending in .lic are read. Lines are joined without separators
		 * before the marker text is searched for, and any read error prints its trace and yields
		 * false.
		 */
		public boolean isEltaBexLicenseFile( File file ) {
			if ( !file.isDirectory() &&
				  file.getPath().endsWith(".lic") ) {
				try {
					BufferedReader br = new BufferedReader(new FileReader(file));
					StringBuffer buf = new StringBuffer();
					while (br.ready()) {
						buf.append(br.readLine());
					}
					br.close();
					return buf.toString().contains("LICENSE theng eltabex");
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}

			return false;
		}

		public void actionPerformed(ActionEvent evt) {
			int option = JOptionPane.showConfirmDialog( EltaBex.getApp().getMainFrame(),
														Intl.__("Permenantly remove license?"),
													    Intl.__("Remove License"),
													    JOptionPane.OK_CANCEL_OPTION );
			if( option == JOptionPane.OK_OPTION ) {
				try {
					// The license location can hold several paths separated by ';'; a file is
					// deleted only when it is a .lic file containing the eltabex license line.
					String[] s = d_licenseMgr.getLicenseLocation().split(";");
					// Bit 0 is set when at least one license file was actually deleted; only then
					// is the confirmation shown and the license manager restarted.
					int stateFlag = 0;
					for( String o : s ) {
						File file = new File(o);
						if( isEltaBexLicenseFile(file) ) {
							System.out.println("deleted \""+file.getPath()+"\"");
							if( file.delete() ) {
								stateFlag |= 0x1;
							} else {
								System.err.println("   failed!");
							}
						}
					}

					if( stateFlag != 0 ) {
						String[] confirmationCodes = new String[] {
							"0000 0000 01", "0000 0000 02", "0000 0000 03", "0000 0000 04", "0000 0000 05",
							"0000 0000 06", "0000 0000 07", "0000 0000 08", "0000 0000 09", "0000 0000 10"
						};
						// The random index lies in 0..9, and the modulo keeps it within the array
						// bounds.
						int codeIndex = (int)(confirmationCodes.length*Math.random())%confirmationCodes.length;

						JOptionPane.showMessageDialog( EltaBex.getApp().getMainFrame(),
													   Intl.__(
														  "License successfully removed.\n\n"+
														  "Confirmation code:  "+confirmationCodes[codeIndex]
													   ),
													   Intl.__("Remove License"),
													   JOptionPane.OK_CANCEL_OPTION );
						// Disable current license key
						d_licenseMgr.closeLM();
						// After restarting, if no license remains, the user is told and the
						// application quits; System.exit(0) then ends the process even if quit
						// returned without exiting.
						d_licenseMgr.startLM(getLicenseSearchPath());
						if (!d_licenseMgr.isAuthorized()) {
							// quit application if not licensed.
							JOptionPane.showMessageDialog(EltaBex.getApp().getMainFrame(),
								Intl.__("EltaBex is not Licensed and will close."),
								Intl.__("EltaBex (Unlicensed)"), JOptionPane.ERROR_MESSAGE
							);
							EltaBex.getApp().quit();
							System.exit(0);
						}
					}
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets the title once on construction and again only when the mediator reports a filename
	 * change.
	 */
	class FrameDomainListener implements IEventObserver {
		private JFrame d_frame;

		public FrameDomainListener(JFrame frame) {
			d_frame = frame;
			updateTitle();
		}

		public void update(Events events) {
			for (EventChannel channel : events.getAffectedChannels(PyroMod.class)) {
				if (channel.containsChange(PyroMod.EVT_FILENAME_CHANGED)) {
					updateTitle();
					break;
				}
			}
		}
	}


    private class AutoSaveListener implements IEventObserver {

		/**
		 * One channel holding both changes calls updateAutosave twice: first to keep the file,
		 * then to switch to the new save file.
		 */
		public void update(Events events) {
			for (EventChannel ec : events.getAffectedChannels(PyroMod.class)) {
				if (ec.containsChange(PyroMod.EVT_MODEL_CHANGED)) {
					updateAutosave(false);
			    }
				if (ec.containsChange(PyroMod.EVT_FILENAME_CHANGED)) {
					updateAutosave(true);
			    }
			}
		}

	}



	/**
	 * Does nothing while autosave is off and no AutoSave exists. When the preference is on, the
	 * interval is read as minutes, for example "2.5" becomes 2.5 minutes, and an unparsable value
	 * keeps AutoSave.DEF_PERIOD. A new AutoSave takes over the current modified state. An existing
	 * one is stopped, optionally pointed at the new save file, given the new period and restarted.
	 * Turning the preference off ends and drops it.
	 */
	private void updateAutosave(boolean savefileChanged) {
		TeciProps props = getPrefs();
		if (props.getBoolean(PyroPrefs.PREF_USEAUTOSAVE)) {

			UnitDouble time = AutoSave.DEF_PERIOD;
			String minutesStr = props.getString(PyroPrefs.PREF_AUTOSAVE_INTERVAL);
			if (minutesStr != null) {
				try {
					final double minutes = Double.parseDouble(minutesStr);
					time = new UnitDouble(minutes, NonSI.MINUTE);
			    } catch (NumberFormatException e) {
				}
		    }

			if (d_autosave == null) {
				d_autosave = new AutoSave(this, d_mediator, time);
				if (d_modifiedTracker.isModified()) {
					d_autosave.setModified();
			    }
			} else {
				d_autosave.stop();

				if (savefileChanged) {
					d_autosave.updateSavefile();
			    }
				d_autosave.setTimerPeriod(time);
				d_autosave.start();
			}
		} else if (d_autosave != null) {
			d_autosave.end();
			d_autosave = null;
		}
	}





	/**
	 * Returns one entry per object in objs, in iteration order. An entry is null when nothing
	 * depends on that object or when the user accepts removing its references; otherwise it is the
	 * chosen replacement. A null result means the user cancelled or an object has no valid
	 * replacement, and the message has already been shown. An empty objs gives an empty list
	 * without showing any dialog.
	 */
	public <T extends INamed> List<T> getReplacementsFor(IPyroManager<T> mgr, String typeName, Collection<? extends T> objs, T exclude) {
		if (objs.isEmpty())
			return new ArrayList<T>(0);

		List<T> repls = new Vector<T>(objs.size());
		// rem holds the manager's objects that are not being removed; these are the candidate
		// replacements. The assert holds only when every object in objs belongs to the manager.
		Collection<T> rem = new LinkedList<T>();
		for (INamed obj : mgr)
			rem.add((T)obj);
		rem.removeAll(objs);
		assert rem.size() == mgr.size()-objs.size();

		DepSnapshot snapshot = getMediator().getDependencies(objs);

		for (T obj : objs) {

			if (snapshot.getDependents(obj).isEmpty()) {
				repls.add(null);
				continue;
			}

			// Candidates start as null (meaning drop the references), exclude and every remaining
			// object. Each dependent then removes the ones it cannot accept. For example, deleting
			// one of three surfaces starts with null, exclude and the other two, and a dependent
			// that needs a surface removes null.
			Set<T> set = new LinkedIdentityHashSet<T>();
			set.add(null);
			set.add(exclude);
			set.addAll(rem);

			for (IDirectDependent dep : snapshot.getDependents(obj)) {
				dep.removeInvalidReplacements(obj, set);
			}

			if (set.isEmpty()) {
				JOptionPane.showMessageDialog(
					getMainFrame(),
					String.format(Intl.__("Cannot delete %s.  It is currently in use."),
								  mgr.describeObject(obj)),
					Intl.__("Delete Error"),
					JOptionPane.ERROR_MESSAGE);
				return null;
			} else if (!set.contains(exclude)) {
				// When exclude did not survive the pruning, it becomes the first candidate the
				// iterator yields, so the dialog below gets a value drawn from the surviving set.
				exclude = set.iterator().next();
			}

			// A single candidate only needs a yes/no confirmation; any other answer cancels the
			// whole operation. Two or more candidates open ReplaceDlg so the user can pick one.
			if (set.size() == 1) {
				T repl = set.iterator().next();
				String message = repl == null
					? String.format(Intl.__("%s references will be removed.  Would you like to continue?"),mgr.describeObject(obj))
					: String.format(Intl.__("References to %s will be replaced with %s.  Would you like to continue?"),
							mgr.describeObject(obj),mgr.describeObject(repl));

				if (JOptionPane.showConfirmDialog(getMainFrame(),
												  message,
												  String.format(Intl.__("%s Replacement"),typeName),
												  JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return null;
				}
				repls.add(repl);
			} else {
				ReplaceDlg<T> dlg = new ReplaceDlg<T>(typeName, obj, mgr, set, exclude);
				if (dlg.doModal() == 1) {
					repls.add(dlg.getReplacer());
				} else {
					return null;
				}
			}
		}

		return repls;
	}
}
