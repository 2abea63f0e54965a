package com.weldaza.fma.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Builds the formatter for prices in the studio's locale and currency.
 */
public class CurrencyHelper {

    protected static final String TAG = CurrencyHelper.class.getSimpleName();

    /**
     * Returns a currency formatter for the studio.
     *
     * @param studioLocale      the studio locale as the server sends it, such as "EN-US" or
     *                          "en_US"; null or empty means the device locale
     * @param useRegionCurrency 1 (or null) to show the currency of the studio's region; 0 to show
     *                          the currency of the device's locale in the studio's number format
     * @return the formatter for double amounts
     */
    public static NumberFormat getFormatter(String studioLocale, Integer useRegionCurrency) {
        Locale locale = Locale.getDefault();
        if (studioLocale != null && studioLocale.length() > 0) {
            // "EN-US" and "en_US" both give language "en" and region "US"; any parts after the
            // second are ignored.
            String[] parts = studioLocale.split("[-_]");
            locale = parts.length > 1 ? new Locale(parts[0].toLowerCase(Locale.US), parts[1].toUpperCase(Locale.US))
                    : new Locale(parts[0].toLowerCase(Locale.US));
        }
        NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
        // Null counts as the region currency. With 0 only the currency changes; separators and
        // grouping stay those of the studio locale.
        if (useRegionCurrency != null && useRegionCurrency == 0) {
            formatter.setCurrency(NumberFormat.getCurrencyInstance().getCurrency());
        }
        return formatter;
    }
}
