/*
 * Turns an operator token into ExpressionOperator by exact string lookup. Any primitive is read
 * with getAsString, so the number 5 becomes "5" and is rejected like any other unknown token.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class ExpressionOperatorDeserializer implements JsonDeserializer<ExpressionOperator> {

    @Override
    public ExpressionOperator deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String operator;
        // Null and non-primitive input fail before any string is read.
        if (json == null) {
            throw new JsonParseException("Can't parse null");
        } else if (!json.isJsonPrimitive()) {
            throw new JsonParseException("Operator must be a primitive");
        } else {
            operator = json.getAsJsonPrimitive().getAsString();
            if (operator != null) {
                // Matching is exact and case-sensitive; two-character tokens such as "<=" or "??"
                // are separate cases, not combined from single characters.
                switch (operator) {
                case "*":
                    return ExpressionOperator.MULTIPLICATION;
                case "+":
                    return ExpressionOperator.ADDITION;
                case "-":
                    return ExpressionOperator.SUBTRACTION;
                case "/":
                    return ExpressionOperator.DIVISION;
                case "<":
                    return ExpressionOperator.LT;
                case ">":
                    return ExpressionOperator.GT;
                case "!=":
                    return ExpressionOperator.NOT_EQUALS;
                case "&&":
                    return ExpressionOperator.AND;
                case "<=":
                    return ExpressionOperator.LTE;
                case "==":
                    return ExpressionOperator.EQUALS;
                case ">=":
                    return ExpressionOperator.GTE;
                case "??":
                    return ExpressionOperator.NIL_COALESCE;
                case "||":
                    return ExpressionOperator.OR;
                default:
                    break;
                }
            }

            // Unknown tokens land here with the token quoted, e.g. "%" gives "Unrecognized
            // operator string '%'".
            throw new JsonParseException("Unrecognized operator string '" + operator + '\'');
        }
    }
}
