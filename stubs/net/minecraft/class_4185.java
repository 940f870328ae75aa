// Stand-in for Minecraft's ButtonWidget (class_4185), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import dorneno.ddrx.client.mixin.accessor.ButtonAccessor;

/** A button that runs its press action ({@code field_22767}) when pressed. */
public class class_4185 extends class_4264 implements ButtonAccessor {
    protected final class_4241 field_22767;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.field_22767 = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    public void method_25306() {
        field_22767.onPress(this);
    }

    @Override
    public class_4241 dorneno$getOnPress() {
        return field_22767;
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Builds a button: message and press action first, then its place and size. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
