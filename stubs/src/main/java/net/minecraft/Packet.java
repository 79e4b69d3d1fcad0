// Stand-in of MITE's Packet.
package net.minecraft;

public abstract class Packet {
}
