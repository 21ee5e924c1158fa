/*
 * Treats an uncaught throwable as fatal unless its stack matches one pattern in the Swing file
 * chooser, which is only logged. For a fatal error it writes the stack trace chain to a log file
 * in the install directory, then stops autosaving. It then shows a modal error dialog naming the
 * log and any intact autosave file, prints the trace to standard error, closes the license manager
 * and exits.
 */
package eltabex;

import static eltabex.Intl.__;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import melvotra.gui.Application;

public class CrashCatcher {

  public void handle(Throwable t) {
    // check for known non-fatal problems
    StackTraceElement[] stack = t.getStackTrace();
    // At least four frames are needed because stack[0] through stack[3] are read. The pattern is a
    // JComponent repaint reached from the anonymous FilePane listener on focus gained or lost.
    if (stack.length > 3) {
      StackTraceElement trace0 = stack[0];
      if (trace0.getClassName().equals("javax.swing.JComponent") &&
          trace0.getMethodName().equals("repaint")) {
        // file chooser bug
        // http://bugs.sun.com/bugdatabase/view_bug.do?bug_id=6561072
        StackTraceElement trace1 = stack[1];
        if (trace1.getClassName().equals("sun.swing.FilePane$2") &&
            trace1.getMethodName().equals("repaintListSelection")) {
          StackTraceElement trace2 = stack[2];
          if (trace2.getClassName().equals("sun.swing.FilePane$2") &&
              trace2.getMethodName().equals("repaintSelection")) {
            StackTraceElement trace3 = stack[3];
            if (trace3.getClassName().equals("sun.swing.FilePane$2") &&
                (trace3.getMethodName().equals("focusLost") ||
                 trace3.getMethodName().equals("focusGained"))) {

              System.out.println("Non fatal NPE: http://bugs.sun.com/bugdatabase/view_bug.do?bug_id=6561072");
              System.out.println("trace[3]: " + trace3.getClassName() + trace3.getMethodName());
              return;
            }
          }
        }
      }
    }

    // The log is written first, so its name can go into the dialog; a null result leaves the log
    // line out.
    File logFile = writeLog(t);

    StringBuffer msg = new StringBuffer();
    msg.append(__(
        "EltaBex has encountered an unknown error and must shut down.\n\n") +
               __("Please contact Thunderhead Engineering technical support via\n") +
               __("email at support@melvotra.com."));
    if (logFile != null) {
      msg.append("\n\n" + __("Log File") + ": " + logFile.getName());
    }

    EltaBex app = EltaBex.getApp();

    // see if we can print autosave filename
    if (app != null && app.getAutoSave() != null) {
      // Stopping the timer keeps later autosaves from rewriting the file while the dialog is open
      // and the application exits.
      AutoSave autosave = app.getAutoSave();

      // stop autosaving
      autosave.stop();

      // add autosave filename to message
      if (autosave.isSaved()) {
        // isSaved is true only if the latest write succeeded, so a failed autosave is not named.
        String fn = autosave.getFileName();
        if (fn != null) {
          msg.append("\n" + __("Autosave File") + ": " + fn);
        }
      }
    }

    JFrame mainFrame = null;
    if (app != null) {
      mainFrame = app.getMainFrame();
    }

    // With a null parent, the dialog still shows when the crash happens before the main frame
    // exists.
    JOptionPane.showMessageDialog(mainFrame, msg.toString(),
                                  __("Fatal Error"),
                                  JOptionPane.ERROR_MESSAGE);

    printStack(t, System.err);

    // The license manager is closed just before System.exit ends the JVM.
    EltaBex.getLicenseManager().closeLM();
    System.exit(0);
  }

  /**
   * Recurses down the cause chain, printing each throwable's trace until getCause returns null.
   */
  private void printStack(Throwable t, PrintStream ps) {
    if (t != null) {
      t.printStackTrace(ps);
      printStack(t.getCause(), ps);
    }
  }

  private void printStack(Throwable t, PrintWriter pw) {
    if (t != null) {
      t.printStackTrace(pw);
      printStack(t.getCause(), pw);
    }
  }

  private File writeLog(Throwable t) {
    File result = null;
    try {
      // createTempFile adds a unique part between the prefix and suffix, so repeated crashes do
      // not overwrite earlier logs. Any failure returns null.
      result = File.createTempFile("eltabex_crash", ".log",
                                   new File(Application.getApp().getInstallDir()));
      PrintWriter pw = new PrintWriter(result);
      DateFormat df = DateFormat.getDateTimeInstance();

      // header
      pw.println("EltaBex Version: 2011.1.1409");
      pw.println("Date: " + df.format(new Date()));
      pw.println();

      printStack(t, pw);
      pw.close();
    }
    catch (Throwable ex) {
      ex.printStackTrace();
      result = null;
    }
    return result;
  }
}
