/*
 * Tests that CreateInfoPlistFile.main writes an Info.plist from five arguments (executable, bundle
 * name, icon file, version, target directory) and raises CoreException on bad input. The first
 * test parses the written file with DOM and reads dict entries through valueOf; the others check
 * the exception's status message and cause.
 */
package com.ibm.cic.agent.macosx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CreateInfoPlistFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesInfoPlistAndReplacesOlderOne() throws Exception {
		// The Contents directory is never created here, so the test expects main to create it.
		File contents = new File(tmp.getRoot(), "My App.app/Contents");
		CreateInfoPlistFile.main(new String[] { "MyApp", "My App", "MyApp.icns", "1.0.0", contents.getPath() });
		// A second call into the same directory must overwrite the first file, so every assertion
		// checks the second set of values.
		CreateInfoPlistFile.main(new String[] { "Other", "Other App", "Other.icns", "2.1", contents.getPath() });

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turns off external DTD loading so a DOCTYPE in the plist is not fetched while parsing.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element dict = (Element) factory.newDocumentBuilder()
				.parse(new File(contents, "Info.plist")).getElementsByTagName("dict").item(0);
		assertEquals("Other", valueOf(dict, "CFBundleExecutable"));
		assertEquals("Other App", valueOf(dict, "CFBundleName"));
		assertEquals("Other.icns", valueOf(dict, "CFBundleIconFile"));
		// The one version argument fills both version keys.
		assertEquals("2.1", valueOf(dict, "CFBundleShortVersionString"));
		assertEquals("2.1", valueOf(dict, "CFBundleVersion"));
	}

	@Test
	public void wrongArgumentCountReportsUsage() throws Exception {
		try {
			CreateInfoPlistFile.main(new String[] { "MyApp", "My App", "MyApp.icns", "1.0.0" });
			fail("no CoreException");
		} catch (CoreException e) {
			assertEquals("Usage: CreateInfoPlist <ExecutableName> <Description> <IconFileName> <Version> <Info.plist Location>",
					e.getStatus().getMessage());
		}
	}

	@Test
	public void unwritableLocationReportsFailedFile() throws Exception {
		// A plain file as the location makes writing Info.plist beneath it fail with an
		// IOException.
		File plainFile = tmp.newFile("notADir");
		try {
			CreateInfoPlistFile.main(new String[] { "MyApp", "My App", "MyApp.icns", "1.0.0", plainFile.getPath() });
			fail("no CoreException");
		} catch (CoreException e) {
			assertTrue(e.getStatus().getMessage().startsWith("Failed to create file: "));
			assertTrue(e.getStatus().getException() instanceof IOException);
		}
	}

	private static String valueOf(Element dict, String key) {
		NodeList keys = dict.getElementsByTagName("key");
		for (int i = 0; i < keys.getLength(); i++) {
			if (key.equals(keys.item(i).getTextContent())) {
				// Two sibling steps skip the whitespace text node between key and value, so this
				// expects indented output such as key, newline, string.
				Element value = (Element) keys.item(i).getNextSibling().getNextSibling();
				return value.getTextContent();
			}
		}
		throw new AssertionError("no key " + key);
	}
}
