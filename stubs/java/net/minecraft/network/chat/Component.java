/* Stand-in for Minecraft's Component: literal text, or a translation key filled from the
 * assets/<namespace>/lang/en_us.json files on the classpath; a key no file holds shows as itself. */
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> language;

    private final String literal;
    private final String key;
    private final Object[] args;

    private Component(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public String getString() {
        if (literal != null) return literal;
        String format = language().getOrDefault(key, key);
        Matcher m = ARG.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String with = "%";
            if (!m.group(2).equals("%")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = i < args.length ? args[i] : "";
                with = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(with));
        }
        return m.appendTail(out).toString();
    }

    private static synchronized Map<String, String> language() {
        // The map is read once and kept, while Minecraft loads a new language when resources
        // reload or the language setting changes.
        if (language != null) return language;
        language = new HashMap<>();
        try {
            var roots = Component.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) readLangFiles(roots.nextElement());
        } catch (IOException | URISyntaxException e) {
            throw new UncheckedIOException(e instanceof IOException io ? io : new IOException(e));
        }
        return language;
    }

    private static void readLangFiles(URL assets) throws IOException, URISyntaxException {
        if (assets.getProtocol().equals("jar")) {
            try (FileSystem jar = FileSystems.newFileSystem(assets.toURI(), Map.of())) {
                readLangFiles(jar.getPath("assets"));
            }
        } else {
            readLangFiles(Path.of(assets.toURI()));
        }
    }

    private static void readLangFiles(Path assets) throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path ns : namespaces.toList()) {
                Path file = ns.resolve("lang/en_us.json");
                if (!Files.exists(file)) continue;
                try (InputStream in = Files.newInputStream(file)) {
                    Map<String, String> entries = new Gson().fromJson(
                            new String(in.readAllBytes(), StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() { }.getType());
                    language.putAll(entries);
                }
            }
        }
    }
}
