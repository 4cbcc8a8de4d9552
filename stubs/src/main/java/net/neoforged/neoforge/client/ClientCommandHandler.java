// Stand-in for NeoForge's ClientCommandHandler: plain, written from this mod's calls.
package net.neoforged.neoforge.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client-side commands: a Brigadier tree filled by RegisterClientCommandsEvent. */
public final class ClientCommandHandler {
    private static CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    private ClientCommandHandler() {}

    /** Builds the tree anew and posts RegisterClientCommandsEvent on NeoForge.EVENT_BUS. */
    public static void init() {
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher, null));
    }

    /**
     * Runs a command line (without the slash) if the client tree knows its first word, with no source.
     * Returns false when the command is not a client command, so it would go to the server.
     */
    public static boolean runCommand(String command) {
        String root = command.split(" ", 2)[0];
        if (dispatcher.getRoot().getChild(root) == null) return false;
        try {
            dispatcher.execute(command, null);
        } catch (CommandSyntaxException e) {
            net.minecraft.client.Minecraft.getInstance().gui.getChat().addMessage(net.minecraft.network.chat.Component.literal(e.getMessage()));
        }
        return true;
    }
}
