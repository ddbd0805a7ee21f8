/*
 * Each call builds and evaluates a new exp4j expression with no variables; for example, "2^3/4"
 * gives 2.0.
 */
package net.ixletro.android.taskerm;

import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Evaluates an arithmetic expression such as "(1+2)*3^2" with exp4j; an expression it can't
 * read throws.
 */
public class MathEvaluator {
    public Double evaluate(String expression) {
        return new ExpressionBuilder(expression).build().evaluate();
    }
}
