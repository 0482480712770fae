// Stands in for the app's decoder of server-encoded values (the RSA-encoded md5 of H5 module
// zips); the public key is the stand-in server's (stubs/standin/stand-in-private.key).
package com.melsaria.loan.utils;

import com.melsaria.hybirdLibrary.utils.RSA;

public class RSAUtils {
    /** Decimal modulus of the server's 1024-bit RSA public key. */
    public static final String MODULUS =
            "92577073099962132647461946502009956690838095888215401986031070147813363891999273285994925514450764298061248655322917345009057531407708424059901829827348316279159170363781556384687306020006709263779105888861603401008100525274101456290360684394421122879889264876517787828828191214691287687153487655008556488807";
    /** Decimal public exponent. */
    public static final String EXPONENT = "65537";

    public static String RSADecodeSection(String data) throws Exception {
        return RSA.decryptByPublicKey(data, RSA.getPublicKey(MODULUS, EXPONENT));
    }
}
