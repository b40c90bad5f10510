// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;
import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) { this.type = type; this.spec = spec; this.modId = modId; }

    public Type getType() { return type; }
    public ForgeConfigSpec getSpec() { return spec; }
    public String getFileName() { return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"; }

    /** Host: loads getFileName() from dir into the spec's values, then writes the complete file back. */
    public void standInLoad(Path dir) throws IOException { spec.standInLoad(dir.resolve(getFileName())); }
}
