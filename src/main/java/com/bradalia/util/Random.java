/*
 * Holds one SecureRandom instance shared by the whole process.
 */
package com.bradalia.util;

import java.security.SecureRandom;

public class Random {
    public static final SecureRandom secureRandom = new SecureRandom();
}
