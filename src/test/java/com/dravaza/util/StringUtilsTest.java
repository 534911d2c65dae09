/*
 * Tests StringUtils: how nvl treats null, the literal "null" and surrounding whitespace, and
 * whether HTML and JavaScript escaping invert exactly.
 */
package com.dravaza.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {
	@Test
	public void nvl() {
		assertEquals("", StringUtils.nvl(null));
		assertEquals("", StringUtils.nvl("null"));
		assertEquals("a b", StringUtils.nvl("  a b \t"));
	}

	@Test
	public void escapeAndUnescapeHtml() {
		String html = "<a href=\"x\">Tom & 'Jerry'</a>";
		String escaped = StringUtils.escapeHtml(html);
		// Single quotes stay as they are, while double quotes, the ampersand and angle brackets
		// become entities.
		assertEquals("&lt;a href=&quot;x&quot;&gt;Tom &amp; 'Jerry'&lt;/a&gt;", escaped);
		assertEquals(html, StringUtils.unescapeHtml(escaped));
		assertEquals("", StringUtils.escapeHtml(null));
		assertEquals("", StringUtils.unescapeHtml(null));
	}

	@Test
	public void escapeAndUnescapeJavascript() {
		String js = "He said \"it's\" a/b\nend";
		String escaped = StringUtils.escapeJavascript(js);
		// Both quote kinds, the slash and the newline are each escaped with a backslash.
		assertEquals("He said \\\"it\\'s\\\" a\\/b\\nend", escaped);
		assertEquals(js, StringUtils.unescapeJavascript(escaped));
	}
}
