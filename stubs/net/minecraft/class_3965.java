// Stand-in for Minecraft's BlockHitResult (class_3965), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 blockPos;

    public class_3965(class_243 pos, class_2338 blockPos) {
        super(pos);
        this.blockPos = blockPos;
    }

    @Override
    public class_239.class_240 method_17783() {
        // Never a miss, unlike Minecraft's missed results.
        return class_239.class_240.field_1332;
    }

    public class_2338 method_17777() {
        return blockPos;
    }
}
