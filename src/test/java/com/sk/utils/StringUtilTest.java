/*
 * Checks how a delimited string splits into a list, including empty fields and null or empty
 * input.
 */
package com.sk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void parseToListKeepsInnerAndTrailingEmptyFieldsInPlace() {
		List<String> fields = StringUtil.parseToList("1;;a;;", ";");
		assertEquals(Arrays.asList("1", "", "a", "", ""), fields);
		// Throws here if the returned list cannot grow.
		fields.add(0, "x");
		assertTrue(StringUtil.parseToList(null, ";").isEmpty());
		assertTrue(StringUtil.parseToList("", ",").isEmpty());
	}
}
