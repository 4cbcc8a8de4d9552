// Stand-in for FML's InterModEnqueueEvent: plain, written from this mod's calls.
package net.neoforged.fml.event.lifecycle;

public class InterModEnqueueEvent extends ParallelDispatchEvent {
}
