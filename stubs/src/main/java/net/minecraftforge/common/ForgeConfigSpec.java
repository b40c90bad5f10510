// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A tree of typed values; each holds its default until set or loaded. */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = sectionComments;
    }


    /** Host: reads the TOML file (a missing, mistyped or out-of-range entry gets its default) and writes it back complete. */
    public void standInLoad(Path file) throws IOException {
        CommentedConfig read = TomlFormat.newConfig();
        if (Files.exists(file)) try (Reader r = Files.newBufferedReader(file)) { read = new TomlParser().parse(r); }
        CommentedConfig out = TomlFormat.newConfig();
        for (ConfigValue<?> v : values) {
            v.load(read.get(v.path));
            out.set(v.path, v.get());
            if (v.comment != null) out.setComment(v.path, v.comment);
        }
        sectionComments.forEach(out::setComment);
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        try (Writer w = Files.newBufferedWriter(file)) { new TomlWriter().write(out, w); }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) { comment = String.join("\n", lines); return this; }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) sectionComments.put(List.copyOf(path), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalArgumentException("pop() without push()");
            path.remove(path.size() - 1);
            return this;
        }

        public IntValue defineInRange(String name, int def, int min, int max) { return add(new IntValue(key(name), comment, def, min, max)); }
        public DoubleValue defineInRange(String name, double def, double min, double max) { return add(new DoubleValue(key(name), comment, def, min, max)); }
        public BooleanValue define(String name, boolean def) { return add(new BooleanValue(key(name), comment, def)); }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(values, new LinkedHashMap<>(sectionComments)); }

        private List<String> key(String name) { List<String> k = new ArrayList<>(path); k.add(name); return Collections.unmodifiableList(k); }
        private <V extends ConfigValue<?>> V add(V v) { values.add(v); comment = null; return v; }
    }

    public abstract static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T def;
        private T value;

        ConfigValue(List<String> path, String comment, T def) { this.path = path; this.comment = comment; this.def = def; this.value = def; }

        public T get() { return value; }

        /** Refuses a value the spec would not load (out of range). */
        public void set(T v) {
            // Forge's set needs a loaded config and stores the value without a range check; this
            // one works before any load and refuses a value out of range.
            if (convert(v) == null) throw new IllegalArgumentException(v + " is not valid for " + this);
            value = v;
        }

        /** The value as T if it is of the right kind and in range, else null. */
        abstract T convert(Object raw);

        void load(Object raw) { T v = raw == null ? null : convert(raw); value = v != null ? v : def; }

        @Override public String toString() { return String.join(".", path); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;
        IntValue(List<String> path, String comment, int def, int min, int max) { super(path, comment, def); this.min = min; this.max = max; }
        @Override Integer convert(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return null;
            long l = ((Number) raw).longValue();
            return l >= min && l <= max ? (int) l : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;
        DoubleValue(List<String> path, String comment, double def, double min, double max) { super(path, comment, def); this.min = min; this.max = max; }
        @Override Double convert(Object raw) {
            if (!(raw instanceof Number n)) return null;
            double d = n.doubleValue();
            return d >= min && d <= max ? d : null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean def) { super(path, comment, def); }
        @Override Boolean convert(Object raw) { return raw instanceof Boolean b ? b : null; }
    }
}
