/*
 * Handles MISC records by resolving the database file they name and parsing it into the same
 * FDSParsingInfo, so the database's records join the current import. The path comes from DATABASE,
 * or else from DATABASE_DIRECTORY joined with the fixed name database4.data, and a relative path
 * is resolved against the directory of the file being parsed. checkDatabaseFile runs between
 * resolving the path and parsing it, and asks the user for a replacement when the file is missing.
 * fileParsingHasStarted keeps any one database from being parsed twice.
 */
package eltabex.legacy_2006_2.io;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import eltabex.legacy_2006_2.melvotra.gui.guiFileChooser;

public class DatabaseProcessor extends AFDSRecordProcessor
{

	public DatabaseProcessor(FDSParsingInfo parsingInfo)
	{
		super(parsingInfo);
	}

	/**
	 * @see FDSRecordProcessor#getFDSTypeParsed()
	 */
	public String getFDSTypeParsed()
	{
		return "DATABASE_RECORD";
	}

	/**
	 * @see FDSRecordProcessor#process(FDSInputRecord)
	 */
	public boolean process(FDSInputRecord inputRecord)
		throws FDSRecordFormatException
	{
		// Only MISC records can name a database, so records of any other type are declined with
		// false.
		if ("MISC".equals(inputRecord.getType()) == false)
		{
			return false;
		}

		boolean invalidCast = false;
		FDSRecordFormatException caughtException = null;

		try
		{
			// DATABASE takes precedence; DATABASE_DIRECTORY is read only when DATABASE is absent,
			// because getAbsolutePath returns null only for a null name.
			String currentFile = getParsingInfo().getCurrentParsingFile();
			String databaseFileName =
				getAbsolutePath(
					currentFile,
					(String)inputRecord.getValue("DATABASE"));

			if (databaseFileName == null)
			{
				databaseFileName =
					getAbsolutePath(
						currentFile,
						(String)inputRecord.getValue("DATABASE_DIRECTORY"));
				if (databaseFileName != null)
				{
					databaseFileName =
						new File(databaseFileName, "database4.data")
							.getAbsolutePath();
				}
			}

			// checkDatabaseFile passes null through, so a record with neither key skips parsing
			// and returns false.
			databaseFileName = checkDatabaseFile(databaseFileName, inputRecord);

			// A database named again, for example by a later MISC record, is not parsed a second
			// time.
			if (databaseFileName != null
				&& getParsingInfo().fileParsingHasStarted(databaseFileName)
					== false)
			{
				FDSInputFile inputFile = new FDSInputFile();
				try
				{
					// The nested parse shares this parsing info, so its records, resources and
					// warnings land in the same import.
					inputFile.parseFile(databaseFileName, getParsingInfo());
				}
				catch (IOException ex)
				{
					throw new FDSRecordFormatException(
						inputRecord,
						"A file I/O exception occurred when processing "
							+ databaseFileName);
				}
			}
		}
		catch (ClassCastException ex)
		{
			// A non-String DATABASE value or a null dereference is reported as a generic format
			// error for this record.
			invalidCast = true;
		}
		catch (NullPointerException ex)
		{
			invalidCast = true;
		}
		catch (FDSRecordFormatException ex)
		{
			caughtException = ex;
			invalidCast = true;
		}

		if (invalidCast)
		{
			if (caughtException != null)
			{
				throw caughtException;
			}
			else
			{
				throw new FDSRecordFormatException(inputRecord);
			}
		}
		else
		{
			// Success also yields false, the same value returned for non-MISC records.
			return false;
		}
	}

	/**
	 * Ensure that a non-null database file name refers to an existing file.
	 * If it does not, ask if the user would like to specify an alternative
	 * file name.
	 * @param databaseFileName The database file name, possibly null.
	 * @param inputRecord The record the file name was read from.
	 * @return The file name to use, or null if none was given.
	 * @throws FDSRecordFormatException if no existing file was chosen.
	 */
	private String checkDatabaseFile(
		String databaseFileName,
		FDSInputRecord inputRecord)
		throws FDSRecordFormatException
	{
		boolean doesExist = true;
		String fileName = databaseFileName;
		if (databaseFileName != null)
		{
			File database = new File(databaseFileName);
			if (database.exists() == false)
			{
				doesExist = false;
				int selection =
					JOptionPane.showConfirmDialog(
						null,
						"The specified database file, \""
							+ databaseFileName
							+ ",\"\ndoes not exist.  Press "
							+ "\"OK\" to select another database or press "
							+ "\"Cancel\" to stop reading.",
						"Invalid Database",
						JOptionPane.OK_CANCEL_OPTION);
				// Closing the dialog returns CLOSED_OPTION, not CANCEL_OPTION, so closing it also
				// opens the file chooser.
				if (selection != JOptionPane.CANCEL_OPTION)
				{
					guiFileChooser dataChooser =
						new guiFileChooser("data", "Database File");
					// Set the current directory to our current parsing file
					// location.
					String parsingLocation =
						getParsingInfo().getCurrentParsingFile();
					// With no current file, new File("") has no parent, so the chooser is given a
					// null directory.
					if (parsingLocation == null)
					{
						parsingLocation = "";
					}
					dataChooser.setCurrentDirectory(
						new File(parsingLocation).getParentFile());

					selection = dataChooser.showOpenDialog(null);
					if (selection == JFileChooser.APPROVE_OPTION)
					{
						doesExist = true;
						fileName =
							dataChooser.getSelectedFile().getAbsolutePath();
					}
				}
			}
		}

		// Cancelling either dialog leaves doesExist false; the message names the missing file, not
		// a chosen one.
		if (doesExist == false)
		{
			throw new FDSRecordFormatException(
				inputRecord,
				"The database file, \"" + databaseFileName + ",\" does not exist.");
		}
		return fileName;
	}

	/**
	 * Resolves a relative name against the parent directory of currentFile, e.g. "db/x.data" with
	 * "/models/run.fds" gives "/models/db/x.data"; absolute names and null arguments return
	 * fileName unchanged.
	 */
	public static String getAbsolutePath(
		String currentFile,
		String fileName)
	{
		String absoluteFileName = fileName;
		if (currentFile != null && fileName != null)
		{
			File file = new File(fileName);
			if (file.isAbsolute() == false)
			{
				File currentDirectory = new File(currentFile);
				currentDirectory = currentDirectory.getParentFile();
				absoluteFileName =
					new File(
						currentDirectory.getAbsolutePath(),
						fileName).getAbsolutePath();
			}
		}
		return absoluteFileName;
	}

	/**
	 * @see FDSRecordProcessor#done()
	 */
	public void done() throws FDSRecordFormatException
	{
		// Do nothing
	}

}
