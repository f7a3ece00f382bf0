// Stand-in for NeoForge 21.1's ModConfigSpec (not the real loader), written from the mod's calls.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

/** A tree of typed values with defaults, validators and comments, stored in a night-config config. */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final List<List<String>> sectionPaths;
    private final List<String> sectionComments;
    private ILoadedConfig loaded;

    private ModConfigSpec(Builder b) {
        values = List.copyOf(b.values);
        sectionPaths = List.copyOf(b.sectionPaths);
        sectionComments = List.copyOf(b.sectionComments);
        values.forEach(v -> v.spec = this);
    }

    /**
     * This stub only resets invalid values to their defaults and rewrites the comments, while
     * NeoForge's correct also removes config entries the spec does not define.
     */
    @Override
    public int correct(CommentedConfig config) {
        int fixed = 0;
        for (ConfigValue<?> v : values) {
            if (!v.validator.test(config.get(v.path))) {
                config.set(v.path, v.defaultValue);
                fixed++;
            }
            if (v.comment != null) config.setComment(v.path, v.comment);
        }
        for (int i = 0; i < sectionPaths.size(); i++) config.setComment(sectionPaths.get(i), sectionComments.get(i));
        return fixed;
    }

    @Override
    public void acceptConfig(ILoadedConfig config) { loaded = config; }

    public boolean isLoaded() { return loaded != null; }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<List<String>> sectionPaths = new ArrayList<>();
        private final List<String> sectionComments = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... lines) { return comment(String.join("\n", lines)); }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) {
                sectionPaths.add(List.copyOf(path));
                sectionComments.add(comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value, String range) {
            value.comment = range == null ? comment : (comment == null ? range : comment + "\n" + range);
            comment = null;
            values.add(value);
            return value;
        }

        private List<String> pathOf(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return List.copyOf(p);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathOf(name), defaultValue), null);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<T>(pathOf(name), defaultValue, type::isInstance, raw -> (T) raw), null);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(name), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(name), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            Predicate<Object> valid = raw -> raw instanceof List<?> l && l.stream().allMatch(elementValidator);
            return add(new ConfigValue<List<? extends T>>(pathOf(name), defaultValue, valid,
                    raw -> (List<? extends T>) raw), null);
        }

        public ModConfigSpec build() { return new ModConfigSpec(this); }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final Function<Object, T> reader;
        String comment;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.reader = reader;
        }

        public List<String> getPath() { return path; }
        public T getDefault() { return defaultValue; }

        /**
         * This stub reads the value from the loaded config on every call, while NeoForge caches it
         * until the config is reloaded.
         */
        public T get() {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return reader.apply(spec.loaded.config().get(path));
        }

        public void set(T value) {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.loaded.config().set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, Boolean.class::isInstance, raw -> (Boolean) raw);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue,
                    raw -> raw instanceof Integer || raw instanceof Long
                            ? ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max : false,
                    raw -> ((Number) raw).intValue());
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue,
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max,
                    raw -> ((Number) raw).doubleValue());
        }
    }
}
