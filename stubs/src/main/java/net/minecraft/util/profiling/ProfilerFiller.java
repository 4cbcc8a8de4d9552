// Stand-in for Minecraft's ProfilerFiller: plain, written from this mod's calls.
package net.minecraft.util.profiling;

import java.util.function.Supplier;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };

    default void push(String name) {
    }

    default void push(Supplier<String> name) {
    }

    default void pop() {
    }

}
