// Stand-in for Forge's FMLPreInitializationEvent (host program, not available here).
package net.minecraftforge.fml.common.event;

public class FMLPreInitializationEvent {
}
