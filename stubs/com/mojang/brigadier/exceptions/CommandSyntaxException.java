// Stand-in for Brigadier's CommandSyntaxException, not Brigadier: bad command input, with where it went wrong.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final int cursor;

    public CommandSyntaxException(String message, StringReader reader) {
        super(message + " at position " + reader.getCursor() + ": " + reader);
        this.cursor = reader.getCursor();
    }

    public int getCursor() {
        return cursor;
    }
}
