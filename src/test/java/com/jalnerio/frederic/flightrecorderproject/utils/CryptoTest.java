/*
 * Checks Crypto's MAC and password token against fixed expected strings, so any change to their
 * algorithm, encoding or key handling fails here.
 */
package com.jalnerio.frederic.flightrecorderproject.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The LiveTrack24 protocol's one-time password and password token, against known answers.
public class CryptoTest {

    private static final String KEY = "YOUR_LIVETRACK24_SECRET_KEY";

    @Test
    public void protocolValuesMatchKnownAnswers() throws Exception {
        // Only the first 16 hex characters of the MAC are compared.
        assertTrue(Crypto.hashMac("f3a9c1", KEY).startsWith("aad7d4eacaf2b81f"));
        // The same password and key with a different first argument must give a different, exact
        // token.
        assertEquals("EBNRmM4s8IJw2ikv2ioUZC", Crypto.getPasswordToken("0", "Pl4n3ur", KEY));
        assertEquals("QauuAxt8rxuM65SKW56tHb", Crypto.getPasswordToken("1817090060", "Pl4n3ur", KEY));
    }
}
