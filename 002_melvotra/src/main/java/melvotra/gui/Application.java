/*
 * Base for a desktop Swing application that keeps one global instance, its preferences, its frames
 * and its command list. The argument constructors run startup in a fixed order: read the
 * preferences file, apply "-D" arguments over it, handle safe mode, decide on a splash screen, let
 * the subclass load native libraries, set the look and feel, create the document through the
 * subclass hook, then build the main frame. Preferences live in a TeciProps that quit() writes
 * back before exiting. Frames are tracked in d_frameList, which the wait-cursor manager,
 * getActiveFrame and CloseAllFramesCmd all read.
 */
package melvotra.gui;

import java.awt.EventQueue;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import melvotra.Intl;
import melvotra.util.TeciProps;

public abstract class Application
{
	/**
	 * Preference key whose mere presence, with any value, turns on safe mode; it is removed right
	 * after being read, so savePreferences never writes it back.
	 */
	public static final String PROP_SAFEMODE = "SafeMode";
	/**
	 * Splash preference that defaults to true; loadSafeModeProps forces it to false.
	 */
	public static final TeciProps.Prop<Boolean>
		PROP_SHOWSPLASH	= new TeciProps.Prop<Boolean>("ShowSplash", true);

	/**
	 * Application specific static fields:
	 */
	public static final CloseAllFramesCmd CLOSE_ALL_FRAMES_CMD = new CloseAllFramesCmd();
	public static final AppQuitCommand APP_QUIT_CMD = new AppQuitCommand();
	public static final OptionsCmd OPTIONS_CMD = new OptionsCmd();
	/**
	 * Value passed to guiFrame.setSize(double) for the main frame before it is centered.
	 */
	public static final double MAIN_FRAME_RATIO = 0.7;
	
	////////////////////////////////////
	
	private static Application s_theApp;

	public SplashScreen getSplash() {
		return d_splash;
	}

	public boolean isSafeMode() {
		return d_safeMode;
	}

	/**
	 * Built by readPreferences in the argument constructors, with defaults layered under the
	 * file's values, or left empty by the frame constructor.
	 */
	protected TeciProps d_props;
	private String d_installDir;

	private	JFrame	d_mainFrame;
	private String	d_appName;

	protected Document			d_document;
	private View d_activeView;
	/**
	 * Starts with only the quit command; addEditor merges into it, addCommand appends to it and
	 * getCommand searches it.
	 */
	private Command []			d_commands = new Command []
		{ APP_QUIT_CMD
		};

	/**
	 * Every window the application tracks, including the main frame; removeFrame takes frames out
	 * again.
	 */
	protected Vector<JFrame> d_frameList = new Vector<JFrame>();
	private final WaitCursorMgr d_waitCursorMgr;

	private SplashScreen d_splash;
	private final boolean d_safeMode;

	/**
	 * Lightweight setup around an existing main frame: no preferences file, arguments, splash,
	 * look and feel or document are handled, and safe mode is off. The install folder is taken as
	 * given rather than searched for.
	 */
	public Application(String theAppName, String theInstallDir,	JFrame theMainFrame)
	{
		s_theApp = this;
		d_installDir = theInstallDir;
		d_mainFrame = theMainFrame;
		d_appName = theAppName;
		d_frameList.add(theMainFrame);
		d_waitCursorMgr = new WaitCursorMgr(d_frameList);
		d_safeMode = false;
		d_props = new TeciProps();
	}

	public Application(String theAppName, final String[] args)
	{
		this(theAppName, args, null);
	}

	public Application(String theAppName, final String[] args, final URL theSplashImage)
	{
		s_theApp = this;

		d_appName = theAppName;
		d_installDir = null;

		// The file is read first so that the "-D" values applied next override it; the safe mode
		// check after that sees both sources.
		readPreferences();
		
		updatePreferences(args);
		
		// For example the argument "-DSafeMode" stores an empty string, which is non-null and so
		// enables safe mode.
		d_safeMode = d_props.getProperty(PROP_SAFEMODE) != null;
		if (d_safeMode)
		{
			System.out.println("Starting in SAFE MODE");
			d_props.remove(PROP_SAFEMODE);// we got the flag, now remove
			loadSafeModeProps(d_props);
		}
		
		final boolean showSplash =
			theSplashImage != null && d_props.getBoolean(Application.PROP_SHOWSPLASH);

		// The splash appears only when an image was given, the ShowSplash preference is true and
		// the JVM system property "nosplash" is unset; otherwise d_splash stays null.
		d_splash = showSplash && System.getProperty("nosplash") == null
			? new SplashScreen(theSplashImage) : null;

		loadLibraries();

		d_waitCursorMgr = new WaitCursorMgr(d_frameList);

		// The Metal theme is installed first; on Windows and Mac the system look and feel then
		// replaces Metal, and if that fails the stack trace is printed and the current look stays.
		MetalLookAndFeel.setCurrentTheme(new guiTheme());

		final String osName = System.getProperty("os.name");
		if ((osName.startsWith("Windows") || osName.startsWith("Mac")))
		{
			try
			{
				final String className = UIManager.getSystemLookAndFeelClassName();
				System.out.println("loading custom look and feel: " + className);
				UIManager.setLookAndFeel(className);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// The document is created before the main frame is built; the base hook returns null.
		d_document = createDocument();

		// Sets d_mainFrame, which the window listener below depends on.
		createDefaultFrame();

		// hide the splash screen once the main frame is shown
		d_mainFrame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(final WindowEvent e) {
				if (d_splash != null)
				{
					d_splash.hideSplash();
					d_splash = null;
				}
				// The listener removes itself, so the splash is hidden only on the first opening.
				d_mainFrame.removeWindowListener(this);
			}
		});
			
		// Queued to run later on the event dispatch thread, where the keyboard focus manager is
		// touched.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				final DecimalReplacer kb = new DecimalReplacer();
				
				final KeyboardFocusManager manager = 
					KeyboardFocusManager.getCurrentKeyboardFocusManager();
				
				manager.addKeyEventDispatcher(kb);
			}
		});
	}

	/**
	 * Subclasses can override this to force further safe defaults; it runs after SafeMode is
	 * removed but before the splash decision reads ShowSplash.
	 */
	protected void loadSafeModeProps(final TeciProps props)
	{
		props.set(PROP_SHOWSPLASH.key, false);
	}

	protected abstract void loadLibraries();

	/**
	 * A missing library makes System.loadLibrary throw UnsatisfiedLinkError, in which case "done"
	 * is not printed.
	 */
	public static void loadLib(final String libName)
	{
		System.out.print("loading " + libName + "...");
		System.loadLibrary(libName);
		System.out.println("done");
	}

	/**
	 * Builds the main window; it joins d_frameList before becoming d_mainFrame, and its menu bar
	 * comes from the overridable createMenuBar.
	 */
	private void createDefaultFrame()
	{
		final guiFrame lFr = new guiFrame();
		d_frameList.add(lFr);

		lFr.setTitle(d_appName);
		lFr.setCloseCommand(APP_QUIT_CMD);

		lFr.setSize(MAIN_FRAME_RATIO);
		lFr.center();
		lFr.setJMenuBar(createMenuBar());
		d_mainFrame = lFr;
	}

	public JMenuBar createMenuBar()
	{
		return new JMenuBar();
	}

	public JFrame getMainFrame()
	{
		return d_mainFrame;
	}

	public String getAppName()
	{
		return d_appName;
	}

	@Override
	public String toString()
	{
		return getAppName();
	}

	public guiFrame createFrame()
	{
		final guiFrame frame = new guiFrame();
		addFrame(frame);
		return frame;
	}

	/**
	 * Reads d_mainFrame's icons, so the main frame must already be set.
	 */
	public void addFrame(final JFrame frame)
	{
		// new frames share the main frame's icons
		frame.setIconImages(d_mainFrame.getIconImages());
		d_frameList.add(frame);
	}

	public void addEditor(final Editor editor)
	{
		final Command[] commands = editor.getCommands();
		d_commands = Command.merge(d_commands, commands);
	}

	/**
	 * Appends through a copy of the array; since getCommand returns the last match, an added
	 * command with an existing name shadows the earlier one.
	 */
	public void addCommand(final Command newCmd)
	{
		final List l = new ArrayList(Arrays.asList(d_commands));
		l.add(newCmd);
		d_commands = (Command [])l.toArray(new Command[l.size()]);
	}

	public void loadMenu(final String fname) {}
	public void loadToolbar(final String fname) {}

	public void setActiveView(final View v)
	{
		d_activeView = v;
	}
	
	public View getActiveView()
	{
		return d_activeView;
	}

	// returns the last command with the given name, or null
	public Command getCommand(final String cmdName)
	{
		// Scans the whole array without stopping, so of several commands sharing a name the one
		// nearest the end wins; no match gives null.
		Command cmd = null;
		for (int i = 0; i < d_commands.length; i++)
			if (d_commands[i].name().equals(cmdName))
				cmd = d_commands[i];
		return cmd;
	}

	public void createView(final Document document)
	{
	}

	// Create a new document; subclasses override this.
	public Document createDocument()
	{
		return null;
	}

	public Document getDocument()
	{
		return d_document;
	}

	public void error(final String msg)
	{
		error(getAppName(), msg);
	}

	public void error(final guiError ge)
	{
		error(getAppName(), ge);
	}

	/**
	 * Wraps the plain message in an anonymous guiError whose getMessage returns it.
	 */
	public void error(final String title, final String msg)
	{
		error(title,
			new guiError()
			{
				public String getMessage()
				{
				 return msg;
				}
		 });
	}

	/**
	 * Shows a modal error dialog over the main frame; off the event thread invokeAndWait blocks
	 * the caller until the dialog is dismissed, while on the event thread it runs directly because
	 * invokeAndWait cannot be called from there.
	 */
	public void error(final String title, final guiError ge)
	{
		final Runnable run = 
			new Runnable()
			{
				public void run()
				{
					JOptionPane.showMessageDialog(
						d_mainFrame, ge.getMessage(), title, JOptionPane.ERROR_MESSAGE
					);
				}
			};
			
		try
		{
			if(SwingUtilities.isEventDispatchThread())
			{
				run.run();
			}
			else
			{
				SwingUtilities.invokeAndWait(run);
			}
		}
		catch(Exception e)
		{
		}
	}

	public void error(final int identifier)
	{
	}

	/**
	 * Preferences are saved before System.exit(0), which ends the JVM without returning.
	 */
	public void quit()
	{
		savePreferences();
		System.exit(0);
	}

	public static Application getApp() {return s_theApp;}

	/**
	 * Sets the wait cursor on the members of the d_frameList.
	 */
	public void beginWaitCursor()
	{
		d_waitCursorMgr.beginWaitCursor();
	}

	/**
	 * Same as beginWaitCursor() but only if active=true.
	 */
	public void beginWaitCursor(final boolean active)
	{
		d_waitCursorMgr.beginWaitCursor(active);
	}

	/**
	 * Begins a wait cursor after the given delay in milliseconds.
	 */
	public void beginWaitCursor(final int delaymillis)
	{
		d_waitCursorMgr.beginWaitCursor(delaymillis);
	}
	
	/**
	 * Used in conjunction with the above methods.
	 */
	public void endWaitCursor()
	{
		d_waitCursorMgr.endWaitCursor();
	}

	public void removeFrame(final JFrame fr)
	{
		d_frameList.remove(fr);
	}
       
    /**
     * Returns the first guiFrame whose view is the active view, falling back to the main frame
     * when none matches.
     */
    public JFrame getActiveFrame()
	{
		for(JFrame fr : d_frameList)
			if(fr instanceof guiFrame)
				if(((guiFrame)fr).getView() == d_activeView)
					return fr;
		return d_mainFrame;
	}
		
	/**
	 * Creates missing parent folders first; an IOException only prints a message, so quit() still
	 * exits.
	 */
	public void savePreferences()
	{
		String fname = getPropertyFilename();
		try
		{
			new File(fname).getParentFile().mkdirs();
			// alphabetize the properties
			new OrderedProperties(d_props).store(new FileOutputStream(fname), null);
		}
		catch(IOException e)
		{
			System.out.println("Error saving preferences to file: " + fname);
		}
	}
        
	public void readPreferences()
	{
		String fname = getPropertyFilename();
		try
		{
			// d_props is replaced before loading, so when the file is missing or unreadable it
			// still holds the defaults from getDefaultProperties, which are none in the base
			// class.
			d_props = new TeciProps(getDefaultProperties());
			d_props.load(new FileInputStream(fname));
		}
		catch(IOException e)
		{
			System.out.println("Error retrieving preferences from file: " + fname);
			System.out.println("Using defaults.");
		}
	}

	// applies "-Dkey=value" and "-Dkey" arguments to the preferences
	public void updatePreferences(final String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			final String p = args[i];
			if (! p.startsWith("-D"))
				continue;
			
			// Splits on every "=": "-Dfoo=bar" gives key foo with value bar, "-Dfoo" and "-Dfoo="
			// give foo with an empty value because split drops trailing empty strings, and
			// "-Da=b=c" yields three parts and is ignored.
			String[] kv = p.substring(2).split("=");
			
			if(kv.length == 1)
				d_props.setProperty(kv[0], "");
			else if(kv.length == 2)
				d_props.setProperty(kv[0], kv[1]);
		}	
	}

	public Properties getDefaultProperties()
	{
		return null;
	}

	public String getPreference(final String key)
	{
		return d_props.getProperty(key);
	}

	/**
	 * Returns null both when the key is missing and when the value does not parse, e.g. "12" gives
	 * 12 while "abc" gives null.
	 */
	public Integer getIntPreference(final String key)
	{
		final String s = getPreference(key);
		Integer i = null;  
		if(s == null)
			return i;
		try {
			i = Integer.parseInt(s);
		} catch(Exception e){}
		return i;
	}

	/**
	 * Only "true", ignoring case, gives true; a missing key gives false.
	 */
	public boolean getBooleanPreference(final String key)
	{
		return Boolean.valueOf(getPreference(key));
	}

	public TeciProps getPrefs() {
		return d_props;
	}

	public void setPreference(final String key, final String value)
	{
		d_props.setProperty(key, value);
	}

	public void setBooleanPreference(final String key, final boolean bValue)
	{
		setPreference(key, new Boolean(bValue).toString());
	}

	public String getWorkingDir()
	{
		return getPreference("WorkingDir");
	}

	public void setWorkingDir(final String fname)
	{
		setPreference("WorkingDir", fname);
	}

	/**
	 * Reads the field directly, so the path depends on the install folder having been set by the
	 * frame constructor or resolved through getInstallDir.
	 */
	public String getResourceFile(final String name)
	{
		return d_installDir + File.separator + name;
	}

	/**
	 * Returns the preferences file path:
	 * %ALLUSERSPROFILE%\Application Data\<app name>\<app name>.props
	 */
	private String getPropertyFilename()
	{
		// The path is recomputed and printed on each call, so readPreferences and savePreferences
		// use the same file only while the app name and the environment variable stay unchanged.
		final String fs = File.separator;
		final String fpath = System.getenv("ALLUSERSPROFILE") + fs + "Application Data";
		
		final String fPathAndName = fpath + fs + getAppName() + fs + getAppName() + ".props";
		System.out.println("Using properties file: " + fPathAndName);
		
		return fPathAndName;
	}

	public abstract boolean isInstallFolder(final File blob);
	
	private String findInstallFolder()
	{
		String found = null;

		// Location of the jar or class folder holding the runtime subclass, which need not be
		// where this base class lives.
		String codesrc = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();

		System.out.println("Code Source: " + codesrc);

		try
		{
			// the code source path is URL encoded (e.g. spaces)
			codesrc = URLDecoder.decode(codesrc, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		final String lib;
		// From a jar the search starts at the jar's folder; from a class folder it starts at the
		// class's package folder, e.g. "/p/classes/" plus "app/Main" gives the parent
		// "/p/classes/app".
		if(codesrc.endsWith(".jar"))
		{
			lib = new File(codesrc).getParent();
		}
		else
		{
			/* running from a class folder */
			final String ide_libs = codesrc + this.getClass().getName().replace('.', '/');

			lib = new File(ide_libs).getParent();
		}

		// search up from the code location for the install folder
		File where = new File(lib);
		// Walks up one parent at a time until the subclass's isInstallFolder accepts a folder;
		// passing the file-system root ends with null.
		while(where != null)
		{
			if(isInstallFolder(where))
			{
				found = where.getPath();
				break;
			}
			where = where.getParentFile();
		}
		
		return found;
	}

	/**
	 * Resolved once and cached; a null result is searched again on the next call.
	 */
	public String getInstallDir() {
		if (d_installDir == null)
		{
			d_installDir = findInstallFolder();
			System.out.println("Install Folder: " + d_installDir);
		}

		return d_installDir;
	}

	/**
	 * Menu action whose label goes through Intl and which quits through the global application,
	 * saving preferences first.
	 */
	public static class AppQuitCommand extends CommandAction
	{
		public AppQuitCommand()
		{
			super(Intl.__("Exit"), "");
			this.putValue(Action.SHORT_DESCRIPTION, "Exit");
			this.putValue(Action.LONG_DESCRIPTION, "Exit the application.");
		}

		@Override
		public void actionPerformed(final ActionEvent e)
		{
			getApp().quit();
		}
	}
	
	/*
	 * Closes all frames except the main frame; breaks the command chain
	 * when a frame refuses to close.
	 */
	public static class CloseAllFramesCmd extends AbstractCommand
	{
		public CloseAllFramesCmd()
		{
			super("Close all windows", "");
		}

		@Override
		public void execute()
		{
			super.execute();

			final Application theApp = getApp();
			// Walks the list backwards so indices stay valid if closing a frame removes it from
			// d_frameList; the main frame and frames that are not guiFrames are left open.
			for(int i = theApp.d_frameList.size() - 1; i >= 0; i--)
			{
				final JFrame fr = theApp.d_frameList.get(i);
				if(fr != theApp.d_mainFrame)
				{
					if(fr instanceof guiFrame)
						if(!((guiFrame)fr).close())
						{
							// The first frame that refuses to close stops the loop and breaks the
							// command chain; frames already closed stay closed.
							d_breakCommandChain = true;
							return;
						}
				}
			}
		}
	}

	public static class OptionsCmd extends AbstractCommand
	{
		public OptionsCmd()
		{
			super("Options...", "graphics/Preferences16.gif");
		}

		@Override
		public void execute() {}

		@Override
		public boolean isEnabled() {return false;}

		@Override
		public String helpText() {
			return "Edit application options.";
		}
	}
	
	// types the locale's decimal separator for the numpad decimal key
	private static class DecimalReplacer implements KeyEventDispatcher
	{
		/**
		 * Separator to substitute while the numpad decimal key is down; null leaves typed
		 * characters unchanged.
		 */
		private Character d_currentChar = null;
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent e)
		{
			// A numpad decimal press records the locale's separator, the KEY_TYPED events that
			// follow get that character, and its release clears it; any other key press also
			// clears it. For example, in a locale that uses a comma the numpad key types ",".
			switch(e.getID())
			{
				case KeyEvent.KEY_TYPED:
					if (d_currentChar != null)
						e.setKeyChar(d_currentChar);
				break;
				
				case KeyEvent.KEY_PRESSED:
					if (e.getKeyCode() == KeyEvent.VK_DECIMAL)
						d_currentChar = getDecimalSep();
					else
						d_currentChar = null;
				break;
				
				case KeyEvent.KEY_RELEASED:
					if (e.getKeyCode() == KeyEvent.VK_DECIMAL)
						d_currentChar = null;
				break;
			}
			
			// Returning false lets the altered event continue through normal dispatch.
			return false;
		}
		
		private static char getDecimalSep()
		{
			// The cast assumes the default locale's NumberFormat is a DecimalFormat.
			return ((DecimalFormat)NumberFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
		}
	}
};
