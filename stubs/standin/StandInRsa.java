// Stand-in for the server side of the app's RSA encoding: the server encrypts md5 values and
// module manifests with its private key so that the app can decode them with the public key.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encodes text as the app decodes it: UTF-8 bytes in chunks of at most 117 bytes, each chunk
 * encrypted with RSA/ECB/PKCS1Padding under the 1024-bit private key, the 128-byte blocks
 * concatenated and Base64-encoded (standard alphabet, no line breaks).
 *
 * The private key is PKCS#8 Base64 text in {@code stand-in-private.key}, looked up as a class
 * path resource beside this class, then at the path in system property {@code standin.key},
 * then as {@code stubs/standin/stand-in-private.key} in the working folder or a parent of it, or
 * in the class path entry holding this class or a parent of it (e.g. target/classes).
 */
public final class StandInRsa {
    static final String KEY_FILE = "stand-in-private.key";
    private static final int CHUNK = 117;
    private static PrivateKey key;

    private StandInRsa() {
    }

    public static String encode(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey());
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += CHUNK) {
            out.write(cipher.doFinal(data, i, Math.min(CHUNK, data.length - i)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static synchronized PrivateKey privateKey() throws Exception {
        if (key == null) {
            String text = readKeyText().replaceAll("\\s", "");
            key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(text)));
        }
        return key;
    }

    private static String readKeyText() throws IOException {
        InputStream in = StandInRsa.class.getResourceAsStream(KEY_FILE);
        if (in != null) {
            try {
                return new String(ApiStandIn.readAll(in), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
        String prop = System.getProperty("standin.key");
        if (prop != null) {
            return new String(Files.readAllBytes(new File(prop).toPath()), StandardCharsets.UTF_8);
        }
        File[] starts = {new File("").getAbsoluteFile(), codeLocation()};
        for (File start : starts) {
            for (File dir = start; dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, "stubs" + File.separator + "standin" + File.separator + KEY_FILE);
                if (f.isFile()) {
                    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                }
            }
        }
        throw new IOException("stand-in private key not found: " + KEY_FILE);
    }

    private static File codeLocation() {
        try {
            return new File(StandInRsa.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            return null;
        }
    }
}
