// Stand-in for Fabric API's ClientCommandManager, not Fabric: builds client command nodes and runs chat commands through the dispatcher.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_310;
import net.minecraft.class_7157;

public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandManager() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return activeDispatcher;
    }

    /** Builds a fresh dispatcher and lets every registration callback fill it (the host does this on joining). */
    public static void registerCommands() {
        activeDispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(activeDispatcher, new class_7157());
    }

    /** Runs a chat command (text after the slash) for the client; a syntax error is thrown to the caller. */
    public static int executeCommand(String command) throws CommandSyntaxException {
        class_310 client = class_310.method_1551();
        return activeDispatcher.execute(command, () -> client);
    }
}
