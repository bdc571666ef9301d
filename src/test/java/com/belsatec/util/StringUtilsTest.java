/*
 * Checks StringUtils' comma-separated tag strings: reading them into TCTag lists, and adding a tag
 * that is absent or removing one that is present.
 */
package com.belsatec.util;

import static org.junit.Assert.assertEquals;

import com.belsatec.domain.TCTag;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtilsTest {

	private static List<String> names(List<TCTag> tags) {
		final List<String> names = new ArrayList<String>();
		for (TCTag tag : tags) {
			names.add(tag.getName());
		}
		return names;
	}

	@Test
	public void readsTagsFromACommaSeparatedString() {
		// Entries are trimmed and empty entries are skipped, so " a, b,,c," gives three tags and
		// "" gives none.
		assertEquals(Arrays.asList("a", "b", "c"), names(StringUtils.getSelectedTagsList(" a, b,,c,")));
		assertEquals(Arrays.asList("solo"), names(StringUtils.getSelectedTagsList("solo")));
		assertEquals(Arrays.asList(), names(StringUtils.getSelectedTagsList("")));
	}

	@Test
	public void addNewTagToStrTogglesOneTag() {
		// Adding "c" writes the result without the spaces of the input. "B" removes "b" because
		// the match ignores case, and removing the only tag gives "".
		assertEquals("a,b,c", StringUtils.addNewTagToStr("a, b", "c"));
		assertEquals("a", StringUtils.addNewTagToStr("a,b", "B"));
		assertEquals("", StringUtils.addNewTagToStr("a", "a"));
	}
}
