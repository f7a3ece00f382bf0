// Stands in for the loader's global property store used by Mixin (not NeoForge's real one): a map.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

public class GlobalProperties implements IGlobalPropertyService {
    private record Key(String name) implements IPropertyKey {}

    private final Map<IPropertyKey, Object> values = new ConcurrentHashMap<>();

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }

    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey key) { return (T) values.get(key); }

    @Override public void setProperty(IPropertyKey key, Object value) { values.put(key, value); }

    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) values.getOrDefault(key, defaultValue); }

    @Override public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object v = values.get(key);
        return v == null ? defaultValue : v.toString();
    }
}
