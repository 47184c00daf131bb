// Build step: derives public.xml and ids.xml from the committed R.java, for the entries res/ defines,
// so that aapt packages every resource under the number R.java gives it.
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class ResourceIds {
    public static void main(String[] args) throws Exception {
        // Arguments in order: the R.java file, the res directory, and the output directory that
        // receives both XML files.
        Path rJava = Paths.get(args[0]), res = Paths.get(args[1]), out = Paths.get(args[2]);
        // Resource type to (R field name to hex id); LinkedHashMap keeps R.java's order, so the
        // output lists entries in that same order.
        Map<String, Map<String, String>> ids = new LinkedHashMap<>();
        // Holds the name of the nearest class header above; every following field line is filed
        // under it.
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        // Only decimal literals match; e.g. "= 2130837504;" is parsed and turned by toHexString
        // into "7f020000", which is written later with a 0x prefix.
        Pattern field = Pattern.compile("public static final int (\\w+) = (\\d+);");
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = cls.matcher(line), f = field.matcher(line);
            // Fields inside the styleable class are never collected, so they appear in neither
            // output.
            if (c.find()) type = c.group(1);
            else if (f.find() && !type.equals("styleable"))
                ids.computeIfAbsent(type, k -> new LinkedHashMap<>())
                        .put(f.group(1), Integer.toHexString(Integer.parseInt(f.group(2))));
        }
        // Resource type to the names res/ actually defines; apart from ids, only R entries found
        // here are written.
        Map<String, Set<String>> defined = new HashMap<>();
        // Groups: 1 is the tag, 2 the attributes before name, 3 the name, 4 the attributes after
        // it.
        Pattern named = Pattern.compile("<(string|color|dimen|style|string-array|array|integer-array|attr|drawable|item)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
        Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res)) {
            for (Path dir : dirs) {
                // Qualifiers after the first dash are dropped, e.g. drawable-hdpi counts as
                // drawable and values-zh as values.
                String kind = dir.getFileName().toString().split("-")[0];
                try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
                    for (Path file : files) {
                        String name = file.getFileName().toString();
                        if (!kind.equals("values")) {
                            // A file outside values defines one resource, named up to its first
                            // dot, e.g. icon.9.png gives icon.
                            add(defined, kind, name.substring(0, name.indexOf('.')));
                            continue;
                        }
                        Matcher m = named.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                        while (m.find()) {
                            String t = m.group(1);
                            if (t.equals("item")) {
                                // The type attribute may sit before or after name, so both
                                // attribute groups are searched; an item without one is ignored.
                                Matcher it = itemType.matcher(m.group(2) + m.group(4));
                                if (!it.find()) continue;
                                t = it.group(1);
                            } else if (t.endsWith("array")) t = "array";
                            add(defined, t, m.group(3));
                        }
                    }
                }
            }
        }
        StringBuilder pub = new StringBuilder("<resources>\n"), idXml = new StringBuilder("<resources>\n");
        for (Map.Entry<String, Map<String, String>> t : ids.entrySet()) {
            Set<String> names = defined.getOrDefault(t.getKey(), Collections.emptySet());
            Map<String, String> resName = new HashMap<>();
            // R.java names replace dots with underscores, e.g. style Theme.App appears as
            // Theme_App, so this maps back to the res/ spelling.
            for (String n : names) resName.put(n.replace('.', '_'), n);
            for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                // Ids are taken straight from R.java without needing a res/ match; other types
                // need one, and an R field with no match gives null and is skipped.
                String name = t.getKey().equals("id") ? e.getKey() : resName.get(e.getKey());
                if (name == null) continue;
                // Each id written to public.xml also gets an ids.xml declaration.
                if (t.getKey().equals("id")) idXml.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                pub.append("  <public type=\"").append(t.getKey()).append("\" name=\"").append(name)
                        .append("\" id=\"0x").append(e.getValue()).append("\"/>\n");
            }
        }
        Files.createDirectories(out);
        Files.write(out.resolve("public.xml"), (pub + "</resources>\n").getBytes("UTF-8"));
        Files.write(out.resolve("ids.xml"), (idXml + "</resources>\n").getBytes("UTF-8"));
    }

    private static void add(Map<String, Set<String>> defined, String type, String name) {
        defined.computeIfAbsent(type, k -> new HashSet<>()).add(name);
    }
}
