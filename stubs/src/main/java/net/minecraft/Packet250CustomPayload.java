// Stand-in of MITE's Packet250CustomPayload: a channel name and its bytes.
package net.minecraft;

public class Packet250CustomPayload extends Packet {
    public String channel;
    public int length;
    public byte[] data;

    public Packet250CustomPayload(String channel, byte[] data) {
        this.channel = channel;
        this.data = data;
        this.length = data == null ? 0 : data.length;
    }
}
