/*
 * Builds fixed resource id declarations from a generated R.java. It parses R.java into type, then
 * name, then integer id. It then walks each subfolder of res and collects the names it defines.
 * Finally it looks up every collected name, writing one public entry per name and one id item per
 * id name. Nothing is written until every lookup succeeds, so a missing name throws before either
 * file is touched. The sorted maps and sets keep the output order stable.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: writes public.xml and ids.xml so that aapt gives every resource in res/ the id that
 * R.java holds. Fails on a resource that R.java lacks.
 * Arguments: R.java, the res folder, the values folder to write.
 */
public class ResourceIds {
    public static void main(String[] args) throws IOException {
        // Maps an R.java nested class name, such as layout or string, to its resource names and
        // their ids.
        Map<String, Map<String, Integer>> ids = new TreeMap<>();
        // Holds the inner map of the class most recently opened in R.java. It is null while inside
        // styleable, so that class's entries are dropped.
        Map<String, Integer> current = null;
        Pattern typeLine = Pattern.compile("public static final class (\\w+) \\{");
        // Matches only an int constant whose value is written as plain decimal digits.
        Pattern idLine = Pattern.compile("public static final int (\\w+) = (\\d+);");
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            Matcher type = typeLine.matcher(line);
            Matcher id = idLine.matcher(line);
            if (type.find()) {
                current = type.group(1).equals("styleable") ? null : ids.computeIfAbsent(type.group(1), k -> new TreeMap<>());
            } else if (current != null && id.find()) {
                current.put(id.group(1), Integer.valueOf(id.group(2)));
            }
        }
        // Maps each type to the names the res folder defines. The set merges names found in
        // several qualifier folders, so ic_launcher in drawable-hdpi and drawable-xhdpi gives one
        // entry.
        Map<String, TreeSet<String>> found = new TreeMap<>();
        // For an item tag, group 2 holds its type attribute, which replaces the tag as the type.
        // Group 3 allows dots, as in style names.
        Pattern valueItem = Pattern.compile("<(string|color|dimen|style|attr|integer|bool|item type=\"(\\w+)\")\\s+name=\"([\\w.]+)\"");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        List<Path> dirs = new ArrayList<>();
        try (var list = Files.list(Path.of(args[1]))) {
            list.forEach(dirs::add);
        }
        for (Path dir : dirs) {
            // Qualifiers are cut at the first hyphen: values-zh becomes values and drawable-hdpi
            // becomes drawable.
            String type = dir.getFileName().toString().split("-")[0];
            try (var files = Files.list(dir)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = file.getFileName().toString();
                    // Non-XML files get empty text, so they add a name but no @+id matches.
                    String text = name.endsWith(".xml") ? Files.readString(file) : "";
                    if (type.equals("values")) {
                        Matcher m = valueItem.matcher(text);
                        while (m.find()) {
                            String valueType = m.group(2) != null ? m.group(2) : m.group(1);
                            found.computeIfAbsent(valueType, k -> new TreeSet<>()).add(m.group(3));
                        }
                    } else {
                        // Outside values, the name is the file name up to its first dot, so
                        // item_credit.xml gives layout item_credit.
                        found.computeIfAbsent(type, k -> new TreeSet<>()).add(name.substring(0, name.indexOf('.')));
                    }
                    // Every XML file, values included, is also scanned for @+id, and all matches
                    // go under type id.
                    Matcher m = newId.matcher(text);
                    while (m.find()) {
                        found.computeIfAbsent("id", k -> new TreeSet<>()).add(m.group(1));
                    }
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idItems = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, TreeSet<String>> entry : found.entrySet()) {
            for (String name : entry.getValue()) {
                // R.java fields use underscores where a style name has dots, so AppTheme.Dialog is
                // looked up as AppTheme_Dialog. An unknown type falls back to an empty map and so
                // reaches the exception.
                Integer id = ids.getOrDefault(entry.getKey(), Map.of()).get(name.replace('.', '_'));
                if (id == null) {
                    throw new IllegalStateException("R.java has no " + entry.getKey() + " " + name);
                }
                // The id is printed as eight hex digits, so 2131034112 becomes 0x7f050000.
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", entry.getKey(), name, id));
                if (entry.getKey().equals("id")) {
                    idItems.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                }
            }
        }
        Path out = Path.of(args[2]);
        Files.createDirectories(out);
        Files.writeString(out.resolve("public.xml"), pub + "</resources>\n");
        Files.writeString(out.resolve("ids.xml"), idItems + "</resources>\n");
    }
}
