package melvotra.license;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import melvotra.gui.guiTextField;

//==================================================================================
// ClipboardTextArea
//
// This class provides a text field whose copy and paste go through the system
// clipboard.
//==================================================================================

public class ClipboardTextArea extends guiTextField
{
	public ClipboardTextArea()
	{
		super();
	}
	
	public ClipboardTextArea(String txt)
	{
		super(txt);
	}
	
	//---------------------------------------------------------------
	// paste
	//---------------------------------------------------------------
	// Paste text from the clipboard.  If it can't be fetched as
	// a string, do nothing.
	//---------------------------------------------------------------
	public void paste()
	{
		String data;

		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		// getContents can return null for an empty clipboard. The call below then throws, and the
		// catch turns that into doing nothing.
		Transferable content = cb.getContents(this);
		
		try
		{			
			data = (String)content.getTransferData(DataFlavor.stringFlavor);
		}
		catch (Throwable t) { return; }
		
		// Replaces the whole field rather than inserting at the caret.
		setText(data);
	}
	
	//---------------------------------------------------------------
	// copy
	//---------------------------------------------------------------
	// Copy the text from the field to the clipboard
	//---------------------------------------------------------------
	public void copy()
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();
		StringSelection strSel = new StringSelection( getText() );
		// With a null owner, no notice arrives when another program takes over the clipboard.
		clipboard.setContents( strSel, null );
	}	
	
}
