// Stand-in for Fabric API's ClientCommandRegistrationCallback, not Fabric: fired when the host builds the client command tree on joining.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_7157;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = Event.create(listeners -> (dispatcher, access) -> {
        for (ClientCommandRegistrationCallback listener : listeners) {
            listener.register(dispatcher, access);
        }
    });

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, class_7157 registryAccess);
}
