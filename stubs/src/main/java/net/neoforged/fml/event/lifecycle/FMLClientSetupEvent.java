// Stand-in for FML's FMLClientSetupEvent: plain, written from this mod's calls.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
