// Stand-in for Brigadier's CommandDispatcher, not Brigadier: registered literal trees, parsed and run against input.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Parses {@code input} (without the leading slash) down the tree and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<? extends ArgumentBuilder<S, ?>> candidates = roots;
        ArgumentBuilder<S, ?> node = null;
        CommandSyntaxException lastError = null;
        while (true) {
            ArgumentBuilder<S, ?> matched = null;
            // The first sibling that parses wins and is never revisited if a deeper node then
            // fails, whereas Brigadier's parser tries every child and keeps the best parse.
            for (ArgumentBuilder<S, ?> candidate : candidates) {
                int start = reader.getCursor();
                try {
                    if (candidate.parseNode(reader, arguments)
                            && (!reader.canRead() || reader.peek() == ' ')) {
                        matched = candidate;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    lastError = e;
                }
                reader.setCursor(start);
            }
            if (matched == null) {
                if (lastError != null) {
                    throw lastError;
                }
                throw new CommandSyntaxException(node == null ? "Unknown command" : "Incorrect argument for command", reader);
            }
            node = matched;
            if (!reader.canRead()) {
                break;
            }
            reader.skip();
            candidates = node.getChildren();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", reader);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
