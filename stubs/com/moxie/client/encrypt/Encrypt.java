// Stand-in for the MoXie SDK's Encrypt: the host app's hook that encrypts the bodies the import
// screen sends.
package com.moxie.client.encrypt;

public class Encrypt {
    private static final Encrypt INSTANCE = new Encrypt();
    private OnEncryptListener listener;

    public interface OnEncryptListener {
        String onEncrypt(String body);
    }

    public static Encrypt getInstance() {
        return INSTANCE;
    }

    public void setOnEncryptListener(OnEncryptListener listener) {
        this.listener = listener;
    }

    /** The body as the host's listener returns it; unchanged without a listener. */
    public String encrypt(String body) {
        return listener == null ? body : listener.onEncrypt(body);
    }
}
