/*
 * Checks that Utils.split treats the delimiter literally, even | or *, keeps empty and trailing
 * fields, and turns empty input into one empty field.
 */
package com.galberel.strmekolesnice.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void splitKeepsEmptyAndTrailingFieldsOnALiteralDelimiter() {
		assertArrayEquals(new String[] { "a", "", "b.c", "" }, Utils.split("a||b.c|", "|"));
		assertArrayEquals(new String[] { "1", "x", "" }, Utils.split("1*x*", "*"));
		assertArrayEquals(new String[] { "" }, Utils.split("", "*"));
	}
}
