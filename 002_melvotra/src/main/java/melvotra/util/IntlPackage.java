package melvotra.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wraps a resource bundle for the translated strings of a package.
 *
 * <p>When an untranslated string is passed to getText(), it returns it.  It
 * never returns null.  This guarantees that untranslated strings are still
 * understandable to the user.
 */

public class IntlPackage
{

  // -----------------------------------------------------------------------
  //  Data members
  // -----------------------------------------------------------------------

  private final ResourceBundle d_localBndl;

  // -----------------------------------------------------------------------
  //  Construction/destruction
  // -----------------------------------------------------------------------

  public IntlPackage(String localBndlName)
  {
    ResourceBundle localBndl;
    try
    {
      // The system class loader is used, so bundles must be on the application class path.
      localBndl = ResourceBundle.getBundle(localBndlName,
          Locale.getDefault(),
          ClassLoader.getSystemClassLoader());
    }
    catch (MissingResourceException ex)
    {
      // A missing bundle is not an error; getText then returns every string untranslated.
      localBndl = null;
    }
    d_localBndl = localBndl;
  }

  // -----------------------------------------------------------------------
  //  Accessors
  // -----------------------------------------------------------------------

  /**
   * Attempt to return the translation of an English string for the
   * currently-active locale.  On failure, the same string is returned that
   * was passed in.
   */
  public String getText(String defaultResult) {
    if( d_localBndl == null )
      return defaultResult;

    try
    {
      // The English text itself is the resource key, so an untranslated string falls back to
      // itself.
      return d_localBndl.getString(defaultResult);
    }
    catch (MissingResourceException ex)
    {
      return defaultResult;
    }
  }

}
