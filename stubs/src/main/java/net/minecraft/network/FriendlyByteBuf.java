// Stand-in for Minecraft: only what this mod calls, kept plain. Reads back what was written, over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }
    public FriendlyByteBuf() { this(Unpooled.buffer()); }

    public ByteBuf unwrap() { return buf; }
    public int readableBytes() { return buf.readableBytes(); }
    public FriendlyByteBuf writeInt(int v) { buf.writeInt(v); return this; }
    public int readInt() { return buf.readInt(); }
    public FriendlyByteBuf writeLong(long v) { buf.writeLong(v); return this; }
    public long readLong() { return buf.readLong(); }
    public FriendlyByteBuf writeFloat(float v) { buf.writeFloat(v); return this; }
    public float readFloat() { return buf.readFloat(); }
    public FriendlyByteBuf writeDouble(double v) { buf.writeDouble(v); return this; }
    public double readDouble() { return buf.readDouble(); }
    public FriendlyByteBuf writeBoolean(boolean v) { buf.writeBoolean(v); return this; }
    public boolean readBoolean() { return buf.readBoolean(); }
    public FriendlyByteBuf writeByte(int v) { buf.writeByte(v); return this; }
    public byte readByte() { return buf.readByte(); }
    public FriendlyByteBuf writeShort(int v) { buf.writeShort(v); return this; }
    public short readShort() { return buf.readShort(); }

    /** VarInt: 7 bits a byte, high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) { buf.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        buf.writeByte(v);
        return this;
    }
    public int m_130242_() {
        int v = 0, shift = 0; byte b;
        do { b = buf.readByte(); v |= (b & 0x7F) << shift; shift += 7; if (shift > 35) throw new RuntimeException("VarInt too big"); } while ((b & 0x80) != 0);
        return v;
    }
    public FriendlyByteBuf m_130064_(BlockPos p) { buf.writeLong(p.m_121878_()); return this; }
    public BlockPos m_130135_() { return BlockPos.m_122022_(buf.readLong()); }
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }
    /**
     * Throws IllegalArgumentException here; the game throws netty's EncoderException and also caps
     * the UTF-8 byte count at three times the limit.
     */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }
    public String m_130277_() { return m_130136_(32767); }
    /**
     * Throws IllegalArgumentException here; the game throws netty's DecoderException for these
     * limits and also rejects a negative length.
     */
    public String m_130136_(int maxLength) {
        int len = m_130242_();
        if (len > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        String s = buf.readCharSequence(len, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
    public FriendlyByteBuf m_130077_(UUID id) { buf.writeLong(id.getMostSignificantBits()); buf.writeLong(id.getLeastSignificantBits()); return this; }
    public UUID m_130259_() { return new UUID(buf.readLong(), buf.readLong()); }
    public <E extends Enum<E>> FriendlyByteBuf m_130068_(E e) { return m_130130_(e.ordinal()); }
    public <E extends Enum<E>> E m_130066_(Class<E> type) { return type.getEnumConstants()[m_130242_()]; }
    /** A chat component, sent as its shown text. */
    public FriendlyByteBuf m_130083_(net.minecraft.network.chat.Component c) { return m_130070_(c.getString()); }
    public net.minecraft.network.chat.Component m_130238_() { return net.minecraft.network.chat.Component.m_237113_(m_130277_()); }
}
