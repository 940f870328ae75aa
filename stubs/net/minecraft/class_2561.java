// Stand-in for Minecraft's Text (class_2561), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.Optional;

public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String string) {
        return class_5250.literal(string);
    }

    static class_5250 method_43471(String key) {
        return class_5250.translatable(key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args);
    }

    static class_5250 method_43473() {
        return class_5250.literal("");
    }

    class_5250 method_27661();

    default class_5481 method_30937() {
        return visitor -> {
            int[] index = {0};
            return method_27658((style, part) -> {
                // Code points go through unchanged, so § formatting codes are not turned into
                // styles as they are in the game's ordered text.
                for (int i = 0; i < part.length(); ) {
                    int cp = part.codePointAt(i);
                    if (!visitor.accept(index[0]++, style, cp)) {
                        return Optional.of(Boolean.FALSE);
                    }
                    i += Character.charCount(cp);
                }
                return Optional.empty();
            }, class_2583.field_24360).isEmpty();
        };
    }
}
