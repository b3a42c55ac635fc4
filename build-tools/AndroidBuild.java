/*
 * Prepares an Android library build for JVM tests. It reads the AAR lists from the build directory
 * and unpacks each AAR under target/aars. It copies each AAR's .class files into classes or
 * test-classes and collects resource directories and manifest packages. It then runs aapt once to
 * produce R sources and a resource package, and writes the properties file that points at that
 * package. rewriteRes edits the unpacked resources in place before aapt reads them, so the order
 * unpack, rewrite, aapt must hold; relative paths such as src/main/res resolve against the working
 * directory.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (JDK single-file launcher): puts the classes of the AARs on the class path,
 * runs Debian's aapt over the app's and the AARs' resources to make R (with the assets of src/main/assets and of
 * target/assets, which the build unpacks from packages), and writes Robolectric's
 * test_config.properties. Argument: the build directory (target).
 */
public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        // AARs listed in aars-runtime.txt go to classes; every other entry of aars-all.txt goes to
        // test-classes.
        Set<String> runtime = new LinkedHashSet<>(readList(target.resolve("aars-runtime.txt")));
        List<String> all = readList(target.resolve("aars-all.txt"));
        List<String> resDirs = new ArrayList<>();
        resDirs.add("src/main/res");
        Set<String> packages = new LinkedHashSet<>();
        // The library's own package is added first; AAR packages follow in list order, and the set
        // drops duplicates.
        packages.add("com.almebex.app.lib");
        for (String aar : all) {
            // The unpack directory is the file name with ".aar" removed, e.g. /repo/core-1.2.aar
            // unpacks to target/aars/core-1.2.
            Path dir = target.resolve("aars").resolve(Paths.get(aar).getFileName().toString().replace(".aar", ""));
            unzip(Paths.get(aar), dir);
            Path classesDir = target.resolve(runtime.contains(aar) ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            // classes.jar and every jar under libs are merged into the same output directory, so a
            // later jar overwrites a class of the same name.
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) copyClasses(jar, classesDir);
            Path res = dir.resolve("res");
            // A res directory with no entries counts as no resources, so it is neither rewritten
            // nor passed to aapt.
            boolean hasRes = Files.isDirectory(res) && listsAny(res);
            Path rTxt = dir.resolve("R.txt");
            // A package is recorded when the AAR has resources or a non-empty R.txt;
            // AndroidManifest.xml must then exist, or readString throws and the build stops.
            if (hasRes || (Files.exists(rTxt) && Files.size(rTxt) > 0)) {
                String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                // Only the first package="..." attribute is taken; if none matches, nothing is
                // added.
                if (m.find()) packages.add(m.group(1));
            }
            if (hasRes) {
                rewriteRes(res);
                resDirs.add(res.toString());
            }
        }
        Path rOut = target.resolve("generated-sources/r");
        Files.createDirectories(rOut);
        Path apk = target.resolve("android/resources.ap_");
        Files.createDirectories(apk.getParent());
        // -m creates package directories under the -J output, and --auto-add-overlay lets later -S
        // directories add new resources; -I links against the framework resources at a fixed path.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rOut.toString(), "-F", apk.toString()));
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
        if (Files.isDirectory(target.resolve("assets"))) cmd.addAll(List.of("-A", target.resolve("assets").toString()));
        // The app's own res is passed first, ahead of every AAR directory.
        for (String r : resDirs) cmd.addAll(List.of("-S", r));
        cmd.add("--extra-packages");
        // aapt writes an R class for each package in this ':'-joined list, e.g.
        // "com.almebex.app.lib:androidx.core".
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit aborts the build before the test config is written; inheritIO sends
        // aapt's output to the build log.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = target.resolve("generated-test-resources/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths keep the file valid whatever directory the tests run from.
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=in.evrario\n");
    }

    static List<String> readList(Path file) throws IOException {
        // A missing or blank list file yields an empty list, so no AARs are processed.
        if (!Files.exists(file)) return List.of();
        String text = Files.readString(file).trim();
        if (text.isEmpty()) return List.of();
        // Entries are split on the platform path separator, ':' on Unix, so "a.aar:b.aar" gives
        // two paths.
        return Arrays.asList(text.split(File.pathSeparator));
    }

    static boolean listsAny(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.findAny().isPresent();
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path lies outside the target directory, such as "../x",
                // are skipped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Files.copy reads only the current entry from the zip stream; getNextEntry
                    // then moves to the next one.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void copyClasses(Path jar, Path classesDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Only .class entries are copied; other files in the jar are not.
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                Path out = classesDir.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites the aapt2 spellings that Debian's aapt rejects; nothing is added or dropped. */
    static void rewriteRes(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            // The paths are collected into a list first, so the walk stream is closed before any
            // file is rewritten.
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String text = Files.readString(f);
            String out;
            // Files in values* directories get declaration rewrites; all other XML files get their
            // id references rewritten.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // For example, <id name="foo"/> becomes <item type="id" name="foo"/>, and <attr
                // format="color" name="android:tint"/> becomes <attr name="android:tint"/>; both
                // attribute orders are matched.
                out = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>")
                        .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
            } else {
                // "@id/x" becomes "@+id/x", so aapt declares an id wherever it is referenced.
                out = text.replace("\"@id/", "\"@+id/");
            }
            // Files with no change are left untouched on disk.
            if (!out.equals(text)) Files.writeString(f, out);
        }
    }
}
