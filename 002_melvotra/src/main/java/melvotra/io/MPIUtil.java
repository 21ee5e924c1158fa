/*
 * Runs an mpiexec executable as a child process to check whether MPI credentials are already
 * registered for the given port. If they are not, it asks the user for a name and password in a
 * modal dialog and registers them. Each run has its standard output and error drained into line
 * lists, and the output lines decide the result: a line starting with SUCCESS or FAIL (in any
 * case) ends validation, and other lines become an error message. The prompt repeats until
 * validation succeeds or the dialog is cancelled; a failure of the executable itself is shown in
 * an error dialog and yields false.
 */
package melvotra.io;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class MPIUtil {

    /**
     * Leaves the loop only through a return or an exception, so the result is true only after a
     * successful -validate run.
     */
    public static boolean mpiAuth(Window owner, File mpiExe, int port) {
        try {
            if (checkValidation(mpiExe, port)) {
                return true;
            }
            List<String> res = listInput(mpiExe, port, "-whoami");
            // The last output line of -whoami becomes the default user name shown in the dialog;
            // with no output it is empty.
            String machineUser = res.isEmpty() ? "" : res.get(res.size() - 1);
            int backslash = machineUser.indexOf('\\');
            if (0 <= backslash) {
                machineUser = String.format("%s\\%s", machineUser.substring(0, backslash).toUpperCase(), machineUser.substring(backslash + 1));
            }
            do {
                // A new dialog is built on each pass, so after an error the typed values are gone
                // and the name field again shows the default.
                PasswordDlg dlg = new PasswordDlg(owner, machineUser);
                // Any result other than 1 counts as cancelling and ends without registering.
                if (dlg.doModal() != 1) {
                    return false;
                }
                String user = dlg.getUser();
                if (user.isEmpty()) {
                    authError(owner, Intl.__("MPI requires a user name."));
                    continue;
                }
                char[] password = dlg.getPassword();
                if (password.length == 0) {
                    authError(owner, Intl.__("MPI requires a non-blank password."));
                    continue;
                }
                String[] args = getMPIArgs(mpiExe, port, "-register");
                // Runs in the executable's own folder and writes the user name followed by the
                // password line twice to the process's standard input.
                Process p = Runtime.getRuntime().exec(args, null, mpiExe.getParentFile());
                PrintWriter output = new PrintWriter(p.getOutputStream());
                output.println(user);
                output.println(password);
                output.println(password);
                output.flush();
                // Overwrites the characters of the password array once they have been written.
                Arrays.fill(password, '0');
                // Waits for -register to exit and discards its output; success is judged only by
                // the fresh -validate run that follows.
                listInput(p, false);
                if (checkValidation(mpiExe, port)) {
                    return true;
                }
                authError(owner, Intl.__("The password you entered is invalid."));
            } while (true);
        }
        catch (MPIAuthException mae) {
            String s = mae.getLocalizedMessage();
            // An MPIAuthException built from output with no non-empty lines has an empty message,
            // so the generic text is shown instead.
            if (s.isEmpty()) {
                s = formatException(mae);
            }
            authError(owner, s);
        }
        catch (IOException ie) {
            ie.printStackTrace();
            authError(owner, formatException(ie));
        }
        return false;
    }

    private static String formatException(Exception e) {
        return String.format(Intl.__("An unknown error ocurred running mpiexec:%n%s"), (e.getClass().getSimpleName() + ": " + e.getLocalizedMessage()));
    }

    private static void authError(Window owner, String msg) {
        JOptionPane.showMessageDialog(owner, msg, Intl.__("Authorization Error"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Scans the -validate standard output in order, and the first line starting with SUCCESS or
     * FAIL decides the result. Other non-empty lines are joined with newlines into the exception
     * message; e.g. the lines "error A", "", "error B" with no verdict throw "error A\nerror B".
     * Every line scanned is echoed to the console.
     */
    private static boolean checkValidation(File mpiExe, int portStart) throws IOException, MPIAuthException {
        String failure = "";
        List<String> outputList = listInput(mpiExe, portStart, "-validate");
        for (String line : outputList) {
            System.out.println(line);
            if (line.toUpperCase().startsWith("SUCCESS")) {
                return true;
            }
            if (line.toUpperCase().startsWith("FAIL")) {
                return false;
            }
            if (line.isEmpty()) continue;
            if (!failure.isEmpty()) {
                failure = failure + "\n";
            }
            failure = failure + line;
        }
        throw new MPIAuthException(failure);
    }

    private static List<String> listInput(File mpiExe, int portStart, String opt) throws IOException {
        String[] mpiArgs = MPIUtil.getMPIArgs(mpiExe, portStart, opt);
        File parent = mpiExe.getParentFile();
        Process exe = Runtime.getRuntime().exec(mpiArgs, null, parent);
        return MPIUtil.listInput(exe, false);
    }

    /**
     * In asynchronous mode both streams are read on their own threads while the process runs, and
     * interruptions during waiting and joining are ignored. In synchronous mode stdout is read to
     * its end on the calling thread before stderr is read. Only stdout lines are returned, and
     * only stdout's IOException is rethrown.
     */
    private static List<String> listInput(Process mpiProcess, boolean synchronous) throws IOException {
        InputCatcher stdoutCatcher = new InputCatcher(mpiProcess.getInputStream());
        InputCatcher stderrCatcher = null;
        if (synchronous) {
            stdoutCatcher.run();
            stderrCatcher = new InputCatcher(mpiProcess.getErrorStream());
            stderrCatcher.run();
        } else {
            Thread tout = new Thread((Runnable)stdoutCatcher);
            stderrCatcher = new InputCatcher(mpiProcess.getErrorStream());
            Thread terr = new Thread((Runnable)stderrCatcher);
            tout.start();
            terr.start();
            try {
                mpiProcess.waitFor();
            }
            catch (InterruptedException interruptedException) {}
            try {
                tout.join();
            }
            catch (InterruptedException interruptedException) {}
            try {
                terr.join();
            }
            catch (InterruptedException interruptedException) {}
        }
        if (stdoutCatcher.d_caughtError != null) {
            throw stdoutCatcher.d_caughtError;
        }
        return stdoutCatcher.d_input;
    }

    /**
     * For port 52401 and "-validate" this gives {absolute path, "-validate", "-port", "52401"}.
     */
    private static String[] getMPIArgs(File mpiExe, int portStart, String opt) {
        String[] args = new String[]{mpiExe.getAbsolutePath(), opt, "-port", Integer.toString(portStart)};
        return args;
    }

    public static void main(String[] args) {
        mpiAuth(null, new File("C:\\Program Files\\EltaBex 2011\\fds64\\mpiexec.exe"), 52401);
    }

    private static class PasswordDlg
    extends guiDialog {
        private final guiTextField d_user;
        private final JPasswordField d_password;

        public PasswordDlg(Window owner, String userName) {
            super(owner, Intl.__("Enter Password"), 9);
            MultiLineLabel text = new MultiLineLabel(Intl.__("Please enter a password for MPI to start processes on your computer."));
            text.setColumns(30);
            guiLabel userLabel = new guiLabel(Intl.__("Username:"));
            guiLabel passLabel = new guiLabel(Intl.__("Password:"));
            this.d_user = new guiTextField(userName);
            this.d_password = new JPasswordField();
            this.d_password.setEchoChar('*');
            guiPanel main = this.getDialogPane();
            main.setLayout(new GridBagLayout());
            int anchor = 17;
            GridBagUtil.add(main, text, 0, 0, 2, 1, 0, 0, 12, 0, 0, 0.0, 0.0, anchor);
            GridBagUtil.add(main, userLabel, 0, 1, 1, 1, 0, 0, 12, 6, 0, 0.0, 0.0, anchor);
            GridBagUtil.add(main, this.d_user, 1, 1, 1, 1, 0, 0, 12, 0, 2, 1.0, 0.0, anchor);
            GridBagUtil.add(main, passLabel, 0, 2, 1, 1, 0, 0, 0, 6, 0, 0.0, 0.0, anchor);
            GridBagUtil.add(main, this.d_password, 1, 2, 1, 1, 0, 0, 0, 0, 2, 1.0, 0.0, anchor);
            // Moves focus to the user field each time the window gains focus.
            this.addWindowFocusListener(new WindowAdapter(){

                @Override
                public void windowGainedFocus(WindowEvent e) {
                    PasswordDlg.this.d_user.requestFocusInWindow();
                }
            });
        }

        public char[] getPassword() {
            return this.d_password.getPassword();
        }

        public String getUser() {
            return this.d_user.getValue();
        }
    }

    /**
     * Reads lines until end of stream. An IOException stops reading and is kept in d_caughtError
     * for the caller to rethrow after run returns; lines read before it stay in d_input.
     */
    private static class InputCatcher
    implements Runnable {
        private final List<String> d_input;
        private final InputStream d_stream;
        private IOException d_caughtError = null;

        public InputCatcher(InputStream is) {
            this.d_stream = is;
            this.d_input = new ArrayList<String>();
        }

        @Override
        public void run() {
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(this.d_stream));
                String line = null;
                while ((line = r.readLine()) != null) {
                    this.d_input.add(line);
                }
            }
            catch (IOException ioe) {
                this.d_caughtError = ioe;
            }
        }
    }

    private static class MPIAuthException
    extends Exception {
        public MPIAuthException(String message) {
            super(message);
        }
    }

}
