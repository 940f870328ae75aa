// Stand-in for Brigadier's StringReader, not Brigadier: a cursor over the command text.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String readUnquotedString() {
        int start = cursor;
        // This reads up to a space, whereas Brigadier stops at any character other than digits,
        // letters, _, -, . and +.
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public String readString() throws CommandSyntaxException {
        // Only a double quote opens a quoted string here; Brigadier also accepts a single quote.
        if (!canRead() || peek() != '"') {
            return readUnquotedString();
        }
        skip();
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '\\' && canRead()) {
                out.append(string.charAt(cursor++));
            } else if (c == '"') {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw new CommandSyntaxException("Unclosed quoted string", this);
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String token = readUnquotedString();
        try {
            return Double.parseDouble(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid double '" + token + "'", this);
        }
    }

    @Override
    public String toString() {
        return string;
    }
}
