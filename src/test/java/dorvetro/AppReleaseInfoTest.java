/*
 * Runs AppReleaseInfo.main with -t while System.out is captured and restores it in finally. It
 * then checks that the text holds the fixed project, version, build number and company, and the
 * build date that a new AppReleaseInfo reports.
 */
package dorvetro;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AppReleaseInfoTest {

	@Test
	public void textModePrintsTheBuildMetadata() throws Exception {
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Auto-flush and UTF-8 make all printed text reach the buffer and decode as written.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			AppReleaseInfo.main(new String[] {"-t"});
		} finally {
			System.setOut(out);
		}
		final String text = printed.toString("UTF-8");
		final AppReleaseInfo info = new AppReleaseInfo();
		assertTrue(text, text.contains("Project: DorveTro"));
		assertTrue(text, text.contains("Version: TS-3.3.0-SNAPSHOT"));
		assertTrue(text, text.contains("Build number: 501"));
		assertTrue(text, text.contains("Company: Example Vendor GmbH."));
		assertTrue(text, text.contains("Build date: " + info.getBuildDate()));
	}
}
