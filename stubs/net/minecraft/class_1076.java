// Stand-in for Minecraft's LanguageManager (class_1076), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The selected language code and the translations read from {@code assets/<namespace>/lang/<code>.json}. */
public class class_1076 {
    /**
     * Translations come from every assets/<namespace>/lang/<code>.json file on the class path and
     * are cached per code for the life of the JVM; in Minecraft they come from the resource
     * manager and are reloaded with resource packs.
     */
    private static final String DEFAULT_CODE = "en_us";
    private static final Map<String, Map<String, String>> TRANSLATIONS = new ConcurrentHashMap<>();

    private String code = DEFAULT_CODE;

    public class_1076() {
    }

    public String method_4669() {
        return code;
    }

    public void method_4667(String code) {
        this.code = code == null ? DEFAULT_CODE : code;
    }

    /** The translation of {@code key} for the client's language, else en_us, else the key itself. */
    static String translate(String key) {
        class_310 client = class_310.method_1551();
        String current = client != null && client.method_1526() != null ? client.method_1526().method_4669() : DEFAULT_CODE;
        String value = translations(current).get(key);
        if (value == null && !DEFAULT_CODE.equals(current)) {
            value = translations(DEFAULT_CODE).get(key);
        }
        return value != null ? value : key;
    }

    private static Map<String, String> translations(String code) {
        return TRANSLATIONS.computeIfAbsent(code, class_1076::load);
    }

    private static Map<String, String> load(String code) {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = loader();
        for (String namespace : namespaces(loader)) {
            Enumeration<URL> files;
            try {
                files = loader.getResources("assets/" + namespace + "/lang/" + code + ".json");
            } catch (IOException e) {
                continue;
            }
            // When several files hold the same key, the one read last wins, in the order the class
            // loader lists them.
            for (URL file : Collections.list(files)) {
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        if (entry.getValue().isJsonPrimitive()) {
                            map.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // an unreadable file contributes nothing
                }
            }
        }
        return map;
    }

    private static Set<String> namespaces(ClassLoader loader) {
        Set<String> namespaces = new TreeSet<>();
        try {
            for (URL root : Collections.list(loader.getResources("assets"))) {
                if ("file".equals(root.getProtocol())) {
                    try (Stream<Path> entries = Files.list(Path.of(root.toURI()))) {
                        entries.filter(Files::isDirectory).forEach(p -> namespaces.add(p.getFileName().toString()));
                    }
                } else {
                    URLConnection connection = root.openConnection();
                    if (connection instanceof JarURLConnection jar) {
                        JarFile file = jar.getJarFile();
                        for (JarEntry entry : Collections.list(file.entries())) {
                            String name = entry.getName();
                            if (name.startsWith("assets/")) {
                                int slash = name.indexOf('/', "assets/".length());
                                if (slash > "assets/".length()) {
                                    namespaces.add(name.substring("assets/".length(), slash));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            // namespaces found so far are used
        }
        return namespaces;
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : class_1076.class.getClassLoader();
    }
}
