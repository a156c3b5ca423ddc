/*
 * Applies one binary operator of an ad condition to operands that are already evaluated: int
 * arithmetic, int comparison or boolean logic. SYMBOLS tells operator characters apart from
 * operand text.
 */
package cn.norrovia.base.adv;

/**
 * Operators of the ad condition expressions. The left operand comes first.
 */
public class ExprOps {
    /** Characters that make up operators; anything else belongs to an operand. */
    public static final String[] SYMBOLS = {"+", "-", "*", "/", "%", ">", "<", "=", "!", "&", "|", "(", ")"};
    public static final String[] ARITHMETIC_OPERATORS = {"+", "-", "*", "/", "%"};
    public static final String[] COMPARISON_OPERATORS = {">", ">=", "<", "<=", "==", "!="};
    public static final String[] LOGICAL_OPERATORS = {"&&", "||"};

    /** Division or remainder by 0 gives 0. */
    public static int calc(int left, int right, String op) {
        // Arithmetic wraps on int overflow and / truncates toward zero, so calc(7, 2, "/") is 3
        // and calc(-7, 2, "%") is -1; an unknown op gives 0.
        switch (op) {
            case "+":
                return left + right;
            case "-":
                return left - right;
            case "*":
                return left * right;
            case "/":
                return right == 0 ? 0 : left / right;
            case "%":
                return right == 0 ? 0 : left % right;
            default:
                return 0;
        }
    }

    public static boolean compare(int left, int right, String op) {
        switch (op) {
            case ">":
                return left > right;
            case ">=":
                return left >= right;
            case "<":
                return left < right;
            case "<=":
                return left <= right;
            case "==":
                return left == right;
            case "!=":
                return left != right;
            default:
                // An unknown op makes the comparison false.
                return false;
        }
    }

    public static boolean logic(boolean left, boolean right, String op) {
        // Any op other than "&&", including an unknown one, is treated as "||"; both operands
        // arrive already evaluated, so nothing short-circuits here.
        return "&&".equals(op) ? left && right : left || right;
    }
}
