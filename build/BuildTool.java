/*
 * A command-line program whose first argument picks one build step; each step reads and writes
 * only the paths it is given, so steps share state through files alone. unpack-aars must run
 * before lib-res and lib-r, because it writes the NAME/res folders, R.txt and AndroidManifest.xml
 * that those two read. lib-res collects the framework's resource names from aapt, gathers macros,
 * then rewrites each XML file through clean, which calls resolve and known on every attribute and
 * text node. lib-r runs on the symbols file that the linked output yields, and matches it against
 * each library's own R.txt.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Build steps that Maven has no plugin for, run by maven-antrun as a single-file program.
 *
 * unpack-aars AAR_DIR CLASSES_DIR RES_DIR: unpacks each AAR's classes.jar and libs/*.jar into CLASSES_DIR,
 * and its res/ and R.txt into RES_DIR/NAME.
 * sources ROOT EXCLUDED_LIST OUT_DIR GENERATED_DIR...: writes OUT_DIR/kotlin-sources.txt (every .kt and .java
 * file under ROOT/src/main/java and ROOT/stubs that the list does not name, plus the generated sources) and
 * OUT_DIR/java-sources.txt (the .java files of those), as compiler argument files.
 * move-compile-only ROOT CLASSES_DIR OUT_DIR: moves the packages of ROOT/stubs/compile-only (optional modules the
 * app is built without: compiled against, never run) out of CLASSES_DIR into OUT_DIR.
 * test-sources ROOT OUT_DIR: writes OUT_DIR/kotlin-test-sources.txt with the .kt files under ROOT/src/test/java,
 * or no file when there are none.
 * lib-res RES_DIR FRAMEWORK_APK OUT_DIR: copies each RES_DIR/NAME/res to OUT_DIR/NAME in a form that Debian's aapt 1
 * links against FRAMEWORK_APK (API 29): folders for API levels above 29 dropped, macros replaced by their values,
 * bare ids and % dimens written as items, inline aapt:attr resources written as files, android: attributes and
 * references that the framework lacks left out (in a declare-styleable, a local attribute android_NAME keeps the index).
 * lib-r SYMBOLS RES_DIR R_DIR NAME:NAME...: writes R_DIR/PACKAGE/R.java for each RES_DIR/NAME, with the symbols of
 * its R.txt that SYMBOLS (aapt's R.txt of the linked table) holds, at their linked values.
 */
public class BuildTool {
    public static void main(String[] args) throws Exception {
        // Too few arguments end in ArrayIndexOutOfBoundsException, and an unknown step name is
        // thrown back as the exception message.
        switch (args[0]) {
            case "unpack-aars" -> unpackAars(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]));
            case "sources" -> sources(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]),
                    List.of(args).subList(4, args.length));
            case "test-sources" -> testSources(Paths.get(args[1]), Paths.get(args[2]));
            case "move-compile-only" -> moveCompileOnly(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]));
            case "lib-res" -> libRes(Paths.get(args[1]), args[2], Paths.get(args[3]));
            case "lib-r" -> libR(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]), args[4].split(":"));
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    static void unpackAars(Path aarDir, Path classesDir, Path resDir) throws IOException {
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorted so runs are repeatable; with REPLACE_EXISTING, a class found in two AARs ends
            // up as the copy from the AAR whose path sorts last.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // For example, core-1.0.aar gives the folder name core-1.0 under RES_DIR.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // The nested jar is read straight from the open AAR stream, up to the end
                        // of this entry.
                        unpackJar(zip, classesDir);
                    } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        Path out = resDir.resolve(name).resolve(n);
                        Files.createDirectories(out.getParent());
                        Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static void unpackJar(InputStream in, Path classesDir) throws IOException {
        // The wrapper is not closed: closing it would close the AAR stream that unpackAars is
        // still iterating.
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // && binds tighter than ||: directories are skipped, and META-INF entries are skipped
            // unless they are service files or .kotlin_module files; META-INF/MANIFEST.MF is
            // dropped, META-INF/x.kotlin_module kept.
            if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")
                    && !n.endsWith(".kotlin_module")) continue;
            Path out = classesDir.resolve(n).normalize();
            // After normalizing, a name such as ../a.class resolves outside classesDir and is
            // skipped.
            if (!out.startsWith(classesDir)) continue;
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void sources(Path root, Path excludedList, Path outDir, List<String> generated) throws IOException {
        Set<String> excluded = new HashSet<>();
        for (String line : Files.readAllLines(excludedList)) {
            // Text after # is a comment; blank and comment-only lines add nothing. Entries are
            // paths relative to ROOT with forward slashes, such as src/main/java/a/B.kt.
            String path = line.replaceAll("#.*", "").trim();
            if (!path.isEmpty()) excluded.add(path);
        }
        List<Path> files = new ArrayList<>();
        for (String dir : List.of("src/main/java", "stubs")) {
            Path d = root.resolve(dir);
            if (!Files.isDirectory(d)) continue;
            try (Stream<Path> s = Files.walk(d)) {
                s.filter(p -> p.toString().endsWith(".kt") || p.toString().endsWith(".java"))
                        .filter(p -> !excluded.contains(root.relativize(p).toString().replace('\\', '/')))
                        .sorted().forEach(files::add);
            }
        }
        for (String g : generated) {
            Path d = Paths.get(g);
            // Generated folders that do not exist yet are skipped, and only their .java files are
            // taken.
            if (!Files.isDirectory(d)) continue;
            try (Stream<Path> s = Files.walk(d)) {
                s.filter(p -> p.toString().endsWith(".java")).sorted().forEach(files::add);
            }
        }
        Files.createDirectories(outDir);
        try (PrintWriter kt = new PrintWriter(Files.newBufferedWriter(outDir.resolve("kotlin-sources.txt")));
             PrintWriter java = new PrintWriter(Files.newBufferedWriter(outDir.resolve("java-sources.txt")))) {
            for (Path p : files) {
                // Each path is quoted so spaces survive, with backslashes doubled inside the
                // quotes.
                String quoted = "\"" + p.toAbsolutePath().toString().replace("\\", "\\\\") + "\"";
                kt.println(quoted);
                // The Kotlin list holds every file, the Java list only the .java ones.
                if (p.toString().endsWith(".java")) java.println(quoted);
            }
        }
        System.out.println("sources: " + files.size() + " files, " + excluded.size() + " excluded");
    }

    static void testSources(Path root, Path outDir) throws IOException {
        Path d = root.resolve("src/test/java");
        Path out = outDir.resolve("kotlin-test-sources.txt");
        // Removed first, so a run that finds no tests leaves no list from an earlier run.
        Files.deleteIfExists(out);
        if (!Files.isDirectory(d)) return;
        List<String> files;
        try (Stream<Path> s = Files.walk(d)) {
            files = s.filter(p -> p.toString().endsWith(".kt")).sorted()
                    .map(p -> "\"" + p.toAbsolutePath().toString().replace("\\", "\\\\") + "\"")
                    .collect(Collectors.toList());
        }
        // With no .kt files, no file is written.
        if (!files.isEmpty()) Files.write(out, files);
    }

    /**
     * The version qualifier at the end of a folder name: drawable-v31 gives 31.
     */
    static final Pattern API_LEVEL = Pattern.compile("-v(\\d+)$");
    static final Pattern MACRO = Pattern.compile("@macro/(\\w+)");
    static final Pattern ANDROID_REF = Pattern.compile("[@?]android:(?:(\\w+)/)?([\\w.]+)");
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    static void libRes(Path resDir, String frameworkApk, Path outDir) throws Exception {
        Process dump = new ProcessBuilder("aapt", "dump", "resources", frameworkApk).start();
        Set<String> framework = new HashSet<>();
        // Each match yields type/name, such as attr/textColor, the form that clean and known look
        // up.
        Matcher spec = Pattern.compile("spec resource 0x\\w+ android:(\\w+/[\\w.]+)")
                .matcher(new String(dump.getInputStream().readAllBytes()));
        while (spec.find()) framework.add(spec.group(1));
        // stdout is read in full before waitFor; a failing aapt or an output with no spec lines
        // stops the step.
        if (dump.waitFor() != 0 || framework.isEmpty()) throw new IOException("aapt dump resources " + frameworkApk);
        List<Path> files;
        try (Stream<Path> s = Files.walk(resDir)) {
            // Keeps only files below NAME/res; getName(1) is the segment after the library name.
            files = s.filter(Files::isRegularFile).filter(p -> resDir.relativize(p).getName(1).toString().equals("res"))
                    .sorted().collect(Collectors.toList());
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // Macros of every library go into one map, so a later file's macro of the same name
        // replaces an earlier one.
        Map<String, String> macros = new HashMap<>();
        for (Path f : files) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            NodeList list = dbf.newDocumentBuilder().parse(f.toFile()).getElementsByTagName("macro");
            for (int i = 0; i < list.getLength(); i++) {
                Element m = (Element) list.item(i);
                macros.put(m.getAttribute("name"), m.getTextContent().trim());
            }
        }
        // The output tree is wiped so files dropped by this run cannot linger from an earlier one.
        deleteTree(outDir);
        Transformer out = TransformerFactory.newInstance().newTransformer();
        for (Path f : files) {
            Path rel = resDir.relativize(f);
            Matcher level = API_LEVEL.matcher(rel.getName(2).toString());
            // getName(2) is the resource folder: values-v31 is skipped, values-v29 and values are
            // kept.
            if (level.find() && Integer.parseInt(level.group(1)) > 29) continue;
            // The res segment is dropped: core/res/layout/a.xml goes to OUT_DIR/core/layout/a.xml.
            Path target = outDir.resolve(rel.getName(0)).resolve(rel.subpath(2, rel.getNameCount()));
            Files.createDirectories(target.getParent());
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, target);
                continue;
            }
            Document doc = dbf.newDocumentBuilder().parse(f.toFile());
            // The root's return value is not used, so the root element is always written.
            clean(doc.getDocumentElement(), framework, macros);
            // inline <aapt:attr> resources become files of their own: NAME__N in the folder of their type
            NodeList inline = doc.getElementsByTagNameNS("http://schemas.android.com/aapt", "attr");
            // The NodeList is live: each pass takes item(0) and removes it from its parent, so the
            // loop ends when none are left, while i numbers the new files.
            for (int i = 0; inline.getLength() > 0; i++) {
                Element a = (Element) inline.item(0), content = null;
                for (Node c = a.getFirstChild(); content == null; c = c.getNextSibling()) {
                    if (c instanceof Element child) content = child;
                }
                // A vector becomes a drawable; any other content becomes an animator.
                String type = content.getTagName().equals("vector") ? "drawable" : "animator";
                // For example ic.xml with i = 0 gives ic__0.
                String res = f.getFileName().toString().replaceAll("\\.xml$", "__" + i);
                ((Element) a.getParentNode()).setAttributeNS(ANDROID_NS, a.getAttribute("name"), "@" + type + "/" + res);
                a.getParentNode().removeChild(a);
                Document part = dbf.newDocumentBuilder().newDocument();
                part.appendChild(part.importNode(content, true));
                // The qualifier is kept and only the type is swapped: drawable-v24 with type
                // animator gives animator-v24 beside the target folder.
                Path dir = target.getParent().resolveSibling(rel.getName(2).toString().replaceFirst("^[a-z]+", type));
                Files.createDirectories(dir);
                out.transform(new DOMSource(part), new StreamResult(dir.resolve(res + ".xml").toFile()));
            }
            out.transform(new DOMSource(doc), new StreamResult(target.toFile()));
        }
    }

    /** Cleans e and its children; false when e itself must go. */
    static boolean clean(Element e, Set<String> framework, Map<String, String> macros) {
        String tag = e.getTagName(), name = e.getAttribute("name");
        // Macro definitions go, since resolve has already put their values in place.
        if (tag.equals("macro")) return false;
        // Of several attr children with the same name, only the first is kept.
        if (tag.equals("attr") && attrNamed(e.getParentNode(), name) != e) return false;
        // An android: attribute in a styleable refers to the framework's own, so it carries no
        // format.
        if (tag.equals("attr") && name.startsWith("android:")) e.removeAttribute("format");
        if (name.startsWith("android:") && !framework.contains("attr/" + name.substring(8))) {
            if (!tag.equals("attr") || !((Element) e.getParentNode()).getTagName().equals("declare-styleable")) {
                // Outside a declare-styleable, item, attr and aapt:attr elements are removed; any
                // other element is kept with its attributes and children untouched.
                return !(tag.equals("item") || tag.equals("attr") || tag.equals("aapt:attr"));
            }
            // the library's code reads the index Styleable_android_X: a local attribute that nothing sets keeps it
            e.setAttribute("name", "android_" + name.substring(8));
            // Every format is allowed so aapt accepts the local attribute whatever the library's
            // code expects.
            e.setAttribute("format", "reference|string|integer|boolean|color|float|dimension|fraction");
        }
        // && binds tighter than ||: every id, but only dimens whose text ends in %, such as 50%,
        // which becomes an item of type dimen with format fraction.
        if (tag.equals("id") || tag.equals("dimen") && e.getTextContent().endsWith("%")) {
            // The returned node is used from here on, since it is the renamed element.
            e = (Element) e.getOwnerDocument().renameNode(e, null, "item");
            e.setAttribute("type", tag);
            if (tag.equals("dimen")) e.setAttribute("format", "fraction");
        }
        NamedNodeMap attributes = e.getAttributes();
        // Walks backwards so removing an attribute does not shift the ones still to be visited.
        for (int i = attributes.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attributes.item(i);
            String value = resolve(a.getValue(), macros);
            // An attribute is dropped when it is an android: attribute the framework lacks or its
            // value names a framework resource that is missing; otherwise @id/x becomes @+id/x.
            if (ANDROID_NS.equals(a.getNamespaceURI()) && !framework.contains("attr/" + a.getLocalName())
                    || !known(value, framework)) e.removeAttributeNode(a);
            else a.setValue(value.replaceFirst("^@id/", "@+id/"));
        }
        for (Node c = e.getFirstChild(), next; c != null; c = next) {
            // next is taken before c may be removed, which would clear its sibling link.
            next = c.getNextSibling();
            if (c instanceof Element child) {
                if (!clean(child, framework, macros)) e.removeChild(c);
            } else if (c instanceof Text t) {
                String value = resolve(t.getData(), macros);
                // A text value naming a missing framework resource removes the whole element, not
                // just the text.
                if (!known(value, framework)) return false;
                t.setData(value);
            }
        }
        return true;
    }

    static Element attrNamed(Node parent, String name) {
        // clean passes the name of one of parent's attr children, so the loop ends at the latest
        // on that child.
        for (Node c = parent.getFirstChild(); ; c = c.getNextSibling()) {
            if (c instanceof Element e && e.getTagName().equals("attr") && e.getAttribute("name").equals(name)) return e;
        }
    }

    static String resolve(String value, Map<String, String> macros) {
        // The matcher is rebuilt after each replacement, so a macro whose value holds another
        // macro is expanded too; @macro/size with size = 16dp gives 16dp.
        for (Matcher m; (m = MACRO.matcher(value)).find(); ) {
            value = value.substring(0, m.start()) + macros.get(m.group(1)) + value.substring(m.end());
        }
        return value;
    }

    /** Whether each android: resource that value names is in the framework. */
    static boolean known(String value, Set<String> framework) {
        Matcher m = ANDROID_REF.matcher(value);
        while (m.find()) {
            // A reference without a type is looked up as an attr: ?android:colorAccent checks
            // attr/colorAccent.
            if (!framework.contains((m.group(1) == null ? "attr" : m.group(1)) + "/" + m.group(2))) return false;
        }
        return true;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is empty when it
            // is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void libR(Path symbols, Path resDir, Path rDir, String[] names) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(symbols)) {
            // Split into at most four parts so an array value such as { 0x1, 0x2 } stays whole;
            // the key is type, kind and name, as in int id title.
            String[] p = line.split(" ", 4);
            values.put(p[0] + " " + p[1] + " " + p[2], p[3]);
        }
        for (String name : names) {
            Matcher m = Pattern.compile("package=\"([\\w.]+)\"")
                    .matcher(Files.readString(resDir.resolve(name).resolve("AndroidManifest.xml")));
            // The first package attribute in the manifest names the package of R.
            m.find();
            // A TreeMap writes the nested classes sorted by resource kind.
            Map<String, List<String>> types = new TreeMap<>();
            for (String line : Files.readAllLines(resDir.resolve(name).resolve("R.txt"))) {
                String[] p = line.split(" ", 4);
                String value = values.get(p[0] + " " + p[1] + " " + p[2]);
                // Symbols that the linked table lacks are left out of R.
                if (value == null) continue;
                types.computeIfAbsent(p[1], t -> new ArrayList<>()).add("        public static final " + p[0] + " "
                        + p[2] + " = " + (p[0].equals("int") ? value : "new int[] " + value) + ";");
            }
            // Package a.b.c gives R_DIR/a/b/c/R.java.
            Path out = rDir.resolve(m.group(1).replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(out))) {
                w.println("package " + m.group(1) + ";\n\npublic final class R {");
                types.forEach((type, fields) -> {
                    w.println("    public static final class " + type + " {");
                    fields.forEach(w::println);
                    w.println("    }");
                });
                w.println("}");
            }
        }
    }

    static void moveCompileOnly(Path root, Path classesDir, Path outDir) throws IOException {
        Path d = root.resolve("stubs/compile-only");
        if (!Files.isDirectory(d)) return;
        Set<String> packages = new HashSet<>();
        try (Stream<Path> s = Files.walk(d)) {
            // The cast lets a for-each loop run over the stream, so readAllLines may throw
            // IOException straight out.
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                for (String line : Files.readAllLines(p)) {
                    if (line.startsWith("package ")) {
                        // Only the first package line of each file counts: package a.b; gives a/b.
                        packages.add(line.substring(8).replace(";", "").trim().replace('.', '/'));
                        break;
                    }
                }
            }
        }
        for (String pkg : packages) {
            Path from = classesDir.resolve(pkg);
            // Packages with no compiled classes are skipped.
            if (!Files.isDirectory(from)) continue;
            Path to = outDir.resolve(pkg);
            Files.createDirectories(to.getParent());
            if (Files.exists(to)) {
                try (Stream<Path> s = Files.walk(to)) {
                    // An earlier copy is removed children-first, so the move cannot collide with
                    // an existing folder.
                    s.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            Files.move(from, to);
        }
    }
}
