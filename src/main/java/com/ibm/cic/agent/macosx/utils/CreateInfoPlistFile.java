/*
 * Writes a macOS Info.plist property list from command-line values. The run method checks for
 * exactly five arguments, prepares the target directory, and fills a fixed XML template with the
 * executable name, display name, icon file and version. Any I/O failure, including one while
 * closing the writer, is rethrown as an Eclipse CoreException naming the file's absolute path.
 */
package com.ibm.cic.agent.macosx.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public class CreateInfoPlistFile {
	/**
	 * Plug-in id recorded in every error Status this class builds.
	 */
	private static final String PLUGIN_ID = "com.ibm.cic.agent.macosx.createInfoPlist";
	private static final String INFO_PLIST = "Info.plist";

	private static final String USAGE = "Usage: CreateInfoPlist <ExecutableName> <Description> <IconFileName> <Version> <Info.plist Location>";

	/**
	 * Runs the generator from the command line; a CoreException escapes main instead of being
	 * turned into an exit code.
	 */
	public static void main(String[] args) throws Exception {
		run(args);
	}

	/**
	 * The five arguments are positional; for example {"app", "My App", "app.icns", "1.2", "out"}
	 * yields out/Info.plist with CFBundleExecutable app and both version keys set to 1.2.
	 */
	public static void run(String[] args) throws CoreException {
		// Any other count, including zero, fails before anything touches the file system.
		if (args.length != 5) {
			throw new CoreException(new Status(Status.ERROR, PLUGIN_ID, USAGE));
		}

		// The last argument is a directory; the file name is always Info.plist.
		File plistFile = new File(args[4], INFO_PLIST);
		// Missing parent directories are created, and a failed mkdirs is only noticed when opening
		// the stream fails.
		if (!plistFile.exists()) {
			File parentDir = plistFile.getParentFile();
			if (parentDir != null) {
				if (!parentDir.exists()) {
					parentDir.mkdirs();
				}
			}
		} else {
			// An existing file is deleted first; the stream opened below would truncate it anyway.
			plistFile.delete();
		}
		BufferedWriter bw = null;
		try {
			// UTF-8 is given explicitly so the bytes match the encoding declared in the XML
			// prolog.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					plistFile), "UTF-8"));

			// MessageFormat fills {0} to {3}, with {3} used for both version keys. Literal braces
			// or apostrophes added to the template are read as MessageFormat syntax. The argument
			// values are inserted unchanged, without XML escaping.
			bw
					.write(MessageFormat
							.format(
									"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"

											+ "<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
											+ "<plist version=\"1.0\">\n"
											+ "\n"
											+ "<dict>\n"
											+ " <!-- LSUIElement specifies whether the app runs as an agent app.\n"
											+ "      If this key is set to '1', Launch Services runs the app as an agent app.\n"
											+ "      Agent apps do not appear in the Dock or in the Force Quit window.\n"
											+ " -->\n"
											+ "    <key>LSUIElement</key>\n"
											+ "        <string>1</string>\n"
											+ " <!-- Identifies the name of the main executable file in the Application bundle -->\n"
											+ "    <key>CFBundleExecutable</key>\n"
											+ "        <string>{0}</string>\n"
											+ " <!-- Specifies the display name of the application bundle in the menu bar -->\n"
											+ "    <key>CFBundleName</key>\n"
											+ "        <string>{1}</string>\n"
											+ " <!-- Identifies the file containing the icon for the bundle -->\n"
											+ "    <key>CFBundleIconFile</key>\n"
											+ "        <string>{2}</string>\n"
											+ " <!-- Identifies the current version of the property list structure -->\n"
											+ "    <key>CFBundleInfoDictionaryVersion</key>\n"
											+ "        <string>6.0</string>\n"
											+ " <!--  Identifies the type of the bundle. The type code for apps is APPL -->\n"
											+ "    <key>CFBundlePackageType</key>\n"
											+ "        <string>APPL</string>\n"
											+ " <!-- Specifies the release version number of the bundle -->\n"
											+ "    <key>CFBundleShortVersionString</key>\n"
											+ "        <string>{3}</string>\n"
											+ " <!-- Specifies the build version number of the bundle -->\n"
											+ "    <key>CFBundleVersion</key>\n"
											+ "        <string>{3}</string>\n"
											+ " <!-- Identifies the file containing the icon for the bundle -->\n"
											+ "    <key>CFBundleDevelopmentRegion</key>\n"
											+ "        <string>English</string>\n"
											+ " <!-- Contains localization information for an app that handles its own localized resources. -->\n"
											+ "    <key>CFBundleLocalizations</key>\n"
											+ "        <array>\n"
											+ "            <string>cs</string>\n"
											+ "            <string>de</string>\n"
											+ "            <string>en</string>\n"
											+ "            <string>es</string>\n"
											+ "            <string>fr</string>\n"
											+ "            <string>hu</string>\n"
											+ "            <string>it</string>\n"
											+ "            <string>ja</string>\n"
											+ "            <string>ko</string>\n"
											+ "            <string>pl</string>\n"
											+ "            <string>pt_BR</string>\n"
											+ "            <string>ru</string>\n"
											+ "            <string>zh_TW</string>\n"
											+ "            <string>zh</string>\n"
											+ "        </array>\n"

											+ "\t<key>Eclipse</key>\n"
											+ "\t\t<array>\n"
											+ "\t\t\t<string>-ws</string><string>cocoa</string>\n"
											+ "\t\t</array>\n"

											+ "</dict>\n"
											+ "</plist>",
									args[0], args[1], args[2], args[3]));
		} catch (IOException e) {
			// The IOException is wrapped, so callers only ever see CoreException.
			error(e, plistFile);
		} finally {
			// Closing flushes the buffered text, so a write failure can first appear here and is
			// reported the same way.
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				error(e, plistFile);
			}
		}
	}

	/**
	 * Always throws, so callers never continue after calling it.
	 */
	private static void error(Exception ex, File file) throws CoreException {
		throw new CoreException(new Status(Status.ERROR, PLUGIN_ID,
				"Failed to create file: " + file.getAbsolutePath(), ex)); //$NON-NLS-1$
	}
}
