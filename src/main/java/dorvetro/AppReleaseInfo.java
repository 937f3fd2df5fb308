/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a value held in
 * a private static field. A main entry point passes this class to JReleaseInfoViewer and calls
 * either showInfo or showText, depending on the first argument.
 */
package dorvetro;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Stored as milliseconds since the epoch. Every call returns this same mutable Date, so a
     * caller that changes it alters what later calls see.
     */
    private static Date buildDate = new Date(1523564444891L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "DorveTro";
    @Override
    public String getProject() {
        return project;
    }

    /**
     * Kept separately from buildDate; nothing in this class keeps the two consistent.
     */
    private static String buildTimeStamp = "20180412-2220";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor GmbH.";
    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@example-vendor.example";
    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "TS-3.3.0-SNAPSHOT";
    @Override
    public String getVersion() {
        return version;
    }

    private static String buildRevision = "0";
    @Override
    public String getBuildRevision() {
        return buildRevision;
    }

    private static String company = "Example Vendor GmbH.";
    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "501";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.example-vendor.example";
    @Override
    public String getHome() {
        return home;
    }

    public static void main(String[] args) throws Exception {
        JReleaseInfoViewer view;
        // The length check must come first, so an empty args array never reaches args[0]. The
        // equals test is case-sensitive, so "-T" still goes to showInfo, and arguments after the
        // first are ignored.
        if (args.length == 0 || !args[0].equals("-t")) {
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            // "-t" prints the release info as text
            view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
