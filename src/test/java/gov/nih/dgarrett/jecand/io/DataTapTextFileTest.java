package gov.nih.dgarrett.jecand.io;

import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeTrue;

import gov.nih.dgarrett.jecand.data.IDataElements;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class DataTapTextFileTest {

	/** A table whose text is all still buffered when the file is closed. */
	private static class OneLineFile extends DataTapTextFile {
		OneLineFile(String file) {
			super(file);
		}
		protected void updateFile() {
		}
		protected void getDataFile() {
		}
		public boolean putData(IDataElements dataValues) {
			return false;
		}
		protected void putDataFile() throws IOException {
			bw.write("ASSIGN 1 HN 8.1000");
			bw.newLine();
		}
	}

	@Test
	public void writeFileIsFalseWhenTheLastFlushFails() {
		// /dev/full takes the open but fails every write with "No space left on device".
		assumeTrue(new File("/dev/full").canWrite());
		assertFalse(new OneLineFile("/dev/full").writeFile());
	}
}
