package com.vellelia.yes.parser;

/**
 * Stand-in for the host platform: a parsed formula, its root item.
 */
public class SyntaxTree {
    private final Item root;

    public SyntaxTree(Item root) {
        this.root = root;
    }

    public Item getRoot() {
        return root;
    }
}
