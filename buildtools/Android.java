// Build step run by the pom in generate-sources (java buildtools/Android.java ...). No Android SDK is used:
// 1. puts every AAR's classes into target/classes (test-only AARs into target/test-classes); a class that a
//    main source root also defines (e.g. stubs/volley's NetworkImageView) is left to the compiler;
// 2. links the main source roots' Java and Kotlin files into one root,
//    target/kotlin-sources, for kotlinc;
// 3. builds the resources with Debian's aapt 1 (one run over the app's and every AAR's res) into
//    target/android/resources.ap_ and R classes (cz.obrirel.auth, each AAR package) into
//    target/generated-sources/aapt, keeping every id of the five checked-in R.java files (public.xml pins;
//    attr and anim swapped after aapt, see swap()); the checked-in packages' generated R.java are dropped;
// 4. writes com/android/tools/test_config.properties for Robolectric's binary resources.
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class Android {
    /**
     * The app package, written to the test config as android_custom_package.
     */
    static final String APP = "cz.obrirel.sbazar";
    /**
     * Packages whose R.java is checked in under src/main/java. Their ids are pinned in public.xml,
     * they never get a library R, and their aapt-generated R.java is deleted.
     */
    static final List<String> CHECKED_IN = List.of(APP, "androidx.fragment", "androidx.cardview",
            "cz.telsavan.imageviewloader", "cz.telsavan.storage");
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * main sets these once, and every later step resolves its paths from them.
     */
    static Path base, target, android, gen;
    static List<Path> mainRoots, resRoots;

    // args: basedir, main source roots, app res folders (each comma-separated, relative to basedir)
    public static void main(String[] args) throws Exception {
        // base is made absolute, so every path resolved from it is absolute too. unzip's
        // startsWith check and the symlink targets rely on this.
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        android = target.resolve("android");
        gen = target.resolve("generated-sources/aapt");
        mainRoots = paths(args[1]);
        resRoots = paths(args[2]);

        List<Path> runtime = aars("aars-runtime.txt"), test = aars("aars-test.txt");
        // An AAR on both lists is unpacked only into target/classes.
        test.removeAll(runtime);
        for (Path aar : runtime) unpack(aar, target.resolve("classes"));
        for (Path aar : test) unpack(aar, target.resolve("test-classes"));
        stageKotlin();
        // This runs after the unpack loops because resources reads each exploded AAR's res, R.txt
        // and manifest under target/aars.
        resources(runtime);
        testConfig();
    }

    static List<Path> paths(String list) {
        List<Path> out = new ArrayList<>();
        // Splitting on runs of commas or whitespace and dropping empty pieces means "a, b" and a
        // trailing comma both work.
        for (String p : list.split("[,\\s]+")) if (!p.isEmpty()) out.add(base.resolve(p));
        return out;
    }

    static List<Path> aars(String file) throws IOException {
        List<Path> out = new ArrayList<>();
        // The list file joins paths with the platform path separator. An empty file gives an empty
        // list.
        for (String p : Files.readString(target.resolve(file)).trim().split(File.pathSeparator))
            if (!p.isEmpty()) out.add(Paths.get(p));
        return out;
    }

    // ---- 1. AAR classes ----

    static Path exploded(Path aar) {
        // For example, lib/foo.aar explodes to target/aars/foo, and two AARs with the same file
        // name share one directory.
        return target.resolve("aars").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
    }

    static void unpack(Path aar, Path classes) throws IOException {
        Path dir = exploded(aar);
        // An AAR already exploded by an earlier run is neither unzipped nor copied into classes
        // again.
        if (!Files.isDirectory(dir)) {
            unzip(aar, dir, n -> true);
            Path libs = dir.resolve("libs");
            // The jars are classes.jar plus every file under libs/. Each one that exists is
            // unzipped into the classes directory through keepClassEntry.
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) { s.forEach(jars::add); }
            for (Path jar : jars)
                if (Files.exists(jar)) unzip(jar, classes, Android::keepClassEntry);
        }
    }

    static boolean keepClassEntry(String n) {
        if (n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/"))
            return false;
        if (n.endsWith(".class")) {  // sources of the build win over an AAR's class of the same name
            // This strips .class and any nested-class suffix, so a/b/View$1.class becomes
            // a/b/View. It then checks only a/b/View.java and a/b/View.kt in each main root.
            String outer = n.substring(0, n.length() - 6).replaceAll("\\$.*", "");
            for (Path r : mainRoots)
                if (Files.exists(r.resolve(outer + ".java")) || Files.exists(r.resolve(outer + ".kt"))) return false;
        }
        return true;
    }

    static void unzip(Path zip, Path dir, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dir, such as one starting with ../, is not
                // written.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                // This copies only the current entry's bytes. A later jar's entry with the same
                // name overwrites an earlier one.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---- 2. Kotlin file list ----

    // kotlinc takes one mixed root: links to every Java and Kotlin file
    static void stageKotlin() throws IOException {
        Path stage = target.resolve("kotlin-sources");
        // deleteTree does not follow links, so only the old links are removed, never the sources
        // they point to.
        deleteTree(stage);
        Files.createDirectories(stage);
        for (Path root : mainRoots) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> s = Files.walk(root)) {
                for (Path f : s.filter(p -> p.toString().matches(".*\\.(kt|java)")).collect(Collectors.toList())) {
                    Path rel = root.relativize(f), link = stage.resolve(rel);
                    // When two roots hold the same relative path, the first root's file wins.
                    // NOFOLLOW_LINKS makes the check look at the link itself.
                    if (Files.exists(link, LinkOption.NOFOLLOW_LINKS)) continue;
                    Files.createDirectories(link.getParent());
                    Files.createSymbolicLink(link, f);
                }
            }
        }
    }

    // ---- 3. Resources ----

    static void resources(List<Path> aars) throws Exception {
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path apk = android.resolve("resources.ap_");
        // Files.walk also lists the res directories themselves, so their modification times are
        // inputs too.
        List<Path> inputs = new ArrayList<>(List.of(manifest, target.resolve("aars-runtime.txt"),
                base.resolve("buildtools/Android.java")));
        for (String pkg : CHECKED_IN) inputs.add(checkedInR(pkg));
        for (Path r : resRoots) if (Files.isDirectory(r)) try (Stream<Path> s = Files.walk(r)) { s.forEach(inputs::add); }
        // The skip happens only when the apk and gen both exist and no existing input is newer
        // than the apk. Missing inputs are ignored.
        if (Files.exists(apk) && Files.isDirectory(gen) && newest(inputs) < Files.getLastModifiedTime(apk).toMillis())
            return;  // up to date

        // AAR resources in dependency order, staged with the fixes aapt 1 needs
        List<Path> res = new ArrayList<>();
        // The -S order is the app res roots first, then each AAR's staged res in runtime-list
        // order.
        for (Path r : resRoots) if (Files.isDirectory(r)) res.add(r);
        Map<String, Path> libraries = new LinkedHashMap<>();  // AAR package -> its R.txt
        Path staged = android.resolve("aar-res");
        deleteTree(staged);
        int i = 0;
        for (Path aar : aars) {
            Path dir = exploded(aar), r = dir.resolve("res"), rtxt = dir.resolve("R.txt");
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                // Only AARs with a non-empty R.txt get a library R. When two AARs declare the same
                // package, the first one wins.
                if (m.find() && !CHECKED_IN.contains(m.group(1))) libraries.putIfAbsent(m.group(1), rtxt);
            }
            if (!Files.isDirectory(r)) continue;
            // The two-digit index keeps the staged directory names distinct and in list order, as
            // in 00-foo and 01-bar.
            Path to = staged.resolve(String.format("%02d-%s", i++, dir.getFileName()));
            try (Stream<Path> s = Files.walk(r)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Path out = to.resolve(r.relativize(f).toString());
                    Files.createDirectories(out.getParent());
                    if (f.getParent().getFileName().toString().startsWith("values")) Files.writeString(out, fixValues(Files.readString(f)));
                    else Files.copy(f, out);
                }
            }
            res.add(to);
        }

        // probe run: which resources exist
        Path probe = android.resolve("probe");
        deleteTree(probe);
        Files.createDirectories(probe);
        // This probe run uses the same inputs without pins. It only learns which type/name pairs
        // exist, so public.xml never pins a resource that no res folder defines.
        aapt(manifest, res, "-m", "-J", probe.toString(), "--output-text-symbols", probe.toString());
        Set<String> exist = new HashSet<>();
        for (String l : Files.readAllLines(probe.resolve("R.txt"))) {
            String[] f = l.split(" ");
            // Lines read "int type name value". Styleable arrays start with int[] and are not
            // collected.
            if (f[0].equals("int")) exist.add(f[1] + "/" + f[2]);
        }
        Path pins = android.resolve("pins");
        deleteTree(pins);
        Files.createDirectories(pins.resolve("values"));
        Files.writeString(pins.resolve("values/public.xml"), publicXml(exist, res));

        // the real run
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.deleteIfExists(apk);
        List<Path> all = new ArrayList<>(List.of(pins));
        all.addAll(res);
        // --extra-packages also writes a full R for cz.obrirel.auth, and -F writes the compiled
        // resources to the apk.
        aapt(manifest, all, "-m", "-J", gen.toString(), "--output-text-symbols", android.toString(),
                "--extra-packages", "cz.obrirel.auth", "-F", apk.toString());
        // aapt has laid out attr at type 0x01 and anim at 0x04. The swaps below exchange them in
        // the apk, every generated R.java and R.txt.
        swapApk(apk);
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path f : s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList()))
                Files.writeString(f, swapText(Files.readString(f)));
        }
        // R.txt is swapped before libraryR reads it, so the library R classes carry the final ids.
        Files.writeString(android.resolve("R.txt"), swapText(Files.readString(android.resolve("R.txt"))));
        for (Map.Entry<String, Path> lib : libraries.entrySet()) libraryR(lib.getKey(), lib.getValue());
        // Deleting these leaves the checked-in R.java as the only definition of the five
        // checked-in R classes.
        for (String pkg : CHECKED_IN) Files.deleteIfExists(gen.resolve(pkg.replace('.', '/')).resolve("R.java"));
    }

    // R of an AAR package: the symbols of its own R.txt with the app's final values (as aapt's
    // --extra-packages would write, without the thousands of other symbols javac would have to compile)
    static void libraryR(String pkg, Path own) throws IOException {
        Set<String> names = new HashSet<>();
        // Only the type/name keys of the AAR's own R.txt are used; its values are ignored.
        for (String l : Files.readAllLines(own)) { String[] f = l.split(" "); if (f.length > 2) names.add(f[1] + "/" + f[2]); }
        Map<String, StringBuilder> classes = new TreeMap<>();
        for (String l : Files.readAllLines(android.resolve("R.txt"))) {
            // A limit of 4 keeps the whole value, including a styleable's { ... } list, as f[3].
            String[] f = l.split(" ", 4);
            if (f.length < 4 || !names.contains(f[1] + "/" + f[2])) continue;
            // For example, the app line "int attr foo 0x7f040012", with attr/foo in the AAR's
            // R.txt, becomes "public static final int foo = 0x7f040012;" in class attr. The
            // TreeMap orders the nested classes by type.
            classes.computeIfAbsent(f[1], k -> new StringBuilder()).append("        public static final ")
                    .append(f[0]).append(' ').append(f[2]).append(" = ").append(f[3]).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> c : classes.entrySet())
            java.append("    public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("    }\n");
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, java.append("}\n"));
    }

    static Path checkedInR(String pkg) {
        return base.resolve("src/main/java").resolve(pkg.replace('.', '/')).resolve("R.java");
    }

    static long newest(List<Path> files) throws IOException {
        long t = 0;
        for (Path f : files) if (Files.exists(f)) t = Math.max(t, Files.getLastModifiedTime(f).toMillis());
        return t;
    }

    static String fixValues(String xml) {
        // Each self-closing <id name="x"/> becomes <item type="id" name="x"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        Matcher m = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find())
            m.appendReplacement(sb, Matcher.quoteReplacement(
                    m.group().replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1")
                            .replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")));
        m.appendTail(sb);
        return sb.toString();
    }

    static void aapt(Path manifest, List<Path> res, String... more) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK));
        // Each res directory is passed as its own -S, in list order.
        for (Path r : res) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.addAll(List.of(more));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build and reports the whole command line.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    // public.xml: every id of the checked-in R classes whose resource exists; attr and anim pinned with their
    // type ids exchanged (aapt 1 insists that attr is type 0x01), swapped back after aapt.
    static String publicXml(Set<String> exist, List<Path> res) throws IOException {
        Map<String, String> dotted = new HashMap<>();
        // Dotted names in values XML, such as Theme.Foo, are keyed by their R-field form
        // Theme_Foo. The pin is then written under the real dotted name.
        Pattern name = Pattern.compile("name=\"([^\"]*\\.[^\"]*)\"");
        for (Path r : res) try (Stream<Path> s = Files.walk(r)) {
            for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = name.matcher(Files.readString(f));
                while (m.find()) dotted.put(m.group(1).replace('.', '_'), m.group(1));
            }
        }
        Map<String, Integer> pins = new TreeMap<>();
        // cls tracks the nested class that a line opens. field matches int fields in hex or
        // decimal; int[] fields do not match because [ follows int.
        Pattern cls = Pattern.compile("class\\s+(\\w+)"), field = Pattern.compile("\\bint\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        for (String pkg : CHECKED_IN) {
            String type = null;
            for (String l : Files.readAllLines(checkedInR(pkg))) {
                Matcher c = cls.matcher(l), f = field.matcher(l);
                if (c.find()) type = c.group(1);
                else if (f.find() && !"styleable".equals(type)) {
                    int id = Integer.decode(f.group(2));
                    Integer old = pins.put(type + "/" + f.group(1), id);
                    // The same type/name in two checked-in R files must carry the same id, or the
                    // build fails.
                    if (old != null && old != id) throw new IllegalStateException("two ids for " + type + "/" + f.group(1));
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Integer> e : pins.entrySet()) {
            if (!exist.contains(e.getKey())) continue;
            String type = e.getKey().split("/")[0], n = e.getKey().split("/")[1];
            n = dotted.getOrDefault(n, n);
            // An id resource also gets an item declaration so that it exists before it is pinned.
            if (type.equals("id")) xml.append("  <item type=\"id\" name=\"").append(n).append("\"/>\n");
            // For example, a checked-in attr 0x7f040012 is pinned as 0x7f010012 and an anim
            // 0x7f010005 as 0x7f040005.
            xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, n, swap(e.getValue())));
        }
        return xml.append("</resources>\n").toString();
    }

    // ---- the 0x7f01 <-> 0x7f04 swap (attr <-> anim) ----

    static int swap(int v) {
        int t = v & 0xffff0000;
        // Only types 0x01 and 0x04 of package 0x7f change. XOR with 0x00050000 maps 0x7f01xxxx to
        // 0x7f04xxxx and back, and every other value passes through.
        return t == 0x7f010000 ? v ^ 0x00050000 : t == 0x7f040000 ? v ^ 0x00050000 : v;
    }

    static String swapText(String s) {
        // For example, "0x7f010003" becomes "0x7f040003". \b makes the four digits after the type
        // end the token.
        Matcher m = Pattern.compile("0x7f0([14])([0-9a-fA-F]{4})\\b").matcher(s);
        return m.replaceAll(r -> "0x7f0" + (r.group(1).equals("1") ? "4" : "1") + r.group(2));
    }

    static void swapValue(ByteBuffer b, int at) {  // Res_value: size u16, res0 u8, dataType u8, data u32
        int dataType = b.get(at + 3);
        // Other data types, such as integers and strings, hold no resource id and are left alone.
        if (dataType == 1 || dataType == 2 || dataType == 7 || dataType == 8) b.putInt(at + 4, swap(b.getInt(at + 4)));  // (dynamic) reference/attribute
    }

    static void swapApk(Path apk) throws IOException {
        Path tmp = apk.resolveSibling("swapped.ap_");
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] data = in.getInputStream(e).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                // An .xml entry is patched only when its first u16 is 0x0003, the binary XML chunk
                // type, so text XML passes through unchanged.
                if (e.getName().equals("resources.arsc")) swapArsc(b);
                else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) swapXml(b);
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                // Each entry keeps its method. A STORED entry needs its sizes and CRC set before
                // putNextEntry, so they are computed from the patched bytes.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    o.setSize(data.length);
                    o.setCompressedSize(data.length);
                    o.setCrc(crc.getValue());
                }
                out.putNextEntry(o);
                out.write(data);
                out.closeEntry();
            }
        }
        // The apk is replaced only after every entry has been written to the sibling file.
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static void swapArsc(ByteBuffer b) {
        for (int p = b.getShort(2), end = b.getInt(4); p < end; p += b.getInt(p + 4))
            if (b.getShort(p) == 0x0200 && b.getInt(p + 8) == 0x7f) swapPackage(b, p);
    }

    static void swapPackage(ByteBuffer b, int p) {
        int pool = p + b.getInt(p + 12 + 256);  // type string pool: string i names type i+1
        // offsets points at the pool's u32 string-offset array. Exchanging entries 0 and 3 swaps
        // the names of types 1 and 4.
        int offsets = pool + b.getShort(pool + 2);
        int t0 = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 12));
        b.putInt(offsets + 12, t0);
        for (int c = p + b.getShort(p + 2), end = p + b.getInt(p + 4); c < end; c += b.getInt(c + 4)) {
            int type = b.getShort(c);
            if (type != 0x0201 && type != 0x0202) continue;
            int id = b.get(c + 8);
            // Type spec (0x0202) and type (0x0201) chunks with id 1 or 4 get the other id through
            // id ^ 5. Only type chunks hold entries to rewrite.
            if (id == 1 || id == 4) b.put(c + 8, (byte) (id ^ 5));
            if (type == 0x0201) swapEntries(b, c);
        }
    }

    static void swapEntries(ByteBuffer b, int c) {
        // The offset array is read densely, one u32 per entry, so a sparse chunk stops the build.
        if ((b.get(c + 9) & 1) != 0) throw new IllegalStateException("sparse type chunk");
        int count = b.getInt(c + 12), entries = c + b.getInt(c + 16), offsets = c + b.getShort(c + 2);
        for (int i = 0; i < count; i++) {
            int off = b.getInt(offsets + 4 * i);
            if (off == -1) continue;
            int e = entries + off, size = b.getShort(e);
            // When flag bit 0x1 is unset, the entry is simple and its one Res_value follows the
            // entry header.
            if ((b.getShort(e + 2) & 1) == 0) { swapValue(b, e + size); continue; }
            b.putInt(e + 8, swap(b.getInt(e + 8)));  // parent
            // A map entry is followed by n maps of 12 bytes. Each map's name and value are
            // swapped, then kept as an unsigned key plus the value's 8 bytes.
            int n = b.getInt(e + 12), maps = e + size;
            long[][] keyed = new long[n][];
            for (int j = 0; j < n; j++) {  // ResTable_map: name u32, Res_value
                int m = maps + 12 * j;
                b.putInt(m, swap(b.getInt(m)));
                swapValue(b, m + 4);
                keyed[j] = new long[] {b.getInt(m) & 0xffffffffL, b.getLong(m + 4)};
            }
            // Maps are re-sorted by their swapped names and written back, so the bag stays in
            // ascending name order.
            Arrays.sort(keyed, Comparator.comparingLong(k -> k[0]));
            for (int j = 0; j < n; j++) { b.putInt(maps + 12 * j, (int) keyed[j][0]); b.putLong(maps + 12 * j + 4, keyed[j][1]); }
        }
    }

    static void swapXml(ByteBuffer b) {
        for (int c = b.getShort(2), end = b.getInt(4); c < end; c += b.getInt(c + 4)) {
            int type = b.getShort(c) & 0xffff, headerSize = b.getShort(c + 2);
            if (type == 0x0180) {  // resource map: attribute ids
                for (int q = c + headerSize; q < c + b.getInt(c + 4); q += 4) b.putInt(q, swap(b.getInt(q)));
            } else if (type == 0x0102) {  // start element: typed attribute values
                // attributeStart, attributeSize and attributeCount sit at offsets 8, 10 and 12 of
                // the element extension. Each attribute's Res_value starts 12 bytes into it.
                int ext = c + headerSize, start = b.getShort(ext + 8), size = b.getShort(ext + 10), n = b.getShort(ext + 12);
                for (int i = 0; i < n; i++) swapValue(b, ext + start + i * size + 12);
            } else if (type == 0x0104) {  // CDATA
                swapValue(b, c + headerSize + 4);
            }
        }
    }

    // ---- 4. Robolectric ----

    static void testConfig() throws IOException {
        Path dir = target.resolve("test-config/com/android/tools");
        Files.createDirectories(dir);
        Path assets = base.resolve("src/main/assets");
        // Without src/main/assets, an empty target/android/assets is created and named instead.
        if (!Files.isDirectory(assets)) Files.createDirectories(assets = android.resolve("assets"));
        Files.writeString(dir.resolve("test_config.properties"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=" + APP + "\n", StandardCharsets.UTF_8);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts a/b/c before a/b before a, so each directory is already empty
            // when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
