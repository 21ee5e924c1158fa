package eltabex.legacy_2006_2.melvotra.gui;

import javax.swing.JFileChooser;

import melvotra.io.ExampleFileFilter;

/**
 * A file chooser showing the files with one extension.
 */
public class guiFileChooser extends JFileChooser
{
    public guiFileChooser(String extension, String description)
    {
        // Only the file filter is set; every other setting keeps its JFileChooser default.
        setFileFilter(new ExampleFileFilter(extension, description));
    }
}
