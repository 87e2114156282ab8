/*
 * Creates real files under a temporary folder and checks that the common base BackupFileList finds
 * for its user files, passed to relativize, yields each file's path below that base.
 */
package gov.nih.dgarrett.jecand.io;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BackupFileListTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String dir, String name) throws Exception {
		// The canonical root keeps link and relative parts out of the paths the tests compare.
		File folder = new File(tmp.getRoot().getCanonicalFile(), dir);
		folder.mkdirs();
		File file = new File(folder, name);
		file.createNewFile();
		return file;
	}

	@Test
	public void aSingleFileIsNamedRelativeToItsFolder() throws Exception {
		File peaks = file("study", "peaks.ASG");
		BackupFileList backupList = new BackupFileList();
		backupList.getUserFiles().add(peaks);

		// With one file, the expected relative path is just its name, so the base is the file's
		// own folder.
		File commonBase = backupList.sharedPathInUserFiles();

		assertEquals(new File("peaks.ASG"), BackupFileList.relativize(commonBase, peaks));
	}

	@Test
	public void aFolderSharingOnlyANamePrefixIsOutsideTheCommonBase() throws Exception {
		File a = file("ab", "a.ASG");
		File b = file("ab", "b.ASG");
		File c = file("abc", "c.ASG");
		BackupFileList backupList = new BackupFileList();
		backupList.getUserFiles().add(a);
		backupList.getUserFiles().add(b);
		backupList.getUserFiles().add(c);

		// Folders "ab" and "abc" share the text "ab", but the expected path "abc/c.ASG" shows the
		// base is the root above both, not ".../ab".
		File commonBase = backupList.sharedPathInUserFiles();

		assertEquals(new File("abc", "c.ASG"), BackupFileList.relativize(commonBase, c));
	}
}
