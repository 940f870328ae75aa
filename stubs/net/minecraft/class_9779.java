// Stand-in for Minecraft's RenderTickCounter (class_9779), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public interface class_9779 {
    /** The partial tick of this frame. */
    float method_60637(boolean ignoreFreeze);

    /** A counter that returns the delta it was last given. */
    final class class_9781 implements class_9779 {
        private float delta;

        public class_9781(float delta) {
            this.delta = delta;
        }

        public void set(float delta) {
            this.delta = delta;
        }

        @Override
        public float method_60637(boolean ignoreFreeze) {
            return delta;
        }
    }
}
