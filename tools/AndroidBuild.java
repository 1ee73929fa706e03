/*
 * Unpacks every AAR named in the main and test lists into its own numbered folder, copies the
 * class files of its classes.jar and libs jars into the matching output folder, and, for main AARs
 * only, gathers non-empty res folders and manifest package names. One aapt run then combines the
 * app's manifest, resources and assets with those folders, writing R sources and a resource
 * package. Last, it records the manifest and package paths in a properties file for tests.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin) in generate-sources: Maven puts no AAR on a class
 * path, so this unpacks each AAR that dependency:build-classpath listed, expands its classes into
 * target/classes (test AARs into target/test-classes), runs Debian's aapt to make R and the
 * resource package, and writes the config that Robolectric reads to find them.
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        List<String> res = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        int index = 0;
        // Each pair is the list file and its output folder. The counter is shared across both
        // lists, so two AARs with the same file name still unpack to different folders, such as
        // 0-x.aar and 3-x.aar.
        for (String[] list : new String[][] {{"aar-main.txt", "classes"}, {"aar-test.txt", "test-classes"}}) {
            Path listFile = target.resolve(list[0]);
            if (!Files.exists(listFile)) continue;
            // The list is one line joined by the path separator, and trim drops its trailing
            // newline. An empty list splits into a single empty string, which the next line skips.
            for (String aar : Files.readString(listFile).trim().split(File.pathSeparator)) {
                if (aar.isEmpty()) continue;
                Path dir = target.resolve("aar").resolve((index++) + "-" + Paths.get(aar).getFileName());
                unzip(Paths.get(aar), dir);
                Path classes = target.resolve(list[1]);
                expandJar(dir.resolve("classes.jar"), classes);
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (DirectoryStream<Path> jars = Files.newDirectoryStream(libs, "*.jar")) {
                        for (Path jar : jars) expandJar(jar, classes);
                    }
                }
                // Test AARs add only classes; their resources and packages stay out of the aapt
                // run.
                if (list[1].equals("test-classes")) continue;
                Path resDir = dir.resolve("res");
                if (Files.isDirectory(resDir)) {
                    try (var files = Files.walk(resDir)) {
                        // A res tree holding only folders and no file is not passed to aapt.
                        if (files.anyMatch(Files::isRegularFile)) res.add(resDir.toString());
                    }
                }
                // Takes the first package attribute of the AAR's manifest; an AAR without one adds
                // no extra package.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("app.ap_");
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", base.resolve("src/main/res").toString()));
        for (String r : res) cmd.addAll(List.of("-S", r));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        cmd.addAll(List.of("-I", args[2], "-J", rDir.toString(), "-F", apk.toString()));
        // Joined with colons, for example "a.b:c.d", so that aapt writes an R class for each
        // library package as well as the app's.
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's output in the build log; a nonzero exit stops the build and
        // quotes the full command.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);

        // Placed under test-classes so that the file is on the test class path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_custom_package", "vim.lab.videocollage");
        try (Writer w = Files.newBufferedWriter(config)) {
            props.store(w, null);
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Parent folders are created here because a zip need not list them as entries.
                    // REPLACE_EXISTING lets a rebuild overwrite files from an earlier run.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void expandJar(Path jar, Path dir) throws IOException {
        // An AAR without classes.jar contributes no classes and raises no error.
        if (!Files.exists(jar)) return;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Jar metadata is skipped so that only classes and other resources reach the
                // shared output folder.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = dir.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
