/*
 * Checks a purchase's signature against an RSA public key given in Base64. verifyPurchase rejects
 * empty inputs, parsePublicKey decodes the key from its X.509 form, and verifySignature checks a
 * SHA1withRSA signature over the data. A bad signature gives false, while a malformed key surfaces
 * as an exception that the billing caller treats as invalid.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class RsaVerifier {
    /**
     * Expects Base64 of an X.509 SubjectPublicKeyInfo encoding; a missing RSA implementation is
     * treated as fatal rather than as a bad key.
     */
    public static PublicKey parsePublicKey(String publicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    public static boolean verifySignature(PublicKey key, String data, String signature) {
        byte[] signatureBytes;
        try {
            // A signature that is not valid Base64 counts as a plain mismatch, not an error.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            sig.update(data.getBytes());
            return sig.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            // Key and signature errors are logged and then end as false at the bottom.
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // TextUtils.isEmpty also counts null as empty, so a null argument gives false rather than
        // an exception.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = RsaVerifier.parsePublicKey(base64PublicKey);
        return RsaVerifier.verifySignature(key, signedData, signature);
    }
}
