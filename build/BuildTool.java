import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build steps that Maven has no plugin for, run by maven-antrun as a single-file program.
 *
 * unpack-aars AAR_DIR CLASSES_DIR RES_DIR: unpacks each AAR's classes.jar and libs/*.jar into CLASSES_DIR,
 * and its res/ and R.txt into RES_DIR/NAME.
 * sources ROOT EXCLUDED_LIST OUT_DIR GENERATED_DIR...: writes OUT_DIR/kotlin-sources.txt (every .kt and .java
 * file under ROOT/src/main/java and ROOT/stubs that the list does not name, plus the generated sources) and
 * OUT_DIR/java-sources.txt (the .java files of those), as compiler argument files.
 * test-sources ROOT OUT_DIR: writes OUT_DIR/kotlin-test-sources.txt with the .kt files under ROOT/src/test/java,
 * or no file when there are none.
 */
public class BuildTool {
    public static void main(String[] args) throws IOException {
        switch (args[0]) {
            case "unpack-aars" -> unpackAars(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]));
            case "sources" -> sources(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]),
                    List.of(args).subList(4, args.length));
            case "test-sources" -> testSources(Paths.get(args[1]), Paths.get(args[2]));
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    static void unpackAars(Path aarDir, Path classesDir, Path resDir) throws IOException {
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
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
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")
                    && !n.endsWith(".kotlin_module")) continue;
            Path out = classesDir.resolve(n).normalize();
            if (!out.startsWith(classesDir)) continue;
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void sources(Path root, Path excludedList, Path outDir, List<String> generated) throws IOException {
        Set<String> excluded = new HashSet<>();
        for (String line : Files.readAllLines(excludedList)) {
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
            if (!Files.isDirectory(d)) continue;
            try (Stream<Path> s = Files.walk(d)) {
                s.filter(p -> p.toString().endsWith(".java")).sorted().forEach(files::add);
            }
        }
        Files.createDirectories(outDir);
        try (PrintWriter kt = new PrintWriter(Files.newBufferedWriter(outDir.resolve("kotlin-sources.txt")));
             PrintWriter java = new PrintWriter(Files.newBufferedWriter(outDir.resolve("java-sources.txt")))) {
            for (Path p : files) {
                String quoted = "\"" + p.toAbsolutePath().toString().replace("\\", "\\\\") + "\"";
                kt.println(quoted);
                if (p.toString().endsWith(".java")) java.println(quoted);
            }
        }
        System.out.println("sources: " + files.size() + " files, " + excluded.size() + " excluded");
    }

    static void testSources(Path root, Path outDir) throws IOException {
        Path d = root.resolve("src/test/java");
        Path out = outDir.resolve("kotlin-test-sources.txt");
        Files.deleteIfExists(out);
        if (!Files.isDirectory(d)) return;
        List<String> files;
        try (Stream<Path> s = Files.walk(d)) {
            files = s.filter(p -> p.toString().endsWith(".kt")).sorted()
                    .map(p -> "\"" + p.toAbsolutePath().toString().replace("\\", "\\\\") + "\"")
                    .collect(Collectors.toList());
        }
        if (!files.isEmpty()) Files.write(out, files);
    }
}
