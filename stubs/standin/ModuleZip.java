// Stand-in for the server's packaging of H5 module zips in the SDK's format (the zip that the
// SDK unzips into webroot/<module>/ and then checks against its md5 manifest).
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.GsonBuilder;

/**
 * Builds a module zip from a folder holding the module's content. The zip's root is the module's
 * content (it is unzipped into webroot/&lt;module&gt;/), with:
 * <ul>
 * <li>every file of the folder, under its path relative to the folder ('/' separators);</li>
 * <li>{@link #NAVIGATION} (SDK config key module_navigation): the folder's own copy, or
 * {@code {"transparent":[],"whiteList":[],"mapping":{}}};</li>
 * <li>{@link #MANIFEST} (SDK config key module_manifest): {@link StandInRsa#encode} of the JSON
 * {@code {"<relative path>":"<lower-case hex md5>"}} for every other file, navigation included.</li>
 * </ul>
 */
public final class ModuleZip {
    public static final String MANIFEST = "module_manifest";
    public static final String NAVIGATION = "module_navigation";
    static final String EMPTY_NAVIGATION = "{\"transparent\":[],\"whiteList\":[],\"mapping\":{}}";

    private ModuleZip() {
    }

    public static void build(File source, File out) throws Exception {
        if (!source.isDirectory()) {
            throw new IOException("not a folder: " + source);
        }
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        List<String> dirs = new ArrayList<String>();
        collect(source, "", files, dirs);
        files.remove(MANIFEST);
        if (!files.containsKey(NAVIGATION)) {
            files.put(NAVIGATION, EMPTY_NAVIGATION.getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> md5s = new LinkedHashMap<String, String>();
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            md5s.put(e.getKey(), ApiStandIn.md5Hex(e.getValue()));
        }
        String json = new GsonBuilder().disableHtmlEscaping().create().toJson(md5s);
        files.put(MANIFEST, StandInRsa.encode(json).getBytes(StandardCharsets.UTF_8));

        File parent = out.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream fileOut = new FileOutputStream(out);
        ZipOutputStream zip = new ZipOutputStream(fileOut);
        try {
            for (String dir : dirs) {
                zip.putNextEntry(new ZipEntry(dir + "/"));
                zip.closeEntry();
            }
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }

    private static void collect(File dir, String prefix, Map<String, byte[]> files, List<String> dirs)
            throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File f : children) {
            String rel = prefix + f.getName();
            if (f.isDirectory()) {
                dirs.add(rel);
                collect(f, rel + "/", files, dirs);
            } else if (f.isFile()) {
                files.put(rel, Files.readAllBytes(f.toPath()));
            }
        }
    }
}
