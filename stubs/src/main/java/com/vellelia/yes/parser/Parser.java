package com.vellelia.yes.parser;

import com.vellelia.yigo.parser.IEvalContext;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the host platform: parses a formula into a {@link SyntaxTree} (the rules and their
 * factors are listed in {@link Rule}) and evaluates it, calling its functions through the context
 * the parser was made with. Statements are separated by ";" (optional after the "}" of an if); the
 * operators, loosest first: ||, &&, == !=, < <= > >=, + -, * / %, then !. A formula answers the
 * value of its return or of its last statement.
 */
public class Parser<T extends IEvalContext> {
    private static final List<List<String>> LEVELS = List.of(List.of("||"), List.of("&&"), List.of("==", "!="),
            List.of("<", "<=", ">", ">="), List.of("+", "-"), List.of("*", "/", "%"));
    private static final List<String> PAIRS = List.of("||", "&&", "==", "!=", "<=", ">=");
    private static final List<String> KEYWORDS = List.of("var", "if", "else", "return");

    private final T context;
    private String text;
    private int pos;
    /** The next token and its kind: 'c' constant, 'n' name, 'p' punctuation or keyword, 'e' the end. */
    private Item next;
    private char kind;

    public Parser(T context) {
        this.context = context;
    }

    public SyntaxTree parse(String formula) {
        text = formula;
        pos = 0;
        scan();
        Item root = statements();
        if (kind != 'e') {
            throw error("unexpected '" + next.getLexValue() + "'");
        }
        return new SyntaxTree(root);
    }

    public Object eval(String formula) throws Throwable {
        try {
            return eval(parse(formula).getRoot(), new HashMap<>());
        } catch (Return r) {
            return r.value;
        }
    }

    private Item statements() {
        List<Item> factors = new ArrayList<>();
        while (kind != 'e' && !is("}")) {
            Item statement = statement();
            factors.add(new Item(Rule.STATEMENT, statement));
            if (is(";")) {
                factors.add(take());
            } else if (statement.getRule() == Rule.IF || statement.getRule() == Rule.IF_ELSE) {
                factors.add(token(";", null));
            } else {
                break;
            }
        }
        return new Item(Rule.STATEMENTS, factors, null, null, null);
    }

    private Item statement() {
        if (is("var")) {
            Item var = take();
            if (kind != 'n') {
                throw error("a name expected after var");
            }
            return new Item(Rule.VAR, var, take(), expect("="), expression());
        }
        if (is("if")) {
            List<Item> factors = new ArrayList<>(List.of(take(), expect("("), expression(), expect(")"), expect("{"),
                    statements(), expect("}")));
            if (!is("else")) {
                return new Item(Rule.IF, factors, null, null, null);
            }
            factors.addAll(List.of(take(), expect("{"), statements(), expect("}")));
            return new Item(Rule.IF_ELSE, factors, null, null, null);
        }
        if (is("return")) {
            return new Item(Rule.RETURN, take(), expression());
        }
        Item expression = expression();
        return expression.getRule() == Rule.ID && is("=") ? new Item(Rule.ASSIGN, expression, take(), expression())
                : expression;
    }

    private Item expression() {
        return binary(0);
    }

    private Item binary(int level) {
        if (level == LEVELS.size()) {
            return unary();
        }
        Item left = binary(level + 1);
        while (kind == 'p' && LEVELS.get(level).contains(next.getLexValue())) {
            Item operator = take();
            left = new Item(Rule.ofOperator(operator.getLexValue()), left, operator, binary(level + 1));
        }
        return left;
    }

    private Item unary() {
        if (is("!")) {
            return new Item(Rule.NOT, take(), unary());
        }
        if (is("(")) {
            return new Item(Rule.PARENTHESIS, take(), expression(), expect(")"));
        }
        if (is("{")) {
            // A constant {text}: the text up to the matching brace, as it stands.
            int start = pos;
            for (int depth = 1; depth > 0; pos++) {
                if (pos == text.length()) {
                    throw error("'}' expected");
                }
                char c = text.charAt(pos);
                depth += c == '{' ? 1 : c == '}' ? -1 : 0;
            }
            String body = text.substring(start, pos - 1);
            scan();
            return new Item(Rule.CONST, token(body, body));
        }
        if (kind == 'c') {
            return new Item(Rule.CONST, take());
        }
        if (kind != 'n') {
            throw error(kind == 'e' ? "unexpected end" : "unexpected '" + next.getLexValue() + "'");
        }
        Item name = take();
        if (!is("(")) {
            return new Item(Rule.ID, name);
        }
        List<Item> factors = new ArrayList<>(List.of(name, take()));
        while (!is(")")) {
            if (factors.size() > 2) {
                factors.add(expect(","));
            }
            factors.add(expression());
        }
        factors.add(take());
        return new Item(Rule.FUNCTION, factors, null, null, null);
    }

    private void scan() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        int start = pos;
        if (pos == text.length()) {
            kind = 'e';
            next = token("", null);
            return;
        }
        char c = text.charAt(pos);
        if (Character.isDigit(c)) {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            String number = text.substring(start, pos);
            kind = 'c';
            next = token(number, new BigDecimal(number));
        } else if (c == '\'' || c == '"') {
            StringBuilder string = new StringBuilder();
            for (pos++; pos < text.length() && text.charAt(pos) != c; pos++) {
                if (text.charAt(pos) == '\\' && pos + 1 < text.length()) {
                    pos++;
                }
                string.append(text.charAt(pos));
            }
            if (pos++ == text.length()) {
                throw error("unclosed string");
            }
            kind = 'c';
            next = token(string.toString(), string.toString());
        } else if (Character.isJavaIdentifierStart(c)) {
            while (pos < text.length() && (Character.isJavaIdentifierPart(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            String name = text.substring(start, pos);
            int dot = name.lastIndexOf('.');
            kind = name.equals("true") || name.equals("false") ? 'c' : KEYWORDS.contains(name) ? 'p' : 'n';
            next = kind == 'c' ? token(name, Boolean.valueOf(name))
                    : new Item(null, List.of(), name.substring(dot + 1), dot < 0 ? null : name.substring(0, dot), null);
        } else {
            String pair = text.substring(pos, Math.min(pos + 2, text.length()));
            String punctuation = PAIRS.contains(pair) ? pair : String.valueOf(c);
            if (punctuation.length() == 1 && "+-*/%<>=!(){},;".indexOf(c) < 0) {
                throw error("unexpected '" + c + "'");
            }
            pos += punctuation.length();
            kind = 'p';
            next = token(punctuation, null);
        }
    }

    private boolean is(String punctuation) {
        return kind == 'p' && next.getLexValue().equals(punctuation);
    }

    private Item take() {
        Item token = next;
        scan();
        return token;
    }

    private Item expect(String punctuation) {
        if (!is(punctuation)) {
            throw error("'" + punctuation + "' expected");
        }
        return take();
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException("Formula syntax error at " + pos + ": " + message + " in " + text);
    }

    private static Item token(String lexValue, Object value) {
        return new Item(null, List.of(), lexValue, null, value);
    }

    private Object eval(Item item, Map<String, Object> vars) throws Throwable {
        Rule rule = item.getRule();
        return switch (rule) {
            case STATEMENTS -> {
                Object value = null;
                for (int i = 0; i < item.getChildCount(); i += 2) {
                    value = eval(item.getFactor(i), vars);
                }
                yield value;
            }
            case STATEMENT -> eval(item.getFactor(0), vars);
            case PARENTHESIS -> eval(item.getFactor(1), vars);
            case NOT -> !truth(eval(item.getFactor(1), vars));
            case CONST -> item.getFactor(0).getValue();
            case ID -> {
                String name = item.getFactor(0).getFullLexValue();
                if (!vars.containsKey(name)) {
                    throw new IllegalArgumentException("Unknown variable: " + name);
                }
                yield vars.get(name);
            }
            case FUNCTION -> {
                Object[] args = new Object[(item.getChildCount() - 2) / 2];
                for (int i = 0; i < args.length; i++) {
                    args[i] = eval(item.getFactor(2 + i * 2), vars);
                }
                yield context.evalFunction(item.getFactor(0).getFullLexValue(), args);
            }
            case VAR, ASSIGN -> {
                Object value = eval(item.getFactor(rule == Rule.VAR ? 3 : 2), vars);
                Item name = rule == Rule.VAR ? item.getFactor(1) : item.getFactor(0).getFactor(0);
                vars.put(name.getFullLexValue(), value);
                yield value;
            }
            case IF, IF_ELSE -> truth(eval(item.getFactor(2), vars)) ? eval(item.getFactor(5), vars)
                    : rule == Rule.IF_ELSE ? eval(item.getFactor(9), vars) : null;
            case RETURN -> throw new Return(eval(item.getFactor(1), vars));
            case AND -> truth(eval(item.getFactor(0), vars)) && truth(eval(item.getFactor(2), vars));
            case OR -> truth(eval(item.getFactor(0), vars)) || truth(eval(item.getFactor(2), vars));
            default -> operate(rule, number(eval(item.getFactor(0), vars)), number(eval(item.getFactor(2), vars)));
        };
    }

    @SuppressWarnings("unchecked")
    private static Object operate(Rule rule, Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal || a instanceof String && b instanceof String) {
            int c = ((Comparable<Object>) a).compareTo(b);
            Boolean compared = switch (rule) {
                case EQ -> c == 0;
                case NE -> c != 0;
                case LT -> c < 0;
                case LE -> c <= 0;
                case GT -> c > 0;
                case GE -> c >= 0;
                default -> null;
            };
            if (compared != null) {
                return compared;
            }
        }
        if (rule == Rule.EQ || rule == Rule.NE) {
            return Objects.equals(a, b) == (rule == Rule.EQ);
        }
        if (rule == Rule.ADD && (a instanceof String || b instanceof String)) {
            return String.valueOf(a) + b;
        }
        if (a instanceof BigDecimal x && b instanceof BigDecimal y) {
            return switch (rule) {
                case ADD -> x.add(y);
                case SUB -> x.subtract(y);
                case MUL -> x.multiply(y);
                case DIV -> x.divide(y, MathContext.DECIMAL64);
                default -> x.remainder(y);
            };
        }
        throw new IllegalArgumentException("Cannot apply " + rule + " to " + a + " and " + b);
    }

    private static Object number(Object value) {
        return value instanceof Number && !(value instanceof BigDecimal) ? new BigDecimal(value.toString()) : value;
    }

    private static boolean truth(Object value) {
        return value instanceof Boolean b ? b : value instanceof Number n ? n.doubleValue() != 0 : value != null && !"".equals(value);
    }

    /** Carries the value of a return out of the statements it ends. */
    private static class Return extends RuntimeException {
        private final transient Object value;

        Return(Object value) {
            super(null, null, false, false);
            this.value = value;
        }
    }
}
