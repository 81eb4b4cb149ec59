package com.jalnerio.frederic.flightrecorderproject.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * The LiveTrack24 protocol's authentication values.
 */
public class Crypto {

    private static final String HMAC_SHA256 = "HmacSHA256";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * HMAC-SHA256 of the text with the key (both as UTF-8 bytes).
     *
     * @return the 64 lowercase hexadecimal digits of the HMAC
     * @throws SignatureException if the HMAC cannot be computed (no algorithm, empty key)
     */
    public static String hashMac(String _text, String _secretKey) throws SignatureException {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA256);
            // An empty key makes SecretKeySpec throw IllegalArgumentException, which is reported
            // as SignatureException.
            mac.init(new SecretKeySpec(_secretKey.getBytes(UTF8), HMAC_SHA256));
            return hex(mac.doFinal(_text.getBytes(UTF8)));
        } catch (Exception e) {
            // Any failure, including a null text or key, keeps only the cause's message.
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }

    /**
     * The password token sent in place of the password on the tracking calls.
     * p = md5hex(password in lower case), a = md5hex(p + sessionId);
     * token = base64url, without padding, of the raw MD5 of a + p + secret key.
     *
     * @return the token, or "" if it cannot be computed
     */
    public static String getPasswordToken(String _sessionId, String _password, String _secretKey) {
        try {
            // Locale.US keeps lowercasing the same on every device, whatever its language.
            String p = hex(md5(_password.toLowerCase(Locale.US)));
            String a = hex(md5(p + _sessionId));
            // MD5 gives 16 bytes, which is 22 URL-safe Base64 characters without padding or
            // newline.
            return Base64.encodeToString(md5(a + p + _secretKey), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            // A computed token is always 22 characters, so "" marks failure.
            return "";
        }
    }

    private static byte[] md5(String _text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(_text.getBytes(UTF8));
    }

    // lowercase hexadecimal digits of the bytes
    private static String hex(byte[] _bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : _bytes) {
            // The mask undoes sign extension of the byte. Each byte always gives two digits,
            // leading zero included, so 32 bytes give 64 digits.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16));
            hex.append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
