// Stand-in for Forge's mod file reading: the mod id and mixin configs of the mod on the class path.
// It names no game class, so it can run before the mixin configs are applied.
package net.minecraftforge.standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ModsToml {
    private ModsToml() { }

    private static Path root;

    /** The folder or jar that holds the mod's META-INF/mods.toml, found once (a jar is opened as one file system). */
    public static synchronized Path root() throws IOException, URISyntaxException {
        if (root == null) root = locateRoot();
        return root;
    }

    private static Path locateRoot() throws IOException, URISyntaxException {
        URL url = ModsToml.class.getClassLoader().getResource("META-INF/mods.toml");
        if (url == null) throw new IllegalStateException("No META-INF/mods.toml on the class path");
        if (url.getProtocol().equals("jar")) {
            String jar = url.getPath().substring("file:".length(), url.getPath().indexOf("!/"));
            return FileSystems.newFileSystem(Path.of(jar)).getPath("/");
        }
        return Path.of(url.toURI()).getParent().getParent();
    }

    public static String modId() throws IOException, URISyntaxException {
        Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(root().resolve("META-INF/mods.toml")));
        if (!m.find()) throw new IllegalStateException("mods.toml names no modId");
        return m.group(1);
    }

    /** The mixin configs that mods.toml ([[mixins]] config) and the jar manifest (MixinConfigs) name. */
    public static List<String> mixinConfigs() throws IOException, URISyntaxException {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(root().resolve("META-INF/mods.toml")));
        while (m.find()) out.add(m.group(1));
        Path manifest = root().resolve("META-INF/MANIFEST.MF");
        if (Files.exists(manifest)) try (InputStream in = Files.newInputStream(manifest)) {
            String named = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
            if (named != null) for (String c : named.split(",")) if (!out.contains(c.trim())) out.add(c.trim());
        }
        return out;
    }
}
