package melvotra.gui;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import melvotra.io.MRUFileList;

/**
 * Menu that shows the contents of the MRUFileList.
 *
 *
 * @see MRUFileList
**/


@SuppressWarnings("serial")
public class MRUMenu extends guiMenu {


  private MRUFileList d_mru;
  private MRUListener d_listener;

  /**
   * Constructs a new MRUMenu object
   *
   * @param text The menu title to appear.
   * @param mru Object from which the file contents are obtained
   * @param listener Listener of events MRuMenu will propogate
   */
  public MRUMenu(String text, MRUFileList mru, MRUListener listener) {

    super(text);

    d_mru = mru;
    d_listener = listener;
    update();

  }


  /**
   * Update MRUFileList to reflect that a file was just used.
   *
   *@param fname Name of file that was just selected
   */
  public void usedFile(String fname) {
    d_mru.usedFile(fname);
    update();
  }


  /**
   * Update MRUFileList to no longer contain a file (e.g. file was deleted)
   *
   *@param fname Name of file
   */
  public void removeFile(String fname) {
    d_mru.removeFile(fname);
    update();
  }


  private void update() {

    // Rebuilt from scratch each time, so the item indexes always match the current file list
    // order.
    removeAll();

    String[] fileList = d_mru.getFileList();

    for (int i = 0; i < fileList.length; i++) {

      JMenuItem item = new JMenuItem(fileList[i]);
      item.addActionListener(new ItemListener(fileList[i], i));
      add(item);

    }

    // Disabled when the list is empty, so an empty submenu never opens.
    setEnabled(fileList.length > 0);

  }

  private class ItemListener implements ActionListener, Runnable {


    private String d_name;
    protected int d_index;

    public ItemListener(String fname, int indx) {
      d_name = fname;
      d_index = indx;
    }


    public void actionPerformed(ActionEvent e) {
      // Deferred so the listener runs after the menu has closed, and so update can replace items
      // without disturbing the event being handled.
      EventQueue.invokeLater(this);
    }

    public void run() {

      if (d_listener != null) {

        // First thing we need to do is ask the listener for permission...
        if (d_listener.itemSelected(d_index, d_name)) {
          usedFile(d_name);
        }
        else {
          removeFile(d_name);
        }
      }
    }

  }

}
