// Stand-in for FML's IModBusEvent: plain, written from this mod's calls.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
