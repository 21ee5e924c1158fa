/*
 * Copies the bytes of one file, unchanged, into another as a command-line tool. It reads the whole
 * input into one buffer, writes that buffer to the output path, and prints a message for each
 * outcome. A read failure ends the program with status -1.
 */
package melvotra.license2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
Utility to read a compiled java class and write its bytes back out
to another file.
*/
public class SecretClass {

	/**Main method*/
	public static void main(String[] args) {
		// Exactly three arguments are required: the first is never read, the second is the input
		// path and the third the output path.
		if(args.length != 3) {
			System.out.println("Usage: java melvotra.util.SecretClass <infile> <outfile>");
			System.exit(-1);
		}
		
		// open compiled src file
		String fnSrc = args[1];
		String fnDest = args[2];
		File classfile = new File(fnSrc);
		FileInputStream fis = null;
		byte[] secretBytes = null;
		try {
			fis = new FileInputStream(classfile);
			// The buffer is sized from available() and filled by a single read call.
			secretBytes = new byte[fis.available()];
			fis.read(secretBytes);
			fis.close();
		}
		catch(IOException ioe) {
			System.out.println("Error reading from the class file: "+classfile.getPath());
			System.out.println("Make sure this file is compiled and the .class file"+
				" is in the location given above.");
			System.exit(-1);
		}
		
		// write what we read
		File outFile = null;
		try {
			outFile = new File(fnDest);
			FileOutputStream fos = new FileOutputStream(outFile);
			fos.write(secretBytes);
			fos.flush();
			fos.close();
			System.out.println("SecretClass successfully encrypted into "+
						"file: "+outFile.getPath());
		}
		catch(IOException ioe) {
			// A write failure only prints this message; control still reaches exit with status 0.
			if(outFile != null) {
				System.out.println("Error writing output file: "+outFile.getPath());
			}
		}
		
		System.exit(0);
	}

}
