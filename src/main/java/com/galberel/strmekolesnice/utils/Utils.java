package com.galberel.strmekolesnice.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Splits on a literal delimiter and keeps every field, empty and trailing ones too. For
	 * example, split("a||b|", "|") gives "a", "", "b" and "".
	 */
	public static String[] split(String string, String delimiter) {
		return string.split(Pattern.quote(delimiter), -1);
	}

	/**
	 * The position of a label in a string-array resource, or -1 when the array lacks it.
	 */
	public static int getStringArrayIndex(Context context, int arrayId, String label) {
		return Arrays.asList(context.getResources().getStringArray(arrayId)).indexOf(label);
	}
}
