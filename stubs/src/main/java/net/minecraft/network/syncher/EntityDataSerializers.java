// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.network.syncher;

/**
 * These serializers have empty bodies: unlike the game's, they cannot write, read or copy a value.
 */
public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<java.util.Optional<java.util.UUID>> f_135041_ = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Long> f_244073_ = new EntityDataSerializer<>() { };
}
