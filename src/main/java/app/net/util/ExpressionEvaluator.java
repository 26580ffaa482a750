/*
 * Parses and computes an expression string by recursive descent in one pass. evaluate strips
 * spaces and resets the cursor, sum handles + and -, product handles * and /, and factor handles
 * signs, parentheses, names and numbers. The parsing methods share text and pos, so an instance
 * evaluates one expression at a time. Values set beforehand with setVariable are looked up when a
 * name is reached.
 */
package app.net.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates the arithmetic of the unit expressions, such as "var0*9/5+32" or "100.0/var0":
 * numbers, variables, + - * / with the usual precedence, unary signs and parentheses. Variables
 * keep their value between calls. Division by zero gives an infinity, and an unknown or null
 * variable gives NaN.
 */
public class ExpressionEvaluator {

    /**
     * Kept across evaluate calls; a name mapped to null reads as NaN, the same as an unmapped one.
     */
    private final Map<String, Double> variables = new HashMap<>();
    private String text;
    /**
     * Index of the next unread character of text; each parsing method moves it past what it
     * consumed.
     */
    private int pos;

    public void setVariable(String name, Double value) {
        variables.put(name, value);
    }

    public double evaluate(String expression) {
        // Spaces go first, so the parsers never have to skip whitespace.
        text = expression.replace(" ", "");
        pos = 0;
        double value = sum();
        // Anything left unread, such as the ')' in "1)", is an error rather than ignored.
        if (pos != text.length()) {
            throw new IllegalArgumentException("Unexpected '" + text.charAt(pos) + "' in " + expression);
        }
        return value;
    }

    private double sum() {
        double value = product();
        while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
            // The loop makes + and - left-associative: "10-3-2" is (10-3)-2 = 5.
            value = text.charAt(pos++) == '+' ? value + product() : value - product();
        }
        return value;
    }

    private double product() {
        double value = factor();
        while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
            // product takes whole factors as operands, so * and / bind tighter than + and -:
            // "2+3*4" gives 14.
            value = text.charAt(pos++) == '*' ? value * factor() : value / factor();
        }
        return value;
    }

    private double factor() {
        if (pos >= text.length()) {
            throw new IllegalArgumentException("Missing operand in " + text);
        }
        char c = text.charAt(pos);
        if (c == '-' || c == '+') {
            pos++;
            // The recursion lets signs stack: "--2" gives 2.
            return c == '-' ? -factor() : factor();
        }
        if (c == '(') {
            pos++;
            double value = sum();
            // pos++ runs only when a character is left, and it consumes the closing parenthesis.
            if (pos >= text.length() || text.charAt(pos++) != ')') {
                throw new IllegalArgumentException("Missing ')' in " + text);
            }
            return value;
        }
        int start = pos;
        if (Character.isLetter(c)) {
            // A name starts with a letter and then takes letters and digits, so "var0" is read
            // whole.
            while (pos < text.length() && Character.isLetterOrDigit(text.charAt(pos))) {
                pos++;
            }
            Double value = variables.get(text.substring(start, pos));
            return value != null ? value : Double.NaN;
        }
        // Digits and dots are collected without checking their form; when nothing matches, as in
        // "*2", the empty substring makes parseDouble throw NumberFormatException.
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        return Double.parseDouble(text.substring(start, pos));
    }
}
