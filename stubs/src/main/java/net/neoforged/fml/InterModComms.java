// Stand-in for FML's InterModComms: plain, written from this mod's calls.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

public final class InterModComms {
    private static final List<IMCMessage> MESSAGES = new ArrayList<>();

    private InterModComms() {
    }

    /**
     * Holds no sender mod id, unlike FML's IMCMessage, which also records the sending mod.
     */
    public record IMCMessage(String modId, String method, Supplier<?> messageSupplier) {
    }

    public static boolean sendTo(String modId, String method, Supplier<?> thing) {
        if (!ModList.get().isLoaded(modId)) return false;
        synchronized (MESSAGES) {
            MESSAGES.add(new IMCMessage(modId, method, thing));
        }
        return true;
    }

    public static Stream<IMCMessage> getMessages(String modId, Predicate<String> methodMatcher) {
        List<IMCMessage> out = new ArrayList<>();
        synchronized (MESSAGES) {
            MESSAGES.removeIf(m -> {
                boolean take = m.modId().equals(modId) && methodMatcher.test(m.method());
                if (take) out.add(m);
                return take;
            });
        }
        return out.stream();
    }
}
