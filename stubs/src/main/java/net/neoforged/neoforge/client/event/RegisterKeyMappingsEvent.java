// Stand-in for NeoForge's RegisterKeyMappingsEvent: plain, written from this mod's calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) { this.options = options; }

    /**
     * Skips a key already listed; NeoForge appends every key without checking.
     */
    public void register(KeyMapping key) { if (!options.keyMappings.contains(key)) options.keyMappings.add(key); }
}
