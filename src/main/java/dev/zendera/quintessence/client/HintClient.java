package dev.zendera.quintessence.client;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.zendera.quintessence.client.gui.WelcomeScreen;
import dev.zendera.quintessence.client.gui.codex.CodexScreen;
import dev.zendera.quintessence.client.gui.codex.GuideTab;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.hints.Hint;
import dev.zendera.quintessence.network.HintPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/** Client side of the contextual hint system: a toast plus a chat line that opens the guide,
 * or, for the welcome hint, a one-screen welcome. Hints are muted entirely by the client config.
 * The <code>qguide</code> command is registered client-side and only opens the guide locally. */
@EventBusSubscriber(modid = "quintessence", value = Dist.CLIENT)
public final class HintClient {
    private HintClient() {}

    /**
     * Drops the hint when its id is unknown, when no player exists yet, or when hints are turned
     * off in the client config. The config is checked on every call, so toggling it takes effect
     * at once.
     */
    public static void receive(HintPayload p) {
        Hint hint = Hint.byId(p.id());
        Minecraft mc = Minecraft.getInstance();
        if (hint == null || mc.player == null || !QClientConfig.get(QClientConfig.HINTS)) return;
        // The welcome hint opens a screen instead of a toast, but not while another screen is open.
        if (hint == Hint.WELCOME) {
            // If another screen is open, the welcome hint is dropped, not queued.
            if (mc.screen == null) mc.setScreen(new WelcomeScreen());
            return;
        }
        SystemToast.add(mc.getToasts(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.translatable("quintessence.tip.title"), Component.translatable(hint.textKey()));
        // The chat line's click runs "/qguide <topic>", which is handled by the client command
        // below. The topic must be a single word, because the argument uses
        // StringArgumentType.word().
        mc.player.sendSystemMessage(Component.translatable("quintessence.tip.open_guide").withStyle(s -> s
                .withColor(ChatFormatting.GOLD).withUnderlined(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/qguide " + hint.topic()))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.translatable("guide.quintessence." + hint.topic() + ".title")))));
    }

    @SubscribeEvent
    public static void onCommands(RegisterClientCommandsEvent event) {
        // Only the form that takes a topic is registered, so a bare "/qguide" does not parse.
        event.getDispatcher().register(Commands.literal("qguide")
                .then(Commands.argument("topic", StringArgumentType.word())
                        .executes(c -> {
                            Minecraft mc = Minecraft.getInstance();
                            String topic = StringArgumentType.getString(c, "topic");
                            // Open the Codex on the guide tab at the topic, with no anchor.
                            mc.tell(() -> { GuideTab.show(topic, ""); CodexScreen.open(null, "guide"); });
                            // Brigadier treats a return of 1 as one successful execution.
                            return 1;
                        })));
    }
}
