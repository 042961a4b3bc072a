import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by exec-maven-plugin in generate-sources (JDK single-file launch: java tools/AndroidRes.java).
 *  1. unzips every AAR that maven-dependency-plugin copied to target/aar/{main,test};
 *     their classes.jar (+ libs/*.jar) go into target/classes (main) or target/test-classes (test);
 *  2. runs Debian's aapt (v1) over src/main/res + every AAR's res/ and writes
 *     R.java for the library package and for each AAR package with a non-empty R.txt (--extra-packages),
 *     plus the compiled resource apk that Robolectric loads (test_config.properties points at it).
 * Args: basedir buildDir [aapt] [framework-res.apk]
 */
public class AndroidRes {
  public static void main(String[] a) throws Exception {
    Path base = Paths.get(a[0]), build = Paths.get(a[1]);
    String aapt = a.length > 2 ? a[2] : "aapt";
    String framework = a.length > 3 ? a[3] : "/usr/share/android-framework-res/framework-res.apk";

    List<Path> resDirs = new ArrayList<>();
    Set<String> extraPackages = new TreeSet<>();
    for (String scope : new String[] {"main", "test"}) {
      Path dir = build.resolve("aar").resolve(scope);
      if (!Files.isDirectory(dir)) continue;
      Path classesOut = build.resolve(scope.equals("main") ? "classes" : "test-classes");
      List<Path> aars;
      try (Stream<Path> s = Files.list(dir)) {
        aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
      }
      for (Path aar : aars) {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path out = dir.resolve(name);
        deleteTree(out);
        unzip(aar, out, false);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
        if (Files.isDirectory(out.resolve("libs"))) {
          try (Stream<Path> s = Files.list(out.resolve("libs"))) {
            s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
          }
        }
        for (Path jar : jars) unzip(jar, classesOut, true);
        if (!scope.equals("main")) continue;
        Path res = out.resolve("res");
        if (Files.isDirectory(res) && notEmpty(res)) {
          normalizeValues(res);
          resDirs.add(res);
        }
        Path rtxt = out.resolve("R.txt");
        if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
          Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"")
              .matcher(Files.readString(out.resolve("AndroidManifest.xml")));
          if (m.find()) extraPackages.add(m.group(1));
        }
      }
    }

    Path gen = build.resolve("generated-sources").resolve("aapt");
    Path apkDir = build.resolve("aapt");
    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(apkDir);
    // The API-29 framework that aapt v1 reads has no "specialUse" foreground service type (API 34):
    // aapt gets the manifest without it; Robolectric and real builds read the manifest as written.
    Path manifest = apkDir.resolve("AndroidManifest.xml");
    Files.writeString(manifest, Files.readString(base.resolve("src/main/AndroidManifest.xml"))
        .replace("android:foregroundServiceType=\"specialUse\"", ""));
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(),
        "-I", framework,
        "-J", gen.toString(),
        "-F", apkDir.resolve("resources.ap_").toString()));
    Path ownRes = base.resolve("src/main/res");
    if (Files.isDirectory(ownRes)) { cmd.add("-S"); cmd.add(ownRes.toString()); }
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
    System.out.println("[AndroidRes] aapt over " + (resDirs.size() + 1) + " res dirs; R for "
        + extraPackages.size() + " extra packages: " + extraPackages);
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println("[AndroidRes] aapt failed (" + rc + "): " + String.join(" ", cmd));
      System.exit(rc);
    }
  }

  /**
   * AAR values.xml files are written by aapt2-era tools; rewrite the two constructs aapt v1 rejects:
   * {@code <id name="x"/>} and a format on a redeclared android: attr inside declare-styleable.
   */
  static void normalizeValues(Path res) throws IOException {
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      files = s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
          && p.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    for (Path f : files) {
      String x = Files.readString(f);
      String y = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
          .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
          .replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
      if (!x.equals(y)) Files.writeString(f, y);
    }
  }

  static boolean notEmpty(Path d) throws IOException {
    try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
  }

  static void unzip(Path zip, Path dest, boolean skipManifest) throws IOException {
    Path root = dest.toAbsolutePath().normalize();
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        String n = e.getName();
        if (skipManifest && (n.equals("META-INF/MANIFEST.MF") || n.equals("module-info.class"))) continue;
        Path t = root.resolve(n).normalize();
        if (!t.startsWith(root)) throw new IOException("bad entry " + n + " in " + zip);
        if (e.isDirectory()) { Files.createDirectories(t); continue; }
        Files.createDirectories(t.getParent());
        Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }
}
