// Stand-in for FML's FMLCommonSetupEvent: plain, written from this mod's calls.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
