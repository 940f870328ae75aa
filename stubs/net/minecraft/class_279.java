// Stand-in for Minecraft's PostEffectProcessor (class_279), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.List;
import java.util.Objects;
import java.util.Set;

/** A loaded post chain: its passes and the external targets it was loaded for. Rendering records nothing. */
public class class_279 {
    private final class_2960 id;
    private final List<class_283> field_1497;
    private final Set<class_2960> externalTargets;

    public class_279(class_2960 id, List<class_283> passes, Set<class_2960> externalTargets) {
        this.id = id;
        this.field_1497 = passes;
        this.externalTargets = Set.copyOf(externalTargets);
    }

    public void method_1258(class_276 target, class_9922 allocator) {
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(allocator, "allocator");
        if (target.method_71639() == null) {
            throw new IllegalStateException("Post chain " + id + " rendered into a deleted framebuffer");
        }
    }

    public List<class_283> getPasses() {
        return field_1497;
    }

    public Set<class_2960> getExternalTargets() {
        return externalTargets;
    }
}
