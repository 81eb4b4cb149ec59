package com.jalnerio.frederic.flightrecorderproject.utils;

import java.nio.charset.Charset;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The LiveTrack24 protocol's authentication values.
 */
public class Crypto {

    private static final String HMAC_SHA1 = "HmacSHA1";

    /**
     * HMAC-SHA1 of the text with the key (both as UTF-8 bytes).
     *
     * @return the 40 lowercase hexadecimal digits of the HMAC
     * @throws SignatureException if the HMAC cannot be computed (no algorithm, empty key)
     */
    public static String hashMac(String _text, String _secretKey) throws SignatureException {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(new SecretKeySpec(_secretKey.getBytes(utf8), HMAC_SHA1));
            byte[] hmac = mac.doFinal(_text.getBytes(utf8));

            StringBuilder hex = new StringBuilder();
            for (byte b : hmac) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }

    /**
     * The password token sent in place of the password on the tracking calls.
     * token = lowercase hex of HMAC-SHA1(key = secret key, text = sessionId + password),
     * e.g. session "0" and password "pw" sign the text "0pw".
     *
     * @return the token, or "" if it cannot be computed
     */
    public static String getPasswordToken(String _sessionId, String _password, String _secretKey) {
        try {
            return hashMac(_sessionId + _password, _secretKey);
        } catch (SignatureException e) {
            return "";
        }
    }
}
