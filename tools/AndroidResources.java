/*
 * Build step, run by exec-maven-plugin at generate-sources (a JDK single-file program):
 * AndroidResources <basedir> <android-all.jar> <framework-res.apk>
 *
 * Maven puts no AAR on a class path and Debian's aapt (v1) can't read every resource the AARs hold, so this
 * 1. unpacks each AAR that maven-dependency-plugin copied to target/android/aars: its classes.jar and libs/*.jar
 *    into target/classes, its res/ (patched where aapt v1 refuses the text), R.txt and manifest under target/android;
 * 2. builds once a small "android" package with the public names of android-all's android.R (API 35) that
 *    framework-res.apk (API 29) lacks, at their real ids, so that the libraries' newer names link;
 * 3. links src/main/res and the AARs' res into R.java, R.txt and target/android/resources.ap_;
 * 4. writes one R.java per library package from its R.txt, with the app's values;
 * 5. points Robolectric at the manifest and the resource package (test_config.properties).
 */
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Every member is static and main runs them in one pass; the order there matters, since each step
 * reads files that an earlier step writes.
 */
public class AndroidResources {

    /**
     * Group 1 is the macro's name and group 2 its raw text, which cannot contain '<', so a macro
     * whose value holds markup is neither collected nor removed.
     */
    static final Pattern MACRO = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
    /**
     * Only the first match counts in packageOf, so the manifest's package attribute must come
     * before any other package="..." text in the file.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path frameworkRes = Path.of(args[2]);
        Path target = base.resolve("target");
        Path work = target.resolve("android");
        Path classes = target.resolve("classes");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");

        // aapt receives the -S folders in this order: the app's res first, then each AAR's res in
        // sorted file-name order, then the generated ids folder.
        List<Path> resDirs = new ArrayList<>();
        resDirs.add(base.resolve("src/main/res"));
        // Keyed by manifest package and sorted; AARs that share a package add their R.txt files to
        // one list, which becomes one R class.
        Map<String, List<Path>> libraries = new TreeMap<>();
        // unpack copies without REPLACE_EXISTING, so a file left from an earlier run would make
        // Files.copy throw FileAlreadyExistsException.
        deleteTree(work.resolve("aar"));
        try (Stream<Path> aars = Files.list(work.resolve("aars"))) {
            // Sorting makes the result independent of listing order, both for the -S order and for
            // which jar's copy of a duplicate class stays in target/classes.
            for (Path aar : aars.sorted().toList()) {
                unpack(aar, work.resolve("aar"), classes, resDirs, libraries);
            }
        }

        Path ids = work.resolve("ids/values/ids.xml");
        // The scan runs before the ids folder joins resDirs, so the generated file never feeds its
        // own content.
        write(ids, idsDeclaredIn(resDirs));
        // Adding the grandparent makes aapt see values/ids.xml as an ordinary values folder.
        resDirs.add(ids.getParent().getParent());

        Path stub = work.resolve("android-stub.apk");
        // The stub persists across runs and is built only when the apk is absent, so deleting it
        // forces a rebuild; args[1] is read only in that case.
        if (!Files.exists(stub)) {
            frameworkStub(Path.of(args[1]), frameworkRes, work.resolve("android-stub"), stub);
        }

        Path appR = target.resolve("generated-sources/r");
        // Clearing the folder keeps an R.java from a package or resource that no longer exists
        // from being compiled.
        deleteTree(appR);
        Files.createDirectories(appR);
        // -m writes R.java into package folders under -J; --auto-add-overlay lets later -S folders
        // add new names instead of only overriding; the two -I inputs let android: names from
        // framework-res and the stub both resolve.
        List<String> link = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes.toString(), "-I", stub.toString(),
                "-J", appR.toString(), "--output-text-symbols", work.toString(),
                "-F", work.resolve("resources.ap_").toString()));
        for (Path dir : resDirs) {
            link.add("-S");
            link.add(dir.toString());
        }
        run(link, true);

        // Keys look like "int id title" and values like the app's linked id; these values are the
        // ones every library R class receives.
        Map<String, String> values = readSymbols(work.resolve("R.txt"));
        Path libraryR = target.resolve("generated-sources/library-r");
        deleteTree(libraryR);
        String appPackage = packageOf(manifest);
        for (Map.Entry<String, List<Path>> library : libraries.entrySet()) {
            // A library whose package equals the app's is skipped because the link already wrote
            // an R.java for that package.
            if (!library.getKey().equals(appPackage)) {
                writeLibraryR(library.getKey(), library.getValue(), values, libraryR);
            }
        }

        // Paths are absolute so the test run does not depend on its working folder.
        write(target.resolve("test-classes/com/android/tools/test_config.properties"),
                "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + work.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    /** Classes to the class path; res, R.txt and the manifest to out/name, res patched for aapt v1. */
    static void unpack(Path aar, Path out, Path classes, List<Path> resDirs, Map<String, List<Path>> libraries)
            throws IOException {
        // The folder is the AAR's file name without ".aar", for example libs.aar unpacks to
        // out/libs.
        Path dir = out.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : zip.stream().toList()) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                // Entries other than jars, res/, R.txt and the manifest are not extracted.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        unzipJar(in, classes);
                    }
                } else if (name.startsWith("res/") || name.equals("R.txt") || name.equals("AndroidManifest.xml")) {
                    Path file = dir.resolve(name);
                    Files.createDirectories(file.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, file);
                    }
                }
            }
        }
        Path res = dir.resolve("res");
        if (Files.isDirectory(res)) {
            // Patching happens in place before the folder is handed to aapt.
            patchForAapt1(res);
            resDirs.add(res);
        }
        // An AAR missing either file gets no R class of its own.
        if (Files.exists(dir.resolve("R.txt")) && Files.exists(dir.resolve("AndroidManifest.xml"))) {
            libraries.computeIfAbsent(packageOf(dir.resolve("AndroidManifest.xml")), k -> new ArrayList<>())
                    .add(dir.resolve("R.txt"));
        }
    }

    static void unzipJar(InputStream jar, Path classes) throws IOException {
        // The jar is read as a stream straight out of the AAR; the caller's try block closes the
        // underlying stream.
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            String name = entry.getName();
            // Every jar carries these two entries, and in the one shared output folder they would
            // only overwrite each other; other same-named entries are replaced, so the last jar
            // written wins.
            if (entry.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")) {
                continue;
            }
            Path file = classes.resolve(name);
            Files.createDirectories(file.getParent());
            Files.copy(in, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The text patches that clear aapt v1's errors on these AARs (see shared BUILD notes). */
    static void patchForAapt1(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(res)) {
            files = walk.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        // Macros are gathered from all files first, because a name defined in one values file may
        // be used in another; a repeated name keeps its last value.
        Map<String, String> macros = new LinkedHashMap<>();
        for (Path file : files) {
            Matcher m = MACRO.matcher(read(file));
            while (m.find()) {
                macros.put(m.group(1), m.group(2).trim());
            }
        }
        for (Path file : files) {
            String text = read(file);
            // Definitions are removed from every file, including ones whose values never get
            // inlined.
            String patched = MACRO.matcher(text).replaceAll("");
            // Each pass inlines one level, so @macro/a whose value is @macro/b needs two passes;
            // unknown names stay as written, and the cap of five ends the loop on chains or
            // cycles.
            for (int pass = 0; pass < 5 && patched.contains("@macro/"); pass++) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(patched);
                // quoteReplacement keeps '$' and '\' in a macro value literal.
                patched = m.replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
            }
            // <id> elements become id items; format is dropped from android: attrs in either
            // attribute order; a dimen ending in % becomes a fraction, so <dimen
            // name="x">50%</dimen> turns into <item type="dimen" format="fraction"
            // name="x">50%</item>.
            patched = patched.replaceAll("<id(\\s)", "<item type=\"id\"$1").replace("</id>", "</item>")
                    .replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1")
                    .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                            "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            // Unchanged files are not rewritten.
            if (!patched.equals(text)) {
                Files.writeString(file, patched);
            }
        }
    }

    /** Every @+id in the layouts, declared up front, since aapt v1 refuses an @id used before its @+id. */
    static String idsDeclaredIn(List<Path> resDirs) throws IOException {
        // The sorted set declares an id used in several layouts once, in stable order.
        Set<String> ids = new TreeSet<>();
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_]+)");
        for (Path dir : resDirs) {
            try (Stream<Path> walk = Files.walk(dir)) {
                for (Path file : walk.filter(p -> p.toString().endsWith(".xml")).toList()) {
                    Matcher m = plusId.matcher(read(file));
                    while (m.find()) {
                        ids.add(m.group(1));
                    }
                }
            }
        }
        StringBuilder xml = new StringBuilder("<resources>\n");
        // Each id yields a line such as <item type="id" name="title"/>.
        ids.forEach(id -> xml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n"));
        return xml.append("</resources>\n").toString();
    }

    /** A package "android" with android.R's names (API 35) that framework-res.apk lacks, at their real ids. */
    static void frameworkStub(Path androidAll, Path frameworkRes, Path dir, Path apk) throws Exception {
        Set<String> known = new TreeSet<>();
        // Each match keeps "type/name" from an aapt dump line; run is called without failing, so
        // whatever aapt prints is parsed even on a nonzero exit.
        Matcher dump = Pattern.compile("resource 0x[0-9a-f]{8} android:([a-z]+/[^:\\s]+)")
                .matcher(run(List.of("aapt", "dump", "resources", frameworkRes.toString()), false));
        while (dump.find()) {
            known.add(dump.group(1));
        }
        StringBuilder xml = new StringBuilder("<resources>\n");
        // The null parent means android.R is loaded from android-all alone, and initializing it
        // gives the reflective reads the real constant values.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null);
             ZipFile jar = new ZipFile(androidAll.toFile())) {
            // Only nested R$type classes with lowercase type names match; sorting keeps public.xml
            // stable between builds.
            for (String entry : jar.stream().map(ZipEntry::getName).filter(n -> n.matches("android/R\\$[a-z]+\\.class"))
                    .sorted().toList()) {
                String type = entry.substring("android/R$".length(), entry.length() - ".class".length());
                // styleable holds int[] arrays and index ints, not resource ids, so it has no
                // place in public.xml.
                if (type.equals("styleable")) {
                    continue;
                }
                Class<?> names = Class.forName("android.R$" + type, true, loader);
                Map<String, Integer> ids = new TreeMap<>();
                Map<Integer, Integer> typeCodes = new TreeMap<>();
                for (Field field : names.getFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                        ids.put(field.getName(), field.getInt(null));
                        // Bits 16 to 23 of a resource id are its type code; this counts how many
                        // fields use each code.
                        typeCodes.merge((field.getInt(null) >> 16) & 0xff, 1, Integer::sum);
                    }
                }
                // A few newer names sit under a second type code, which aapt v1 can't hold in one type.
                int typeCode = typeCodes.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey)
                        .orElse(0);
                for (Map.Entry<String, Integer> field : ids.entrySet()) {
                    // Java names of styles use '_' where the resource uses '.', so Theme_Material
                    // is emitted as Theme.Material.
                    String name = type.equals("style") ? field.getKey().replace('_', '.') : field.getKey();
                    // Names framework-res already has are skipped, as are the few under a minority
                    // type code.
                    if (known.contains(type + "/" + name) || ((field.getValue() >> 16) & 0xff) != typeCode) {
                        continue;
                    }
                    // Each missing name gets a placeholder body plus a public line pinning the
                    // exact id that android-all gives it.
                    xml.append("    ").append(definition(type, name)).append('\n')
                            .append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n",
                                    type, name, field.getValue()));
                }
            }
        }
        write(dir.resolve("res/values/public.xml"), xml.append("</resources>\n").toString());
        write(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        // -x makes aapt assign framework-style ids instead of app ids, so the pinned public ids
        // can be honoured.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), true);
    }

    /**
     * Only name, type and pinned id matter for linking, so the bodies are placeholders; lStar
     * alone is declared float, other attrs accept a wide format union.
     */
    static String definition(String type, String name) {
        switch (type) {
            case "attr":
                return "<attr name=\"" + name + "\" format=\""
                        + (name.equals("lStar") ? "float" : "reference|string|color|dimension|boolean|integer|float")
                        + "\"/>";
            case "style":
                // An empty parent stops aapt from inferring a parent from a dotted name such as
                // Theme.Material.
                return "<style name=\"" + name + "\" parent=\"\"/>";
            case "color":
            case "drawable":
                // A fully transparent color serves as the placeholder for both colors and
                // drawables.
                return "<item type=\"" + type + "\" name=\"" + name + "\">#00000000</item>";
            case "dimen":
                return "<dimen name=\"" + name + "\">0dp</dimen>";
            case "integer":
                return "<integer name=\"" + name + "\">0</integer>";
            case "bool":
                return "<bool name=\"" + name + "\">false</bool>";
            case "string":
                return "<string name=\"" + name + "\">" + name + "</string>";
            case "id":
                return "<item type=\"id\" name=\"" + name + "\"/>";
            default:
                return "<item type=\"" + type + "\" name=\"" + name + "\">@null</item>";
        }
    }

    /** "type name" to its value ("0x7f010000", or "{ ... }" for an int[]), from an aapt R.txt. */
    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        Map<String, String> symbols = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // A limit of four keeps an array value with spaces whole: "int[] styleable Foo { 0x1,
            // 0x2 }" gives key "int[] styleable Foo" and value "{ 0x1, 0x2 }".
            String[] parts = line.split(" ", 4);
            // Lines with fewer than four parts are ignored, and a repeated key keeps its last
            // value.
            if (parts.length == 4) {
                symbols.put(parts[0] + " " + parts[1] + " " + parts[2], parts[3]);
            }
        }
        return symbols;
    }

    static void writeLibraryR(String pkg, List<Path> rTxts, Map<String, String> values, Path out) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        Set<String> seen = new TreeSet<>();
        for (Path rTxt : rTxts) {
            // Only the library's names are used; each value comes from the app's linked R.txt, so
            // library code sees the same ids as the app.
            for (String key : readSymbols(rTxt).keySet()) {
                String value = values.get(key);
                // Names missing from the app's table are dropped, and a name found in two R.txt
                // files of one package is written once.
                if (value == null || !seen.add(key)) {
                    continue;
                }
                String[] parts = key.split(" ");
                // Braces are stripped and restored so the array is valid Java; an empty "{ }"
                // becomes "{  }".
                String javaValue = parts[0].equals("int[]") ? "{ " + value.replaceAll("[{}]", "").trim() + " }" : value;
                // Fields are grouped by kind, the second key word, into nested classes emitted in
                // sorted order.
                types.computeIfAbsent(parts[1], t -> new StringBuilder())
                        .append("        public static final ").append(parts[0]).append(' ').append(parts[2])
                        .append(" = ").append(javaValue).append(";\n");
            }
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, fields) -> java.append("    public static final class ").append(type).append(" {\n")
                .append(fields).append("    }\n"));
        write(out.resolve(pkg.replace('.', '/') + "/R.java"), java.append("}\n").toString());
    }

    static String packageOf(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(read(manifest));
        if (!m.find()) {
            throw new IOException("no package in " + manifest);
        }
        return m.group(1);
    }

    /** Runs a command; its output is returned, and printed where it fails or echo is asked. */
    static String run(List<String> command, boolean failOnError) throws IOException, InterruptedException {
        // Merging stderr into stdout means one read drains both, so the process cannot stall on a
        // full second pipe before waitFor.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int code = process.waitFor();
        if (failOnError && code != 0) {
            // Lines mentioning "entry count inconsistent" are left out of the message, which names
            // the command by its first two words, as in "aapt package failed (1)".
            String errors = output.lines().filter(l -> !l.contains("entry count inconsistent"))
                    .reduce("", (a, b) -> a + b + "\n");
            throw new IOException(String.join(" ", command.subList(0, 2)) + " failed (" + code + "):\n" + errors);
        }
        return output;
    }

    static String read(Path file) throws IOException {
        return Files.readString(file, StandardCharsets.UTF_8);
    }

    static void write(Path file, String text) throws IOException {
        // Parent folders are created first, so callers can write into paths that do not exist yet.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                // Reverse order puts children before their parents, so each folder is empty when
                // deleted; an absent folder is a no-op.
                for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
    }
}
