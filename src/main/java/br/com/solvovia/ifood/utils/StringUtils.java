/*
 * Title-cases names and formats Brazilian real amounts.
 */
package br.com.solvovia.ifood.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StringUtils {

	public static String capitalizeWords(String word) {
		// Words of one character are returned as they are, so "a" stays "a" while "hELLO" becomes
		// "Hello".
		if (word != null && !word.equals("") && word.length() > 1) {
			return String.format("%s%s",
					Character.toUpperCase(word.charAt(0)),
					word.substring(1).toLowerCase());
		}
		return word;
	}

	public static String capitalizeSentences(String sentence) {
		if (sentence != null && !sentence.trim().equals("")) {
			String response = "";
			for (String word : sentence.split(" ")) {
				response += capitalizeWords(word) + " ";
			}
			// Drops the trailing space added by the loop; runs of spaces yield empty words that
			// are kept.
			return response.substring(0, response.length() - 1);
		}
		return "";
	}

	public static String formatCurrency(BigDecimal val) {
		return formatCurrency(val.doubleValue());
	}

	public static String formatCurrency(Double val) {
		NumberFormat n = new DecimalFormat("0.00");
		// Two decimals with no grouping, and any dot becomes a comma, so 1234.5 gives "R$
		// 1234,50".
		return "R$ " + n.format(val).replace(".", ",");
	}
}
