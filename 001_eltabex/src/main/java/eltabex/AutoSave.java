/*
 * Keeps an autosave copy of the model. A java.util.Timer fires at a fixed period and, while
 * holding the model's lock object, writes the model only when setModified has been called since
 * the last write or reset. The target file sits in the document's folder or in the temp directory,
 * and its name carries the AUTOSAVE_PREFIX. updateSavefile and setTimerPeriod stop the timer,
 * apply the change, and restart it only if it was running. A JVM shutdown hook deletes the file;
 * end unregisters that hook, stops the timer and deletes the file itself.
 */
package eltabex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Periodically writes the modified model to an autosave file.
 */
public class AutoSave {

  // public constants
  public static final String AUTOSAVE_PREFIX = "~";
  public static final UnitDouble DEF_PERIOD = new UnitDouble(10, NonSI.MINUTE);

  /**
   * One shared generator supplies the random number in untitled autosave names.
   */
  final private static Random RAND = new Random();

  private final EltaBex d_pySim;
  private final PyroMod d_pyMod;
  private final Thread d_shutdownHook;

  private Timer d_timer;
  private TimerTask d_tt;
  /**
   * volatile because save reads and clears this flag on the timer thread while other threads set
   * it.
   */
  private volatile boolean d_modified;
  private File d_saveFile;
  private UnitDouble d_timerPeriod;
  private boolean d_hasSaved;
  /**
   * Taken from System.nanoTime, so only differences between values mean anything; start uses them
   * to delay the first run.
   */
  private UnitDouble d_lastSaveTime;

  public AutoSave(EltaBex pySim, PyroMod pyMod, UnitDouble timerPeriod) {
    d_pySim = pySim;
    d_pyMod = pyMod;

    // start date
    d_lastSaveTime = currTime();

    // saved values
    d_timerPeriod = timerPeriod;

    // flags
    d_hasSaved = false;
    d_modified = false;

    // timer stuff
    d_timer = null;
    d_tt = null;

    // register a shutdown hook to clean up autosave file
    d_shutdownHook = new Thread() {

      public void run() {
        deleteSaveFile();
      }
    };
    // end removes this hook again. Without the hook, a normal exit would leave the autosave file
    // behind.
    Runtime.getRuntime().addShutdownHook(d_shutdownHook);

    // create the save file
    updateSavefile();

    // start the timer
    start();
  }

  /**
   * @param path
   * @return true if name of file has an autosave prefix
   */
  public static boolean isAutosavePath(String path) {
    return new File(path).getName().startsWith(AUTOSAVE_PREFIX);
  }

  public boolean isRunning() {
    // start sets the timer and its task together, and stop clears them together.
    return (d_timer != null && d_tt != null);
  }

  private static UnitDouble currTime() {
    return new UnitDouble(System.nanoTime(), SI.NANO(SI.SECOND));
  }

  private static long toMillis(UnitDouble time) {
    // Timer.schedule needs whole milliseconds; for example, a 10 minute period becomes 600000.
    return Math.round(time.getValue(SI.MILLI(SI.SECOND)));
  }

  /**
   * Update which file the autosave writes to.
   */
  public void updateSavefile() {
    // get target file
    File saveDir = getSaveDir(d_pySim);
    String saveFn = getSaveFn(d_pySim);

    File target = null;
    if (saveDir != null) {
      target = new File(saveDir, saveFn);
    }
    else {
      try {
        target = File.createTempFile(saveFn, ".psm");
      }
      catch (Exception ex) {
        ex.printStackTrace();
        target = null;
      }
    }

    // If the target is unchanged, the current file and timer are kept as they are.
    if (theUtil.equal(target, d_saveFile)) {
      return;
    }

    // stop timer
    boolean wasRunning = isRunning();
    if (wasRunning) {
      stop();
    }

    // The old file is deleted before the new target is recorded, so switching documents does not
    // leave the previous autosave behind.
    deleteSaveFile();

    // update save file
    d_saveFile = target;

    // restart timer
    if (wasRunning) {
      start();
    }
  }

  public void setTimerPeriod(UnitDouble newPeriod) {

    // When the new period equals the current one, a running timer is left untouched.
    if (newPeriod.equals(d_timerPeriod)) {
      return;
    }

    // stop timer
    boolean wasRunning = isRunning();
    if (wasRunning) {
      stop();
    }

    // update values
    d_timerPeriod = newPeriod;

    // restart timer
    if (wasRunning) {
      start();
    }
  }

  public void reset() {
    // Clears the pending change, so later ticks skip writing until setModified is called again.
    d_modified = false;
  }

  public void setModified() {
    d_modified = true;
  }

  private String getSaveFn(EltaBex pySim) {
    String result = null;
    // An untitled model gets a random number from 0 to 9998 in its name. A titled one keeps only
    // the last path element, so dir/plant.psm autosaves as ~plant.psm.
    if (pySim.getFilename() != null) {
      String fn = d_pySim.getFilename();
      int m = fn.lastIndexOf(File.separatorChar);
      if (m != -1) {
        result = AUTOSAVE_PREFIX + fn.substring(m + 1);
      }
      else {
        result = AUTOSAVE_PREFIX + fn;
      }
    }
    else {
      // untitled name
      result = AUTOSAVE_PREFIX + "untitled" + RAND.nextInt(9999) + ".psm";
    }
    return result;
  }

  private File getSaveDir(EltaBex pySim) {
    String fn = pySim.getFilename();
    File f = (fn != null) ? new File(fn) : null;

    File result = null;
    // The document's own folder is used only if it exists; otherwise the JVM's java.io.tmpdir
    // property gives the folder.
    if (f != null && f.getParentFile() != null && f.getParentFile().exists()) {
      result = f.getParentFile();
    }
    else {
      result = new File(System.getProperty("java.io.tmpdir"));
    }
    return result;
  }

  public void end() {
    Runtime.getRuntime().removeShutdownHook(d_shutdownHook);
    stop();
    deleteSaveFile();
  }

  public boolean start() {
    // start may only be called while stopped, which is why updateSavefile and setTimerPeriod check
    // isRunning and stop first.
    assert d_tt == null && d_timer == null;

    if (d_saveFile == null) {
      return false;
    }

    d_tt = new TimerTask() {

      public void run() {
        // Holding the model's lock object during the write serializes it with other code that
        // synchronizes on the same object.
        synchronized (d_pyMod.getLockObj()) {
          save();
        }
      }
    };

    d_timer = new Timer("Autosave Timer");

    // The first run waits for what is left of the period. For example, with a 10 minute period and
    // 4 minutes since the last save, it fires after 6 minutes. An overdue save runs at once, and
    // later runs come every full period.
    UnitDouble timeSinceLastSave = currTime().sub(d_lastSaveTime);
    UnitDouble timeTillNextSave = d_timerPeriod.sub(timeSinceLastSave);

    if (timeTillNextSave.getValueNoUnit() <= 0) {
      timeTillNextSave = new UnitDouble(0, SI.SECOND);
    }

    d_timer.schedule(d_tt, toMillis(timeTillNextSave), toMillis(d_timerPeriod));

    return true;
  }

  public void stop() {
    if (d_tt != null) {
      // A cancelled Timer cannot schedule again, so both are nulled and start creates new ones.
      d_tt.cancel();
      d_tt = null;
    }

    if (d_timer != null) {
      d_timer.cancel();
      d_timer = null;
    }
  }

  public String getFileName() {
    return (d_saveFile != null) ? d_saveFile.getName() : null;
  }

  public boolean isSaved() {
    return d_hasSaved;
  }

  // delete the save file
  private void deleteSaveFile() {
    if (d_saveFile == null) {
      return;
    }

    if (d_saveFile.exists()) {
      System.out.println("autosave: [normal close] deleting " + d_saveFile);
      d_saveFile.delete();
    }

    d_saveFile = null;
  }

  public void save() {

    // When the model is unmodified the tick writes nothing, and d_hasSaved keeps its previous
    // value.
    if (!d_modified) {
      return;
    }
    assert d_saveFile != null;

    //
    // write
    //

    ObjectOutputStream os = null;
    boolean status = false;
    try {
      os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(d_saveFile)));
      // status holds writeModel's own result; an exception leaves it false and skips the time and
      // flag updates below.
      status = d_pySim.writeModel(d_pySim.getMediator(), os);
      d_lastSaveTime = currTime();
      d_modified = false;

      System.out.println("autosave: " + d_saveFile);
    }
    catch (Throwable ex) {
      ex.printStackTrace();
    }
    finally {
      if (os != null) {
        try {
          os.close();
        }
        catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }

    // Any failure, whether returned or thrown, deletes the file, so a partial write is not kept as
    // the autosave.
    if (!status) {
      System.out.println("autosave: [failed!] deleting corrupted save file");

      // delete failed save file
      d_saveFile.delete();
    }

    // Reflects only the latest write; CrashCatcher names the autosave file only when this is true.
    d_hasSaved = status;
  }
}
