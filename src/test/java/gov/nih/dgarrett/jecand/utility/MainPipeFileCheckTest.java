/*
 * Main.checkCandidatePipeFile is called on four paths with one shared list and appends only the
 * two pipe files, big- and little-endian, in call order; the plain text file and the missing file
 * add nothing and raise no exception.
 */
package gov.nih.dgarrett.jecand.utility;

import static org.junit.Assert.assertEquals;

import gov.nih.dgarrett.nmr.nmrpipe.PipeTestFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainPipeFileCheckTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void onlyPipeFilesAreTakenAsSpectra() throws IOException {
		File big = new File(tmp.getRoot(), "big.ft2");
		File little = new File(tmp.getRoot(), "little.ft2");
		PipeTestFiles.write(big, ByteOrder.BIG_ENDIAN, 2, 1, 0);
		PipeTestFiles.write(little, ByteOrder.LITTLE_ENDIAN, 2, 1, 0);
		File text = tmp.newFile("readme.txt");
		try (FileOutputStream out = new FileOutputStream(text)) {
			// new String(new char[4096]) holds 4096 NUL characters, which replace turns into 4096
			// ASCII x bytes.
			out.write(new String(new char[4096]).replace('\0', 'x').getBytes(StandardCharsets.US_ASCII));
		}

		ArrayList<String> pipeList = new ArrayList<String>();
		Main.checkCandidatePipeFile(big.getPath(), pipeList);
		Main.checkCandidatePipeFile(text.getPath(), pipeList);
		Main.checkCandidatePipeFile(little.getPath(), pipeList);
		Main.checkCandidatePipeFile(new File(tmp.getRoot(), "missing.ft2").getPath(), pipeList);

		assertEquals(Arrays.asList(big.getPath(), little.getPath()), pipeList);
	}
}
