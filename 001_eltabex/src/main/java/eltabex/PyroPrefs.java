/*
 * Declares the application's preferences as typed Prop constants, each pairing a property key with
 * a default value. It also offers static accessors that read or write them through the TeciProps
 * object held by the running EltaBex app. Many defaults are built during class initialization from
 * Application.getApp().getInstallDir(), so the application must exist before this class is first
 * touched. SafeModeProp attaches a second value, safeVal, to a key, and getSafeModeProps collects
 * every public field holding one by reflection.
 */
package eltabex;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import eltabex.unitsystem.SIUS;

import melvotra.gui.Application;
import melvotra.util.TeciProps;
import melvotra.util.TeciProps.Prop;

public class PyroPrefs
{
    // eltabex interactions
    public static final Prop<String>	PREF_LASTLIBRARY = new Prop<String>("LastLib", defDatabase());
    /**
     * The x86 and x64 executables live under separate keys, with defaults in the fds32 and fds64
     * folders of the install dir; the two builds can be configured independently.
     */
    public static final Prop<String>    PREF_FDSLOCATION = new Prop<String>("FDS.location", fds32("fds5.exe"));
    public static final Prop<String>    PREF_FDSLOCATION_X64 = new Prop<String>("FDS.location_x64", fds64("fds5_win64.exe"));
    public static final Prop<Boolean>	PREF_FDSPARALLEL_USEMPI = new Prop<Boolean>("FDSParallelUseMpi", Boolean.TRUE);
    public static final Prop<String>	PREF_FDSMPILOCATION = new Prop<String>("FDS.mpiLocation", fds32("fds5_mpi.exe"));
    public static final Prop<String>	PREF_FDSMPILOCATION_X64 = new Prop<String>("FDS.mpiLocation_x64", fds64("fds5_mpi_win64.exe"));
    public static final Prop<String>	PREF_FDSOPENMPLOCATION = new Prop<String>("FDS.openMPLocation", fds32("fds5_openmp.exe"));
    public static final Prop<String>	PREF_FDSOPENMPLOCATION_X64 = new Prop<String>("FDS.openMPLocation_x64", fds64("fds5_openmp_win64.exe"));
    /**
     * Both runfds keys default to the same path, in the plain fds folder rather than fds32 or
     * fds64.
     */
    public static final Prop<String>    PREF_RUNFDSLOCATION = new Prop<String>("FDS.runFDSLocation", fds("runfds.exe"));
    public static final Prop<String>    PREF_RUNFDSLOCATION_X64 = new Prop<String>("FDS.runFDSLocation_x64", fds("runfds.exe"));
    /**
     * Port defaults for the 32-bit and 64-bit setups are kept under distinct keys with different
     * values.
     */
    public static final Prop<Integer>	PREF_SMPDPORT = new Prop<Integer>("SMPDPort", 52400);
    public static final Prop<Integer>	PREF_SMPDPORT_x64 = new Prop<Integer>("SMPDPort_x64", 52500);
    public static final Prop<Integer>	PREF_CLUSTERPORT = new Prop<Integer>("ClusterPort", 52401);
    public static final Prop<Integer>	PREF_CLUSTERPORT_x64 = new Prop<Integer>("ClusterPort_x64", 52501);
    public static final Prop<String>	PREF_MPIEXECLOCATION = new Prop<String>("FDS.mpiExecLocation", fds32("mpiexec.exe"));
    public static final Prop<String>	PREF_MPIEXECLOCATION_X64 = new Prop<String>("FDS.mpiExecLocation_x64", fds64("mpiexec.exe"));
    /**
     * The default compatibility value is the text form of Version.FDS_DESIGN, so a stored
     * preference compares against that string.
     */
    public static final Prop<String>	PREF_FDSCOMPABILITY = new Prop<String>("FDS.Compability", Version.FDS_DESIGN.toString());
    public static final Prop<String>    PREF_SVLOCATION = new Prop<String>("SV.location", fds32("smokeview.exe"));
    public static final Prop<String>    PREF_SVLOCATION_X64 = new Prop<String>("SV.location_x64", fds64("smokeview.exe"));
    public static final Prop<String>    PREF_MPOVLOCATION = new Prop<String>("MPOVLocation", "C:\\Documents and Settings\\sampleuser\\My Documents\\megapov-1.2.1-windows\\bin\\megapov.exe");
    /**
     * Computed at class load from the install dir; for an install dir D this becomes D, then
     * dxf2fds, then DXF2FDS.exe, joined with the platform separator.
     */
    public static final Prop<String>    PREF_DXFLOCATION = new Prop<String>("DXFLocation", Application.getApp().getInstallDir() + File.separator + "dxf2fds" + File.separator + "DXF2FDS.exe");
    public static final Prop<Boolean>	PREF_RUNSV = new Prop<Boolean>("RunSV", true);
    public static final Prop<Boolean>   PREF_CUT_HOLES = new Prop<Boolean>("Display.cutHoles", true);
    public static final Prop<Boolean>   PREF_USEAUTOSAVE = new Prop<Boolean>("UseAutosave", true);
    public static final Prop<Boolean>	PREF_CREATE_BACKUP_ON_OPEN = new Prop<Boolean>("CreateBackupOnOpen", true);
    /**
     * The default is null, so a caller reading this key must handle a missing interval.
     */
    public static final Prop<String>	PREF_AUTOSAVE_INTERVAL = new Prop<String>("AutosaveInterval", null);
    public static final Prop<Boolean>   AUTOSAVE_ON_RUN_FDS = new Prop<Boolean>("AutosaveOnRunFDS", false);
    public static final Prop<Boolean>	PREF_RECORD_PREVIEW = new Prop<Boolean>("EnableRecordPreview", false);
    public static final Prop<Integer>   PREF_CLUSTER_NUMHOSTS = new Prop<Integer>("NumHosts", 0);
    /**
     * These three keys are SafeModeProps with FALSE as both the normal default and safeVal;
     * getSafeModeProps finds exactly these three among the fields declared here.
     */
    public static final Prop<Boolean>	PREF_DRAWCOLORBUFFER = new SafeModeProp<Boolean>("EnableColorBufferDrawing", Boolean.FALSE, Boolean.FALSE);
    public static final Prop<Boolean>	PREF_DRAWDEPTHBUFFER = new SafeModeProp<Boolean>("EnableDepthBufferDrawing", Boolean.FALSE, Boolean.FALSE);
    public static final Prop<Boolean>	PREF_USEVERTEXBUFFERS = new SafeModeProp<Boolean>("UseVertexBuffers", Boolean.FALSE, Boolean.FALSE);

    // view props
    public static final Prop<Boolean>   ShowGridProp = new Prop<Boolean>("3D.showGrid", true);
    public static final Prop<Boolean>   ShowBoundaryProp = new Prop<Boolean>("3D.showBoundary", true);
    public static final Prop<Boolean>   ShowBoundaryLinesProp = new Prop<Boolean>("3D.showBoundaryLines", false);
    public static final Prop<Boolean>   UseSVNavProp = new Prop<Boolean>("3D.useSVNav", false);

    /**
     * Default snap spacing is 1.0, a Double so it can be read with getDouble.
     */
    public static final Prop<Double>	DefaultSnapSpacing			= new Prop<Double>("FPE.snap.defaultSpacing", 1.);
    public static final Prop<Boolean>	ShowSystemMouseProp			= new Prop<Boolean>("FPE.mouse.showSystem", Boolean.TRUE);
    public static final Prop<Boolean>   ShowGuidesProp              = new Prop<Boolean>("FPE.mouse.showGuides", true);
    public static final Prop<Boolean>   ShowOriginProp              = new Prop<Boolean>("FPE.showOrigin", true);
    public static final Prop<Boolean>   ShowTexturesProp2D          = new Prop<Boolean>("FPE.showTextures", true);
    public static final Prop<Boolean>   ShowTexturesProp3D          = new Prop<Boolean>("3D.showTextures", true);
    public static final Prop<Boolean>   ShowOutlinesProp2D          = new Prop<Boolean>("FPE.showOutlines", true);
    public static final Prop<Boolean>   ShowOutlinesProp3D          = new Prop<Boolean>("3D.showOutlines", true);
    public static final Prop<Boolean>   DrawWireframeProp2D         = new Prop<Boolean>("FPE.drawWireframe", false);
    public static final Prop<Boolean>   DrawWireframeProp3D         = new Prop<Boolean>("3D.drawWireframe", false);
    public static final Prop<Boolean>   UseSmoothLightingProp2D     = new Prop<Boolean>("FPE.useSmoothLighting", false);
    /**
     * The 2D and 3D views each have their own key for every display toggle; smooth lighting is the
     * only pair whose defaults differ, off in 2D and on in 3D.
     */
    public static final Prop<Boolean>   UseSmoothLightingProp3D     = new Prop<Boolean>("3D.useSmoothLighting", true);

    // Last dialog window size
    public static final Prop<Integer> LastSlcfDlgSizeX = new Prop<Integer>("Dialog.size.x.slcf", -1);
    public static final Prop<Integer> LastSlcfDlgSizeY = new Prop<Integer>("Dialog.size.y.slcf", -1);
    public static final Prop<Integer> LastPl3dDlgSizeX = new Prop<Integer>("Dialog.size.x.pl3d", -1);
    public static final Prop<Integer> LastPl3dDlgSizeY = new Prop<Integer>("Dialog.size.y.pl3d", -1);
    public static final Prop<Integer> LastBndfDlgSizeX = new Prop<Integer>("Dialog.size.x.bndf", -1);
    public static final Prop<Integer> LastBndfDlgSizeY = new Prop<Integer>("Dialog.size.y.bndf", -1);
    public static final Prop<Integer> LastIsofDlgSizeX = new Prop<Integer>("Dialog.size.x.isof", -1);
    public static final Prop<Integer> LastIsofDlgSizeY = new Prop<Integer>("Dialog.size.y.isof", -1);
    public static final Prop<Integer> LastRampDlgSizeX = new Prop<Integer>("Dialog.size.x.ramp", -1);
    public static final Prop<Integer> LastRampDlgSizeY = new Prop<Integer>("Dialog.size.y.ramp", -1);
    public static final Prop<Integer> LastManageFloorsDlgSizeX = new Prop<Integer>("Dialog.size.x.manageFloors", -1);
    public static final Prop<Integer> LastManageFloorsDlgSizeY = new Prop<Integer>("Dialog.size.y.manageFloors", -1);

    // Output format types
    public static final int FDSFORMAT_SCIENTIFIC = 0;
    public static final int FDSFORMAT_ALIGNED = 1;
    public static final int FDSFORMAT_GENERAL = 2;
    public static final Prop<Integer> FDSFormatProp = new Prop<Integer>("FDS.format", FDSFORMAT_GENERAL);
    /**
     * Default 6 for the general format precision, and 2 decimals in a width of 10 for the aligned
     * format.
     */
    public static final Prop<Integer> FDSFormatGenPrecision = new Prop<Integer>("FDS.format.general.precision", 6);
    public static final Prop<Integer> FDSFormatAlignedDec = new Prop<Integer>("FDS.format.aligned.numDecimals", 2);
    public static final Prop<Integer> FDSFormatAlignedWidth = new Prop<Integer>("FDS.format.aligned.width", 10);

    // Unit System Prop
    public static final Prop<String> UnitSystemProp = new Prop<String>("EltaBex.UnitSystem", SIUS.getInstance().getSystemName());

    // License Directory
    public static final Prop<String> LicenseDirProp = new Prop<String>("EltaBex.licenseDir", defLicenseDir());
    public static final Prop<String> LicenseServerProp = new Prop<String>("EltaBex.licenseServer", "");
    
    //Last FDS Property Database dir
    public static final Prop<String> LastFDSDatabaseDirProp = new Prop<String>("File.lastDir.FDSDatabase", 
            Application.getApp().getInstallDir() + File.separator + "fds");
    
    // Screen shot props
    public static final Prop<Integer> LastScreenShotWidth = new Prop<Integer>("File.screenShot.width", 1024);
    public static final Prop<Integer> LastScreenShotHeight = new Prop<Integer>("File.screenShot.height", 768);
    public static final Prop<Boolean> LastScreenShotPyroButton = new Prop<Boolean>("File.screenShot.pyroButton", true);
    public static final Prop<Boolean> POVScreenShotAntiAlias = new Prop<Boolean>("File.screenShot.AntiAlias", true);
    public static final Prop<Boolean> POVScreenShotShadows = new Prop<Boolean>("File.screenShot.Shadows", true);
    public static final Prop<Boolean> POVScreenShotPOVFile = new Prop<Boolean>("File.screenShot.POVFile", false);

    public static final Prop<String> VIDEO_ADAPTER = new Prop<String>("System.videoAdapter", "");


    /**
     * Resolves a file name against the fds folder of the install dir and returns an absolute path.
     * fds32 and fds64 below do the same for their folders.
     */
    private static String fds(String file)
    {
        File f = new File(Application.getApp().getInstallDir(), "fds");
        return new File(f, file).getAbsolutePath();
    }
    private static String fds32(String file)
    {
        File f = new File(Application.getApp().getInstallDir(), "fds32");
        return new File(f, file).getAbsolutePath();
    }
    private static String fds64(String file)
    {
        File f = new File(Application.getApp().getInstallDir(), "fds64");
        return new File(f, file).getAbsolutePath();
    }
    /**
     * Builds the install dir, then samples, then the property library file name, and converts any
     * forward slash to the platform separator. On Windows an install dir of C:/App becomes
     * C:\App\samples\property library.fds; where the separator is already a slash the replace
     * changes nothing.
     */
    private static String defDatabase()
    {
        String filename = "property library.fds";
        String dirName = Application.getApp().getInstallDir();
        StringBuffer buf = new StringBuffer(dirName);
        buf.append(File.separator);
        buf.append("samples");
        buf.append(File.separator);
        buf.append(filename);
        return buf.toString().replace("/", File.separator);
    }
    
    /**
     * Joins the ALLUSERSPROFILE environment variable with Application Data, EltaBex and license,
     * using the platform separator.
     */
    private static String defLicenseDir()
    {
        String dirSeperator = File.separator;
        String dataDir = System.getenv("ALLUSERSPROFILE");
        return dataDir + dirSeperator + "Application Data" + dirSeperator + "EltaBex" + dirSeperator + "license";
    }

    /**
     * Looks up the app's TeciProps on every call instead of caching it, so each accessor below
     * reads whatever preference object the app currently holds.
     */
    public static TeciProps instance()
    {
        return EltaBex.getApp().getPrefs();
    }

    /**
     * Each typed getter hands its Prop to TeciProps, which receives both the key and the default
     * carried by the Prop.
     */
    public static double getDouble(Prop<Double> prop)
    {
        return instance().getDouble(prop);
    }

    public static float getFloat(Prop<Float> prop)
    {
        return instance().getFloat(prop);
    }

    public static String getString(Prop<String> prop)
    {
        return instance().getString(prop);
    }

    public static int getInt(Prop<Integer> prop)
    {
        return instance().getInt(prop);
    }

    public static boolean getBoolean(Prop<Boolean> prop)
    {
        return instance().getBoolean(prop);
    }

    /**
     * The generic parameter ties the value type to the Prop type, so a Boolean key cannot be set
     * from a String at compile time.
     */
    public static <T> void set(Prop<T> prop, T value)
    {
        instance().set(prop, value);
    }

    /**
     * safeVal is a second value stored beside the normal default; this class only records it, and
     * callers read it through getSafeModeProps.
     */
    public static class SafeModeProp<T>	extends Prop<T>
    {
        public final T safeVal;
        public SafeModeProp(String key, T defaultValue, T safeVal)
        {
            super(key, defaultValue);
            this.safeVal = safeVal;
        }
    }

    /**
     * Returns every SafeModeProp held in a public field of this class. If reflection throws, the
     * stack trace is printed and the props gathered so far are returned, so the result may be
     * partial but is never null.
     */
    public static List<SafeModeProp> getSafeModeProps()
    {
        List<SafeModeProp> ret = new ArrayList<SafeModeProp>();
        try
        {
            // Find SafeModeProps by reflection.
            for (Field f : PyroPrefs.class.getFields())
            {
                // Passing null as the target works because all public fields here are static.
                Object o = f.get(null);
                if (o instanceof SafeModeProp)
                {
                    ret.add((SafeModeProp)o);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return ret;
    }
}
