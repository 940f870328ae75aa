// Stand-in for Brigadier's LiteralArgumentBuilder, not Brigadier: a literal word node.
package com.mojang.brigadier.builder;

import java.util.Map;

import com.mojang.brigadier.StringReader;

public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean parseNode(StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        // Matches one unquoted word only, unlike Brigadier's literal node, which compares the
        // literal's raw characters.
        if (reader.readUnquotedString().equals(literal)) {
            return true;
        }
        reader.setCursor(start);
        return false;
    }
}
