package eltabex;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** The FDS version probe, run on the FDS stand-in (stubs/fds, seen from the module folder). */
public class FDSVersionTest {
	@Test
	public void probeReadsTheVersionFDSPrints() throws Exception {
		// The path is relative to the working folder, so the test must run from the module folder.
		assertEquals(FDSVersion.V5_5_3, FDSVersion.detectCompability(new File("../stubs/fds/fds5.exe"), 5000));
	}
}
