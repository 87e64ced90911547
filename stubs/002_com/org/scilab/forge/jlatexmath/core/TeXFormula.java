/*
 * Stand-in for the Android port of jlatexmath (not served by any registry): own code. It reads the
 * LaTeX that the app's formulas use (letters, digits, operators, Greek letters and symbols,
 * frac, sqrt, ^ and _, groups, left right, text, overline, underline, vec, spaces) and lays
 * it out on one line; TeXIcon paints it on an android Canvas. A formula that can't be read throws
 * ParseException; getPartialTeXFormula shows what it can't read as plain text instead.
 */
package org.scilab.forge.jlatexmath.core;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeXFormula {

    private static final Map<String, String> SYMBOLS = new HashMap<>();
    private static final Map<String, String> FUNCTIONS = new HashMap<>();
    private static final Map<String, Float> SPACES = new HashMap<>();
    private static final String BINARY = "+-=<>×÷±∓⋅≤≥≠≈≡∼∈∉⊂⊆⊃⊇∪∩→←⇒⇔⊥∥∽≌";

    static {
        String[] symbols = {
                "alpha", "α", "beta", "β", "gamma", "γ", "delta", "δ", "epsilon", "ε", "varepsilon", "ε",
                "zeta", "ζ", "eta", "η", "theta", "θ", "iota", "ι", "kappa", "κ", "lambda", "λ", "mu", "μ",
                "nu", "ν", "xi", "ξ", "pi", "π", "rho", "ρ", "sigma", "σ", "tau", "τ", "upsilon", "υ",
                "phi", "φ", "varphi", "φ", "chi", "χ", "psi", "ψ", "omega", "ω", "Gamma", "Γ", "Delta", "Δ",
                "Theta", "Θ", "Lambda", "Λ", "Xi", "Ξ", "Pi", "Π", "Sigma", "Σ", "Phi", "Φ", "Psi", "Ψ",
                "Omega", "Ω", "times", "×", "div", "÷", "pm", "±", "mp", "∓", "cdot", "⋅", "leq", "≤",
                "le", "≤", "geq", "≥", "ge", "≥", "neq", "≠", "ne", "≠", "approx", "≈", "equiv", "≡",
                "sim", "∼", "backsim", "∽", "cong", "≌", "infty", "∞", "angle", "∠", "triangle", "△",
                "perp", "⊥", "parallel", "∥", "circ", "∘", "degree", "°", "because", "∵", "therefore", "∴",
                "in", "∈", "notin", "∉", "subset", "⊂", "subseteq", "⊆", "supset", "⊃", "supseteq", "⊇",
                "cup", "∪", "cap", "∩", "emptyset", "∅", "varnothing", "∅", "rightarrow", "→", "to", "→",
                "leftarrow", "←", "Rightarrow", "⇒", "Leftrightarrow", "⇔", "cdots", "⋯", "ldots", "…",
                "dots", "…", "prime", "′", "odot", "⊙", "sum", "∑", "prod", "∏", "int", "∫", "partial", "∂",
                "forall", "∀", "exists", "∃", "neg", "¬", "star", "☆", "square", "□", "{", "{", "}", "}",
                "%", "%", "_", "_", "#", "#", "$", "$", "&", "&", "|", "‖", "backslash", "\\",
                "lbrace", "{", "rbrace", "}", "langle", "⟨", "rangle", "⟩", "vert", "|", "mid", "|"};
        for (int i = 0; i < symbols.length; i += 2) {
            SYMBOLS.put(symbols[i], symbols[i + 1]);
        }
        for (String f : new String[]{"sin", "cos", "tan", "cot", "sec", "csc", "log", "ln", "lg", "lim", "max", "min", "exp"}) {
            FUNCTIONS.put(f, f);
        }
        SPACES.put("quad", 1f);
        SPACES.put("qquad", 2f);
        SPACES.put(",", 0.17f);
        SPACES.put(":", 0.22f);
        SPACES.put(";", 0.28f);
        SPACES.put(" ", 0.25f);
        SPACES.put("!", -0.17f);
    }

    private final Node root;
    private final boolean partial;
    private String source;
    private int pos;
    private int color = 0xff000000;
    private int background;

    public TeXFormula(String formula) {
        this(formula, false);
    }

    private TeXFormula(String formula, boolean partial) {
        this.source = formula == null ? "" : formula;
        this.partial = partial;
        root = parseRow(false);
        if (pos < source.length()) {
            fail("unexpected '" + source.charAt(pos) + "'");
        }
    }

    public static TeXFormula getPartialTeXFormula(String formula) {
        return new TeXFormula(formula, true);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public class TeXIconBuilder {
        private int style = TeXConstants.STYLE_DISPLAY;
        private float size = 20f;

        public TeXIconBuilder setStyle(int style) {
            this.style = style;
            return this;
        }

        public TeXIconBuilder setSize(float size) {
            this.size = size;
            return this;
        }

        /** The formula is laid out on one line; a maximum width is not applied. */
        public TeXIconBuilder setWidth(int unit, float width, int align) {
            return this;
        }

        public TeXIconBuilder setIsMaxWidth(boolean isMaxWidth) {
            return this;
        }

        public TeXIconBuilder setInterLineSpacing(int unit, float spacing) {
            return this;
        }

        public TeXIcon build() {
            float px = size * AjLatexMath.getDensity();
            return new TeXIcon(root.layout(px, style == TeXConstants.STYLE_DISPLAY), color, background);
        }
    }

    // ---- parsing ----

    interface Node {
        Box layout(float size, boolean display);
    }

    private void fail(String message) {
        if (!partial) {
            throw new ParseException(message + " in \"" + source + "\"");
        }
    }

    private boolean more() {
        return pos < source.length();
    }

    private char peek() {
        return source.charAt(pos);
    }

    private void skipSpaces() {
        while (more() && Character.isWhitespace(peek())) pos++;
    }

    /** Atoms up to the end, or up to a closing brace or \right when inGroup. */
    private Node parseRow(boolean inGroup) {
        final List<Node> nodes = new ArrayList<>();
        while (true) {
            skipSpaces();
            if (!more()) {
                if (inGroup) fail("missing '}'");
                break;
            }
            char c = peek();
            if (c == '}') {
                if (inGroup) break;
                pos++;
                fail("unbalanced '}'");
                continue;
            }
            if (source.startsWith("\\right", pos) && inGroup) break;
            if (c == '^' || c == '_') {
                pos++;
                Node script = parseArgument();
                Node last = nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
                Script s = last instanceof Script && (c == '^' ? ((Script) last).sup : ((Script) last).sub) == null
                        ? (Script) last : new Script(last == null ? text("", false) : nodes.remove(nodes.size() - 1));
                if (c == '^') s.sup = script;
                else s.sub = script;
                if (s != last) nodes.add(s);
                continue;
            }
            nodes.add(parseAtom());
        }
        return row(nodes);
    }

    private Node parseArgument() {
        skipSpaces();
        if (!more()) {
            fail("missing argument");
            return text("", false);
        }
        if (peek() == '{') {
            pos++;
            Node group = parseRow(true);
            if (more() && peek() == '}') pos++;
            return group;
        }
        return parseAtom();
    }

    private String parseRawGroup() {
        skipSpaces();
        if (!more() || peek() != '{') {
            fail("missing '{'");
            return "";
        }
        int depth = 0, start = ++pos;
        while (more()) {
            char c = source.charAt(pos++);
            if (c == '{') depth++;
            else if (c == '}' && depth-- == 0) return source.substring(start, pos - 1);
        }
        fail("missing '}'");
        return source.substring(start);
    }

    private Node parseAtom() {
        char c = source.charAt(pos++);
        if (c == '{') {
            Node group = parseRow(true);
            if (more() && peek() == '}') pos++;
            return group;
        }
        if (c != '\\') {
            return text(String.valueOf(c), Character.isLetter(c) && c < 128);
        }
        if (!more()) {
            fail("lone '\\'");
            return text("\\", false);
        }
        String name;
        if (Character.isLetter(peek())) {
            int start = pos;
            while (more() && Character.isLetter(peek())) pos++;
            name = source.substring(start, pos);
        } else {
            name = String.valueOf(source.charAt(pos++));
        }
        return command(name);
    }

    private Node command(String name) {
        switch (name) {
            case "frac":
            case "dfrac":
            case "tfrac":
                return fraction(parseArgument(), parseArgument());
            case "sqrt": {
                Node index = null;
                skipSpaces();
                if (more() && peek() == '[') {
                    int end = source.indexOf(']', pos);
                    if (end < 0) {
                        fail("missing ']'");
                        end = source.length();
                    }
                    index = new TeXFormula(source.substring(pos + 1, end), partial).root;
                    pos = Math.min(end + 1, source.length());
                }
                return root(parseArgument(), index);
            }
            case "text":
            case "mathrm":
            case "textrm":
            case "mbox":
            case "rm":
                return text(parseRawGroup(), false);
            case "mathbf":
            case "textbf":
            case "boldsymbol":
            case "bf":
                return parseArgument();   // drawn in the normal weight
            case "overline":
            case "bar":
                return line(parseArgument(), Box.Line.OVER);
            case "underline":
                return line(parseArgument(), Box.Line.UNDER);
            case "vec":
            case "overrightarrow":
                return line(parseArgument(), Box.Line.ARROW);
            case "left":
                return leftRight();
            case "displaystyle":
            case "limits":
            case "nolimits":
                return row(new ArrayList<Node>());
        }
        if (SPACES.containsKey(name)) {
            final float em = SPACES.get(name);
            return (size, display) -> new Box.Space(em * size);
        }
        if (FUNCTIONS.containsKey(name)) {
            return text(name, false);
        }
        if (SYMBOLS.containsKey(name)) {
            return text(SYMBOLS.get(name), false);
        }
        fail("unknown command \\" + name);
        return text("\\" + name, false);
    }

    private String delimiter() {
        skipSpaces();
        if (!more()) return "";
        char c = source.charAt(pos++);
        if (c == '.') return "";
        if (c != '\\') return String.valueOf(c);
        String name = String.valueOf(source.charAt(pos++));
        if (Character.isLetter(name.charAt(0))) {
            int start = pos - 1;
            while (more() && Character.isLetter(peek())) pos++;
            name = source.substring(start, pos);
        }
        String symbol = SYMBOLS.get(name);
        if (symbol == null) fail("unknown delimiter \\" + name);
        return symbol == null ? "" : symbol;
    }

    private Node leftRight() {
        final String open = delimiter();
        final Node body = parseRow(true);
        String close = "";
        if (source.startsWith("\\right", pos)) {
            pos += "\\right".length();
            close = delimiter();
        } else {
            fail("missing \\right");
        }
        final String right = close;
        return (size, display) -> {
            Box inner = body.layout(size, display);
            List<Box> boxes = new ArrayList<>();
            boxes.add(new Box.Delimiter(open, inner.height, inner.depth, size));
            boxes.add(inner);
            boxes.add(new Box.Delimiter(right, inner.height, inner.depth, size));
            return new Box.Row(boxes);
        };
    }

    // ---- layout of each kind of node ----

    private static Node text(final String text, final boolean italic) {
        return (size, display) -> {
            Typeface face = Typeface.create(Typeface.SERIF, italic ? Typeface.ITALIC : Typeface.NORMAL);
            Box box = new Box.Text(text, size, face);
            if (text.length() == 1 && BINARY.contains(text)) {
                List<Box> spaced = new ArrayList<>();
                spaced.add(new Box.Space(size * 0.22f));
                spaced.add(box);
                spaced.add(new Box.Space(size * 0.22f));
                return new Box.Row(spaced);
            }
            return box;
        };
    }

    private static Node row(final List<Node> nodes) {
        return (size, display) -> {
            List<Box> boxes = new ArrayList<>();
            for (Node n : nodes) boxes.add(n.layout(size, display));
            return new Box.Row(boxes);
        };
    }

    private static float smaller(float size, float factor) {
        return Math.max(size * factor, 6f);
    }

    /** A base with a superscript, a subscript or both, stacked after it. */
    private static final class Script implements Node {
        final Node base;
        Node sup, sub;

        Script(Node base) {
            this.base = base;
        }

        @Override
        public Box layout(float size, boolean display) {
            Box b = base.layout(size, display);
            float s = smaller(size, 0.7f);
            Box up = sup == null ? null : new Box.Shift(sup.layout(s, false), Math.max(size * 0.4f, b.height - s * 0.4f));
            Box down = sub == null ? null : new Box.Shift(sub.layout(s, false), -size * 0.25f);
            List<Box> boxes = new ArrayList<>();
            boxes.add(b);
            boxes.add(up == null ? down : down == null ? up : new Box.Stack(up, down));
            return new Box.Row(boxes);
        }
    }

    private static Node fraction(final Node num, final Node den) {
        return (size, display) -> {
            float s = display ? size : smaller(size, 0.8f);
            return new Box.Fraction(num.layout(s, false), den.layout(s, false), size);
        };
    }

    private static Node root(final Node body, final Node index) {
        return (size, display) -> new Box.Root(body.layout(size, display),
                index == null ? null : index.layout(smaller(size, 0.6f), false), size);
    }

    private static Node line(final Node body, final int kind) {
        return (size, display) -> new Box.Line(body.layout(size, display), kind, size);
    }
}
