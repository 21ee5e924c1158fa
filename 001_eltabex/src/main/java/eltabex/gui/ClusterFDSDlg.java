/*
 * Collects the hosts and process counts for running FDS across several machines, and shows which
 * meshes each host would run. The constructor loads saved hosts from preferences into the table.
 * Edits to the host or process columns recompute the read-only "Assigned Meshes" column through
 * getMeshAssignments. doModal writes the table back to preferences only on an accepting result.
 * validateData checks the rows, the licence limit and the sharing of the output path. The output
 * file in d_outFile can be set by the browse button, by setFDSFile or by the prompt shown when the
 * project file has moved.
 */
package eltabex.gui;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.EltaBexLM;
import eltabex.domain.FDSClusterOptions;
import eltabex.domain.Grid;

import melvotra.gui.Application;
import melvotra.gui.GridBagHelper;
import melvotra.gui.guiDialog;
import melvotra.gui.guiFileChooser;
import melvotra.gui.guiLabel;
import melvotra.gui.guiTextField;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.io.FilenameManager;
import melvotra.util.Pair;
import melvotra.util.UncUtil;

/**
 * A dialog to allow the user to specify host names on the local subnet across which to run FDS.
 */
public class ClusterFDSDlg extends guiDialog
{

    /**
     * Meshes to distribute. Their list order decides which host gets which mesh, since assignment
     * takes them from the front.
     */
    private final List<Grid> d_grids;
    private final guiTextField d_locationTF;
    private final JButton d_locationBtn;
    private final guiTableEditor d_tableEditor;
    private final guiTable d_table;
    private static Map<String, String> d_shared;
    /**
     * Chosen FDS output file, null until one is picked. validateData reads its absolute path when
     * more than one host is involved.
     */
    private File d_outFile;

    /**
     * Creates new form ClusterFDSDlg
     *
     * @param parent
     */
    public ClusterFDSDlg(JFrame parent, List<Grid> grids, PyroMod mod)
    {
        super(parent, Intl.__("Cluster FDS Parameters"), 9);

        d_grids = grids;

        // layout
        GridBagHelper gbh = new GridBagHelper(getDialogPane(), true);

        // gui components
        d_locationTF = new guiTextField();
        // Read-only, so the shown path changes only through the chooser, setFDSFile or the
        // moved-file prompt, which keeps it matching d_outFile.
        d_locationTF.setEditable(false);
        d_locationTF.setColumns(30);
        d_locationBtn = new JButton(guiUtil.loadTeciIcon("Open16.gif"));
        d_locationBtn.setToolTipText(Intl.__("Click to save FDS file."));
        d_locationBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Use the filenamager to get the working directory for the
                // chooser.
                guiFileChooser fc =
                        EltaBex.getFilenames().getFileChooser(
                                new String[]{"FDS", "FDS 5 Input Files"});
                // Opens the chooser on the current output file, if any.
                fc.setSelectedFile(d_outFile);
                int result = fc.showSaveDialog(null);

                // Only a result of 0 takes the selection; any other result leaves d_outFile and
                // the text field unchanged.
                if (result == 0) {
                    File file = fc.getSelectedFile();
                    try {
                        // Stores the UNC form of the chosen path. If the conversion throws
                        // anything, the path is kept exactly as chosen.
                        d_outFile = new File(UncUtil.convertToUnc(file.toString()));
                    } catch (Throwable t) {
                        t.printStackTrace();
                        d_outFile = file;
                    }

                    d_locationTF.setText(d_outFile.getAbsolutePath());
                    System.out.println(d_outFile.getPath());
                }
            }
        });

        guiLabel sharedLab = new guiLabel(
                Intl.__("Note: FDS file should be saved in a shared location"));

        // table of cluster computers
        String[] headers = new String[]{
                Intl.__("Host"),
                Intl.__("Number of Processes"),
                Intl.__("Assigned Meshes")
        };
        d_tableEditor = new guiTableEditor(guiTableUtil.fixedColumnTable(headers,
                new Class[]{String.class, Integer.class, String.class}),
                0);
        d_table = d_tableEditor.getTable();

        // Column 2 is derived from the host and process columns by updateAssignedMeshes, so users
        // must not edit it.
        d_table.setColumnEditable(2, false);
        d_table.setNullValuesAllowed(false);

        // Get the number of meshes & display
        guiTextField numMeshTF = new guiTextField();
        numMeshTF.setEditable(false);
        numMeshTF.setText(Integer.toString(d_grids.size()));

        guiTextField LocalHostTF = new guiTextField();
        LocalHostTF.setEditable(false);
        guiLabel LocalHostLbl = null;

        // If the local host name cannot be resolved, the label stays null and the "Local Host" row
        // is left out below.
        try {
            LocalHostTF.setText(getHostname());
            LocalHostLbl = new guiLabel(Intl.__("Local Host:"));
        } catch (IOException ex) {
        }

        // add components to dialog
        gbh.addRow(Intl.__("FDS File Location:"), d_locationTF, 1.0, 2, d_locationBtn);
        gbh.addRow(sharedLab, 0);
        gbh.addRow(d_tableEditor, new double[]{1.0, 1.0}, 0);

        if (LocalHostLbl != null) {
            gbh.addRow(LocalHostLbl, 2, LocalHostTF);
        }
        gbh.addRow(Intl.__("Number of meshes: "), 2, numMeshTF);
        gbh.finalizeRows();

        d_table.getModel().addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                // Column 0 and 1 edits qualify. Row insertions and deletions also qualify, because
                // they report a column of -1. Writes to column 2 come from updateAssignedMeshes
                // itself, so skipping them prevents an endless update loop.
                if (e.getColumn() < 2) {
                    // Run after the table itself has taken in the change (an added row would not
                    // be in its view yet).
                    EventQueue.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            updateAssignedMeshes();
                        }
                    });
                }
            }
        });
        setResizable(true);

        // set initial data
        setHostsToTable(getHostsFromPrefs());
        d_table.autoSizeColumns(100);
        // Fills the assigned-meshes column for the rows just loaded, without waiting for a table
        // event.
        updateAssignedMeshes();

        // warn user if the PSM file was moved
        FDSClusterOptions options = mod.getClusterOptions();
        // With no cluster options, or an unchanged file, no prompt is shown.
        if (options != null) {
            if (options.hasFileChanged) {
                // If the user agrees, the output file becomes the first part of the current
                // project file name as split by FilenameManager, with ".fds" appended. The same
                // UNC fallback as the browse button applies.
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        if (JOptionPane.showConfirmDialog(ClusterFDSDlg.this,
                                Intl.__("Update FDS file location to match new save location?"),
                                Intl.__("PSM File Moved"),
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            String filename = ((EltaBex) Application.getApp()).getFilename();
                            String path = FilenameManager.splitFilename(filename)[0];
                            try {
                                d_outFile = new File(UncUtil.convertToUnc(
                                        path + ".fds"));
                            } catch (Throwable t) {
                                t.printStackTrace();
                                d_outFile = new File(path + ".fds");
                            }
                            d_locationTF.setText(d_outFile.toString());
                        }
                    }
                };

            // Deferred on the event queue so the question appears once the dialog is up, not
            // during construction.
            EventQueue.invokeLater(r);

            }

        }

    }

    @Override
    public int doModal()
    {
        int result = super.doModal();
        // Hosts are persisted only for result 1, so cancelling leaves the stored preferences as
        // they were.
        if (result == 1) {
            // save hosts
            List<Pair<String, Integer>> hosts = getHostsFromTable();
            saveHostsToPrefs(hosts);
        }
        return result;
    }

    /**
     * Reads the stored count, then the indexed host and process keys. Entries with no host or a
     * negative count are skipped, so the list can be shorter than the count.
     */
    private List<Pair<String, Integer>> getHostsFromPrefs()
    {
        final int len = PyroPrefs.getInt(PyroPrefs.PREF_CLUSTER_NUMHOSTS);
        List<Pair<String, Integer>> hosts = new ArrayList<Pair<String, Integer>>(len);

        for (int i = 0; i < len; ++i) {
            final String hostStr = "mpi_host_" + i;
            final String procStr = "mpi_proc_" + i;
            String host = PyroPrefs.instance().getString(hostStr, null);
            int numProc = PyroPrefs.instance().getInt(procStr, -1);

            if (host != null && numProc >= 0) {

                Pair<String, Integer> curPair = new Pair<String, Integer>(host, numProc);
                hosts.add(curPair);
            }
        }

        return hosts;
    }

    private void saveHostsToPrefs(List<Pair<String, Integer>> hosts)
    {
        // Writes the count, then indexes 0 to n-1. Keys left from an earlier, longer save stay in
        // the store but are ignored, because reading stops at the count.
        PyroPrefs.set(PyroPrefs.PREF_CLUSTER_NUMHOSTS, hosts.size());

        int i = 0;
        for (Pair<String, Integer> p : hosts) {
            final String hostStr = "mpi_host_" + i;
            final String procStr = "mpi_proc_" + i;
            PyroPrefs.instance().set(hostStr, p.v1);
            PyroPrefs.instance().set(procStr, p.v2);
            ++i;
        }
    }

    /**
     * Reads rows in table view order and lowercases host names. Null hosts and null counts are
     * kept as they are.
     */
    private List<Pair<String, Integer>> getHostsFromTable()
    {
        List<Pair<String, Integer>> hosts = new ArrayList<Pair<String, Integer>>();

        TableModel model = d_table.getModel();
        for (int i = 0; i < model.getRowCount(); ++i) {
            Integer numProc = (Integer) d_table.getValueAt(i, 1);
            String host = (String) d_table.getValueAt(i, 0);
            if (host != null) {
                host = host.toLowerCase();
            }
            Pair<String, Integer> curPair = new Pair<String, Integer>(host, numProc);
            hosts.add(curPair);
        }

        return hosts;
    }

    private void setHostsToTable(List<Pair<String, Integer>> hosts)
    {
        guiDefaultTableModel model = (guiDefaultTableModel) d_table.getModel();
        // Resizing first makes the model hold exactly one row per host before the cells are
        // filled.
        model.setRowCount(hosts.size());

        for (int i = 0; i < hosts.size(); ++i) {
            Pair<String, Integer> pair = hosts.get(i);
            model.setValueAt(pair.v1, i, 0);
            model.setValueAt(pair.v2, i, 1);
        }
    }

    /**
     * Hands meshes out in d_grids order, one per process, host by host. Example: meshes A to E and
     * rows (h1,2), (h2,0), (h3,2) give h1 A,B and h3 C,D. h2 is skipped, and the leftover E is
     * appended to h3. If no row can take meshes, the first non-null host gets every mesh.
     */
    private Map<String, List<Grid>> getMeshAssignments()
    {
        // don't use table as backing (ordering could be changed by user)
        if (d_grids.isEmpty()) {
            return Collections.emptyMap();
        }

        List<Pair<String, Integer>> hosts = getHostsFromTable();
        List<Pair<String, List<Grid>>> assignments = new ArrayList<Pair<String, List<Grid>>>();
        String defaultHost = null;

        Deque<Grid> gridDeque = new ArrayDeque<Grid>(d_grids);
        for (Pair<String, Integer> p : hosts) {
            String host = p.v1;
            if (defaultHost == null) {
                defaultHost = host;
            }

            Integer numProc = p.v2;

            // A row with no host, no count or a count of zero or less gets no meshes, but its host
            // can still serve as the default.
            if (host == null || numProc == null || numProc <= 0) {
                continue;
            }

            List<Grid> gridList = new ArrayList<Grid>();
            for (int i = 0; i < numProc && !gridDeque.isEmpty(); ++i) {
                Grid g = gridDeque.removeFirst();
                gridList.add(g);
            }
            if (!gridList.isEmpty()) {
                assignments.add(new Pair<String, List<Grid>>(host, gridList));
            }
        }

        // More meshes than processes: the surplus goes to the last host that received any.
        if (!gridDeque.isEmpty()) {
            if (!assignments.isEmpty()) {
                Pair<String, List<Grid>> gridList = assignments.get(assignments.size() - 1);
                gridList.v2.addAll(gridDeque);
            } else if (defaultHost != null) {
                assignments.add(new Pair<String, List<Grid>>(defaultHost, new ArrayList<Grid>(d_grids)));
            }
        }

        // Keeps assignment order. If a host name appears twice, the later list replaces the
        // earlier one.
        Map<String, List<Grid>> ret = new LinkedHashMap<String, List<Grid>>();
        for (Pair<String, List<Grid>> t : assignments) {
            ret.put(t.v1, t.v2);
        }

        return ret;
    }

    /**
     * Map keys are lowercase because getHostsFromTable lowercases them, so each row's host is
     * lowercased before lookup. Mesh names are joined with "; ", for example "m1; m2". Hosts
     * without meshes get an empty string.
     */
    private void updateAssignedMeshes()
    {
        Map<String, List<Grid>> assignments = getMeshAssignments();

        guiDefaultTableModel model = (guiDefaultTableModel) d_table.getModel();

        for (int i = 0; i < model.getRowCount(); ++i) {
            String host = (String) model.getValueAt(i, 0);
            String meshString = "";
            if (host != null) {
                host = host.toLowerCase();
                if (assignments.containsKey(host)) {
                    for (Grid g : assignments.get(host)) {
                        if (!meshString.isEmpty()) {
                            meshString += "; ";
                        }
                        meshString += g.getName();
                    }
                }
            }

            model.setValueAt(meshString, i, 2);
        }
    }

    public void setFDSFile(File file)
    {
        try {
            // Same UNC conversion and fallback as the browse button.
            d_outFile = new File(UncUtil.convertToUnc(file.toString()));
        } catch (Throwable t) {
            t.printStackTrace();
            d_outFile = file;
        }
        d_locationTF.setText(d_outFile.getAbsolutePath());

    }

    public File getOutFile()
    {
        return d_outFile;
    }

    /**
     * The return map's keys are host names and the values are the number of processes to assign to that host.
     *
     * @return
     */
    public Map<String, Integer> getHosts()
    {
        // Keys are lowercased table hosts. A duplicate host keeps the count from its later row.
        List<Pair<String, Integer>> hosts = getHostsFromTable();

        Map<String, Integer> ret = new LinkedHashMap<String, Integer>(hosts.size());

        for (Pair<String, Integer> p : hosts) {
            ret.put(p.v1, p.v2);
        }
        return ret;
    }

    /**
     * Sets the hosts in the table. The map's keys are host names and the values are the number of
     * processes to assign to that host; hosts already in the table but not in the map get 0 processes.
     *
     * @param hosts
     */
    public void setHosts(Map<String, Integer> hosts)
    {
        // Existing hosts are seeded with 0 and then overridden by the given map. Example: table
        // {a:2, b:1} with hosts {b:3, c:1} becomes a:0, b:3, c:1. Incoming keys are not
        // lowercased, so "B" would become a separate row from "b".
        Map<String, Integer> allHosts = getHosts();
        Map<String, Integer> mergedHosts = new LinkedHashMap<String, Integer>();
        for (String host : allHosts.keySet()) {
            mergedHosts.put(host, 0);
        }
        mergedHosts.putAll(hosts);

        List<Pair<String, Integer>> hostList = new ArrayList<Pair<String, Integer>>(mergedHosts.size());
        for (Map.Entry<String, Integer> e : mergedHosts.entrySet()) {
            hostList.add(new Pair<String, Integer>(e.getKey(), e.getValue()));

        }
        setHostsToTable(hostList);
    }

    public boolean validateData(boolean showWarning, boolean bypassWarnings)
    {
        // Checks run in order: base checks, empty table, negative counts, duplicate names, licence
        // limit, then the output path. The first failure returns false.
        if (!super.validateData(showWarning, bypassWarnings)) {
            return false;
        }

        List<Pair<String, Integer>> hostsList = getHostsFromTable();
        if (hostsList.isEmpty()) {
            if (showWarning) {

                JOptionPane.showMessageDialog(ClusterFDSDlg.this,
                        Intl.__("Enter at least one host."));
            }
            return false;
        }

        for (Pair<String, Integer> p : hostsList) {
            // Zero processes passes here; such a row simply gets no meshes.
            if (p.v2 < 0) {
                if (showWarning) {

                    JOptionPane.showMessageDialog(ClusterFDSDlg.this,
                            Intl.__("The number of processes must be positive."));
                }
                return false;
            }
        }

        Set<String> hostSet = new HashSet<String>();
        for (Pair<String, Integer> p : hostsList) {
            // Duplicates are detected on the lowercased names from getHostsFromTable.
            if (!hostSet.add(p.v1)) {
                if (showWarning) {

                    JOptionPane.showMessageDialog(ClusterFDSDlg.this,
                            Intl.__("Duplicate host names"));
                }
                return false;
            }
        }

        // Without the cluster option, only hosts with at least one process count. More than two
        // distinct hosts fail. Exactly two fail unless one is this machine's name or "localhost".
        // Example: local host ws3 with {ws1, ws2} is rejected, while {ws3, ws2} passes. A failed
        // name lookup makes "localhost" the local name.
        if (!EltaBex.getLicenseManager().isOptionAvailable(EltaBexLM.MPI_CLUSTER)) {
            String myHost;

            try {
                myHost = this.getHostname().toLowerCase();
            } catch (IOException e) {
                myHost = "localhost";
            }

            Set<String> hosts = new HashSet<String>();
            for (Pair<String, Integer> p : hostsList) {
                if (p.v2 > 0) {
                    String host = p.v1.toLowerCase();
                    hosts.add(host);
                }
            }

            if (hosts.size() > 2 ||
                    hosts.size() == 2 && !hosts.contains(myHost)
                    && !hosts.contains("localhost")) {
                if (showWarning) {
                    String h2 = Intl.__("You currently do not have a EltaBex cluster license installed.  You are restricted to using your computer plus one other.  Go to <a href=http://www.vendor.example/license/>www.vendor.example</a> to purchase an unlimited cluster license.");
                    HTMLLabel hl = new HTMLLabel(h2, 300);

                    guiDialog errDlg = new guiDialog(this, Intl.__("Unlicensed Cluster"),
                            1);

                    guiLabel errLbl = new guiLabel(guiUtil.WARNING_ICON);
                    GridBagHelper gbh = new GridBagHelper(
                            errDlg.getDialogPane());

                    gbh.addRow(errLbl, GridBagHelper.Anchor.TOP_LEFT, hl);
                    gbh.finalizeRows();
                    errDlg.doModal();
                }
                return false;
            }

        }

        // verify path info
        try {
            // Single-host runs skip the path checks. A single row counts as multi-host only when
            // its name differs exactly from the local host name.
            String myHost = this.getHostname();
            boolean runMultiHost = hostsList.size() > 1 || hostsList.size() == 1 && !hostsList.get(0).v1.equals(myHost);
            if (!runMultiHost) {
                return true;
            }

            String issue = null;

            // Both path checks run. When both apply, the not-shared message below replaces this
            // one.
            if (UncUtil.isInAdminShare(d_outFile.getAbsolutePath())) {
                issue = Intl.__("FDS file may not be in a public share.\nWould you like to continue with the chosen path?");
            }
            // check if this path is contained within a shared folder
            if (!UncUtil.isShared(d_outFile.getAbsolutePath())) {
                issue = Intl.__("FDS file may not be visible to other hosts.\nWould you like to continue with the chosen path?");
            }

            // Accepts when no issue was found, when warnings are off, or when the user chooses to
            // continue.
            if (issue == null || !showWarning || JOptionPane.showConfirmDialog(ClusterFDSDlg.this,
                    issue,
                    Intl.__("Warning"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
            // Any failure during the path checks, such as a null d_outFile or an unresolvable host
            // name, is logged and validation still passes.
            System.out.println(Intl.__("Error validating FDS output folder."));
            t.printStackTrace();
            return true;
        }
    }

    private String getHostname()
            throws IOException
    {
        return InetAddress.getLocalHost().getHostName();
    }

    private int getNumProcess()
    {
        return Runtime.getRuntime().availableProcessors();

    }

}
