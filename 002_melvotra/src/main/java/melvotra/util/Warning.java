/*
 * Holds a warning message and the action taken for it, and lets callers read both by index;
 * getWarningInfoTypes gives those indices and getWarningInfoDescriptions their header names in the
 * same order.
 */
package melvotra.util;

public class Warning implements IWarning
{
  public static final int WARNINGINFO_MESSAGE = 0;
  public static final int WARNINGINFO_ACTION_TAKEN = 1;
  
  private final String d_warning;
  private final String d_actionTaken;
  
  public Warning(String warning, String actionTaken)
  {
    d_warning = warning;
    d_actionTaken = actionTaken;
  }
  
  public String getWarning()
  {
    return d_warning;
  }
  
  public String getActionTaken()
  {
    return d_actionTaken;
  }

  public static int[] getWarningInfoTypes()
  {
    return new int[] {
      WARNINGINFO_MESSAGE,
      WARNINGINFO_ACTION_TAKEN
    };
  }
  
  public static String[] getWarningInfoDescriptions()
  {
    return new String[] {
      "Warning",
      "Action Taken"
    };
  }
  
  public Comparable getWarningInfo(int ix)
  {
    // Any index other than the two constants returns null, or fails the assertion first when
    // assertions are enabled.
    switch(ix) {
      case WARNINGINFO_MESSAGE:
        return d_warning;
      case WARNINGINFO_ACTION_TAKEN:
        return d_actionTaken;
      default:
        assert false;
        return null;
    }
  }
}
