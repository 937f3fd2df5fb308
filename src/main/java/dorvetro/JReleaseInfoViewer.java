package dorvetro;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows the release info of a program, as text on standard output or in a window.
 */
public class JReleaseInfoViewer {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/**
	 * @param releaseInfoClass the program's release info class; the viewer makes its instance
	 */
	public JReleaseInfoViewer(final Class<? extends ReleaseInfo> releaseInfoClass) throws Exception {
		final ReleaseInfo info = releaseInfoClass.getDeclaredConstructor().newInstance();
		values.put("Project", info.getProject());
		values.put("Version", info.getVersion());
		values.put("Build number", info.getBuildNumber());
		values.put("Build revision", info.getBuildRevision());
		values.put("Build date", info.getBuildDate());
		values.put("Build time stamp", info.getBuildTimeStamp());
		values.put("Build host", info.getBuildHost());
		values.put("Company", info.getCompany());
		values.put("Copyright", info.getCopyright());
		values.put("Mail", info.getMail());
		values.put("Home", info.getHome());
	}

	/**
	 * Prints every value on its own labelled line.
	 */
	public void showText() {
		for (final Map.Entry<String, Object> e : values.entrySet())
			System.out.println(e.getKey() + ": " + e.getValue());
	}

	/**
	 * Opens a window that lists the values; closing it ends the program.
	 */
	public void showInfo() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final JPanel panel = new JPanel(new GridLayout(0, 2, 12, 4));
				panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
				for (final Map.Entry<String, Object> e : values.entrySet()) {
					panel.add(new JLabel(e.getKey() + ":"));
					panel.add(new JLabel(String.valueOf(e.getValue())));
				}
				final JFrame frame = new JFrame("Release info: " + values.get("Project"));
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(panel);
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}
}
