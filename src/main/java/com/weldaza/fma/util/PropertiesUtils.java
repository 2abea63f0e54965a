package com.weldaza.fma.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the application's settings from the {@code fma.properties} file shipped on the class path.
 * The file is read once, when the class loads, so it can be used from static initializers that
 * have no Context.
 */
public class PropertiesUtils {

    private static final String TAG = PropertiesUtils.class.getSimpleName();

    private static final String PROPERTIES_FILE = "fma.properties";

    private static final Properties PROPERTIES = load();

    private static Properties load() {
        Properties properties = new Properties();
        InputStream in = PropertiesUtils.class.getClassLoader().getResourceAsStream(PROPERTIES_FILE);
        if (in == null) {
            Log.e(TAG, PROPERTIES_FILE + " not found on the class path");
            return properties;
        }
        try {
            properties.load(in);
        } catch (IOException e) {
            Log.e(TAG, "Could not read " + PROPERTIES_FILE, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) { }
        }
        return properties;
    }

    /**
     * @return the value of the key, or "" when it is not set
     */
    public static String getStringProperty(String key) {
        return getStringProperty(key, "");
    }

    /**
     * @return the value of the key, or the fallback when it is not set
     */
    public static String getStringProperty(String key, String fallback) {
        return PROPERTIES.getProperty(key, fallback).trim();
    }

    /**
     * @return the value of the key as a boolean, false when it is not set
     */
    public static boolean getBooleanProperty(String key) {
        return Boolean.parseBoolean(getStringProperty(key));
    }

    /**
     * @return the value of the key as a float, or the fallback when it is not set or not a number
     */
    public static float getFloatProperty(String key, float fallback) {
        try {
            return Float.parseFloat(getStringProperty(key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
