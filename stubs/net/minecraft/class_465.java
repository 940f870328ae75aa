// Stand-in for Minecraft's HandledScreen (class_465), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import dorneno.ddrx.client.mixin.accessor.AbstractContainerScreenAccessor;

/** A container screen: its handler's slots in a background of 176×166 centred on the screen. */
public abstract class class_465<T extends class_1703> extends class_437 implements AbstractContainerScreenAccessor {
    protected final T handler;
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_2776;
    protected int field_2800;

    protected class_465(T handler, class_2561 title) {
        super(title);
        this.handler = handler;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    public T method_17577() {
        return handler;
    }

    /**
     * Draws only the title and non-empty slot stacks; Minecraft's HandledScreen also draws the
     * background, slot highlight and held stack, which this stub does not.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        super.method_25394(context, mouseX, mouseY, deltaTicks);
        context.method_51439(field_22793, method_25440(), field_2776 + 8, field_2800 + 6, 0xFF404040, false);
        for (class_1735 slot : handler.field_7761) {
            class_1799 stack = slot.method_7677();
            if (!stack.method_7960()) {
                int x = field_2776 + slot.field_7873;
                int y = field_2800 + slot.field_7872;
                context.method_51427(stack, x, y);
                context.method_51431(field_22793, stack, x, y);
            }
        }
    }

    @Override
    public int dorneno$getLeftPos() {
        return field_2776;
    }

    @Override
    public int dorneno$getTopPos() {
        return field_2800;
    }

    @Override
    public int dorneno$getImageWidth() {
        return field_2792;
    }

    @Override
    public int dorneno$getImageHeight() {
        return field_2779;
    }
}
