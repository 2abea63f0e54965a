package com.weldaza.fma.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a string that can be kept in SharedPreferences, and back. The
 * string is the object's Java serialization written as lower-case hexadecimal digits.
 */
public class ObjectSerializer {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private ObjectSerializer() {
    }

    /**
     * Serializes the object, including everything it refers to.
     *
     * @param obj the object to store; null gives null, which {@link #deserialize} turns back into
     *            null
     * @return the object as a string of hexadecimal digits, or null
     * @throws IOException when the object or something it refers to cannot be serialized
     */
    public static String serialize(Serializable obj) throws IOException {
        if (obj == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(obj);
        } finally {
            out.close();
        }
        return encodeBytes(bytes.toByteArray());
    }

    /**
     * Reads back an object written by {@link #serialize}.
     *
     * @param str the string; null or empty gives null
     * @return the object, to be cast by the caller
     * @throws IOException when the string is not a serialized object, for example because it was
     *             cut short or is not hexadecimal
     * @throws ClassNotFoundException when a class of the stored object no longer exists
     */
    public static Object deserialize(String str) throws IOException, ClassNotFoundException {
        if (str == null || str.length() == 0) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(decodeBytes(str)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    private static String encodeBytes(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    private static byte[] decodeBytes(String str) throws IOException {
        if (str.length() % 2 != 0) {
            throw new IOException("Serialized data has an odd number of digits");
        }
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(str.charAt(2 * i), 16);
            int low = Character.digit(str.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IOException("Serialized data holds a character that is not a hex digit");
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
