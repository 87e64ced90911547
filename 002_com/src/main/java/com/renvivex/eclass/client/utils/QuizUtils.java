/*
 * Concatenates the answers at the given indices, in order, with no separator: [2,0] over
 * {"A","B","C"} gives "CA".
 */
package com.renvivex.eclass.client.utils;

import java.util.List;

public class QuizUtils {

	public static String joinByIndices(List<Integer> indices, String[] answers) {
		StringBuilder builder = new StringBuilder();
		for (Integer index : indices) {
			builder.append(answers[index]);
		}
		return builder.toString();
	}
}
