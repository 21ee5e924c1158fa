/*
 * Converts MathML copied from a word processor into text that can be pasted into a Java string
 * literal, working in place on the system clipboard. main reads the clipboard as plain text,
 * prints it, rewrites it through process, prints the result and writes it back, so one run
 * replaces the copied markup with its escaped form.
 */
package melvotra.tools;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Reader;

public class MathML_WordToJava
{
  public static void main( String[] args )
  {
    String text;

    text = readClipboard();
    System.out.println( text );

    text = process( text );
    System.out.println( text );

    writeToClipboard( text );
  }

  /**
   * Any failure, including an empty clipboard, yields an empty string, which main then writes back
   * to the clipboard.
   */
  private static String readClipboard()
  {
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    try
    {
      Transferable data = clipboard.getContents( null );
      if( data == null )
      {
        System.err.println( "ERROR: No data on the clipboard." );
        return "";
      }

      Reader reader = DataFlavor.getTextPlainUnicodeFlavor().getReaderForText( data );
      StringBuilder sb = new StringBuilder();
      char[] buf = new char[1024];
      int read = -1;
      while( (read=reader.read( buf )) != -1 ) sb.append( buf, 0, read );
      return sb.toString();
    }
    catch( Exception e )
    {
      e.printStackTrace();
      return "";
    }
  }

  private static void writeToClipboard( final String text )
  {
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    DataFlavor.getTextPlainUnicodeFlavor();
    // Offers the text only as stringFlavor, and getTransferData returns it whatever flavor is
    // asked for.
    Transferable data = new Transferable()
    {
      @Override
      public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException
      {
        return text;
      }

      @Override
      public DataFlavor[] getTransferDataFlavors()
      {
        return new DataFlavor[] { DataFlavor.stringFlavor };
      }

      @Override
      public boolean isDataFlavorSupported( DataFlavor flavor )
      {
        return flavor.match( DataFlavor.stringFlavor );
      }
    };
    clipboard.setContents( data, null );
  }

  private static String process( String text )
  {
    // Strips the mml namespace prefix in both positions and puts a backslash before each double
    // quote; for example a tag <mml:mi> becomes <mi>.
    text = text.replaceAll( "\\:mml", "" ).replaceAll( "mml\\:", "" ).replaceAll( "\"", "\\\\\"" );
    StringBuilder sb = new StringBuilder( text.length() );
    for( int i = 0; i < text.length(); i++ )
    {
      char c = text.charAt( i );
      if( c > 255 ) sb.append( String.format("\\u%04X", (int)c) );
      else sb.append( c );
    }
    return sb.toString();
  }
}
