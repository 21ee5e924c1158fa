package melvotra.gui;

/**
 * An ActionCommand intended to be used with MRUMenu that specifies the index it represents.
 * @see MRUMenu
**/

public class MRUCommand extends AbstractCommand {


  protected int d_index;

  public MRUCommand(String text, int index) {
    // d_index is the position in the MRU list, counted from 0.
    super(text, null);
    d_index = index;
  }

}
