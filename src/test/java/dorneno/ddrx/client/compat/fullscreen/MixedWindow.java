/*
 * Builds a window class at run time from WindowBorderlessMixin's bytecode and swaps it into the
 * client's private window field. The mixin and its $1 class are read from the classpath and
 * renamed into class_1041's package; the $1 class is defined first as an ordinary class. The main
 * class then has its annotated fields and abstract methods removed, its constructor call
 * retargeted and three hooked methods added, before it is defined as a hidden class. Each call to
 * install destroys the client's current GLFW window, so it is meant to run once per client.
 */
package dorneno.ddrx.client.compat.fullscreen;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

import dorneno.ddrx.client.mixin.WindowBorderlessMixin;

/**
 * Test helper: the stand-in window as WindowBorderlessMixin makes it. The mixin's own bytecode is put on a
 * subclass of the stand-in window (a nestmate, so its shadows reach the window's private fields), its
 * invokers call the window's methods and its HEAD injections run before the window's toggle (method_4500)
 * and window-region update (method_4479); the client then uses that window.
 */
final class MixedWindow {
    /**
     * Internal slash-separated names. MIXED is placed in class_1041's package because defineClass
     * and defineHiddenClass on this lookup define classes in the lookup class's package.
     */
    private static final String MIXIN = Type.getInternalName(WindowBorderlessMixin.class);
    private static final String WINDOW = Type.getInternalName(class_1041.class);
    private static final String MIXED = "net/minecraft/MixedWindow";
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";

    private MixedWindow() {
    }

    static class_1041 install(class_310 mc) throws Exception {
        // A private lookup in class_1041 gives the access both define calls below need.
        MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(class_1041.class, MethodHandles.lookup());
        // Renames the mixin and its $1 class together, so references between the two still match
        // after the move.
        SimpleRemapper names = new SimpleRemapper(Map.of(MIXIN, MIXED, MIXIN + "$1", MIXED + "$1"));
        // Flags 0: the $1 bytes pass through the remapper with only names changed and nothing
        // recomputed.
        ClassWriter switchMap = new ClassWriter(0);
        read(MIXIN + "$1").accept(new ClassRemapper(switchMap, names), 0);
        // Defined before the main class is built, so the hidden class can resolve it by name.
        lookup.defineClass(switchMap.toByteArray());
        ClassNode node = new ClassNode();
        read(MIXIN).accept(new ClassRemapper(node, names), 0);
        // Extending class_1041 and dropping ACC_ABSTRACT lets the class be instantiated as a
        // window.
        node.superName = WINDOW;
        node.access &= ~Opcodes.ACC_ABSTRACT;
        // With the annotated fields gone, field references resolve to class_1041's own fields.
        // With the abstract methods gone, the concrete versions that hooked adds take their place.
        node.fields.removeIf(f -> f.invisibleAnnotations != null || f.visibleAnnotations != null);
        node.methods.removeIf(m -> (m.access & Opcodes.ACC_ABSTRACT) != 0);
        for (MethodNode m : node.methods) {
            for (AbstractInsnNode insn : m.instructions) {
                // The mixin's constructor called Object's <init>; with the new superclass it must
                // call class_1041's <init> with the same descriptor, or the class fails
                // verification.
                if (insn instanceof MethodInsnNode call && call.owner.equals("java/lang/Object") && call.name.equals("<init>")) {
                    call.owner = WINDOW;
                }
            }
        }
        // dorneno$invokeSetMode runs dorneno$applyBorderlessFullscreen before method_4479.
        // dorneno$refreshFramebufferSize calls method_4483 with no handler. method_4500 overrides
        // the window's own method and runs dorneno$cycleFullscreenMode first.
        node.methods.add(hooked("dorneno$invokeSetMode", "method_4479", "dorneno$applyBorderlessFullscreen", false));
        node.methods.add(hooked("dorneno$refreshFramebufferSize", "method_4483", null, false));
        node.methods.add(hooked("method_4500", "method_4500", "dorneno$cycleFullscreenMode", true));
        // Only COMPUTE_MAXS: frames are not recomputed, so hooked writes its one frame by hand.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        // The NESTMATE option joins class_1041's nest, which lets the code reach its private
        // fields; true initialises the class at once.
        Class<?> mixed = lookup.defineHiddenClass(writer.toByteArray(), true, MethodHandles.Lookup.ClassOption.NESTMATE)
                .lookupClass();
        class_1041 window = (class_1041) mixed.getDeclaredConstructor().newInstance();
        Field field = class_310.class.getDeclaredField("window");
        field.setAccessible(true);
        // The old window's GLFW handle is destroyed before the field is overwritten, then
        // method_1472 and method_1607 are given the new window's handle.
        GLFW.glfwDestroyWindow(((class_1041) field.get(mc)).method_4490());
        field.set(mc, window);
        mc.field_1774.method_1472(window.method_4490());
        mc.field_1729.method_1607(window.method_4490());
        return window;
    }

    /** {@code name()}: the injection handler at the target's HEAD, then the window's own target unless cancelled. */
    private static MethodNode hooked(String name, String target, String handler, boolean override) {
        // With override the method is public and reaches the window's target through
        // INVOKESPECIAL, so method_4500 runs class_1041's body instead of calling itself again.
        // The other hooks are protected and dispatch virtually.
        MethodNode m = new MethodNode(override ? Opcodes.ACC_PUBLIC : Opcodes.ACC_PROTECTED, name, "()V", null, null);
        Label cancelled = new Label();
        if (handler != null) {
            // Builds new CallbackInfo(target, true), marked cancellable, keeps it in local 1 and
            // passes it to the handler on this.
            m.visitTypeInsn(Opcodes.NEW, CI);
            m.visitInsn(Opcodes.DUP);
            m.visitLdcInsn(target);
            m.visitInsn(Opcodes.ICONST_1);
            m.visitMethodInsn(Opcodes.INVOKESPECIAL, CI, "<init>", "(Ljava/lang/String;Z)V", false);
            m.visitVarInsn(Opcodes.ASTORE, 1);
            m.visitVarInsn(Opcodes.ALOAD, 0);
            m.visitVarInsn(Opcodes.ALOAD, 1);
            m.visitMethodInsn(Opcodes.INVOKEVIRTUAL, MIXED, handler, "(L" + CI + ";)V", false);
            m.visitVarInsn(Opcodes.ALOAD, 1);
            m.visitMethodInsn(Opcodes.INVOKEVIRTUAL, CI, "isCancelled", "()Z", false);
            // If the handler cancelled, jump past the call to the window's method.
            m.visitJumpInsn(Opcodes.IFNE, cancelled);
        }
        m.visitVarInsn(Opcodes.ALOAD, 0);
        m.visitMethodInsn(override ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL, WINDOW, target, "()V", false);
        m.visitLabel(cancelled);
        if (handler != null) {
            // The jump target needs a stack map frame listing this and the CallbackInfo as locals.
            // Without a handler there is no jump, so no frame is written.
            m.visitFrame(Opcodes.F_FULL, 2, new Object[] {MIXED, CI}, 0, new Object[0]);
        }
        m.visitInsn(Opcodes.RETURN);
        return m;
    }

    private static ClassReader read(String name) throws Exception {
        // Loads the class bytes from the test classpath; ClassReader copies them before the stream
        // is closed.
        try (var in = MixedWindow.class.getClassLoader().getResourceAsStream(name + ".class")) {
            return new ClassReader(in);
        }
    }
}
