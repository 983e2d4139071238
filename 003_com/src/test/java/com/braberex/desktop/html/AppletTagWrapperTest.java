package com.braberex.desktop.html;

import static org.junit.Assert.assertEquals;

import org.htmlparser.Parser;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.AppletTag;
import org.junit.Test;

/** The page an HTML file is written back from, with the applet as the parser read it. */
public class AppletTagWrapperTest {

	private static String html(String page) throws Exception {
		Parser parser = Parser.createParser(page, "UTF-8");
		// Only the first applet tag on the page is used.
		AppletTag applet = (AppletTag) parser.extractAllNodesThatMatch(new TagNameFilter("applet")).elementAt(0);
		return new AppletTagWrapper(applet).getHtml();
	}

	@Test
	public void theWholePageIsWrittenBackNodesBesideTheRootIncluded() throws Exception {
		String page = "<!DOCTYPE html>\n<html><body><applet code='a'><param name='p' value='1'></applet></body></html>\n<!-- end -->\n";
		// The doctype and the trailing comment lie outside the html root, yet must come back
		// exactly, newlines included.
		assertEquals(page, html(page));
		// an applet at the top of the page has no parent
		page = "<applet code='a'></applet>\n<p>after</p>";
		// The text after the applet must come back too, not the applet alone.
		assertEquals(page, html(page));
	}
}
