// Stand-in for Minecraft's ChunkBuilder (class_846), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public class class_846 {
    /** A built chunk section, known by its packed section position. */
    public static class class_851 {
        private final long sectionPos;

        public class_851(long sectionPos) {
            this.sectionPos = sectionPos;
        }

        public long method_62975() {
            return sectionPos;
        }
    }
}
