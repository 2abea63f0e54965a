package com.weldaza.fma.util;

import com.joanzapata.android.iconify.Iconify;

/**
 * Finds an icon by its glyph character.
 */
public class IconValueHelper {

  /**
   * Searches for an Iconify IconValue with the specified character.
   *
   * @param iconChar The character to use for searching.
   * @return The {@link Iconify.IconValue} or {@code null}.
   */
  public static Iconify.IconValue iconValueFromChar(char iconChar) {
    // Linear scan over all values; the first match wins, and null is returned when nothing
    // matches.
    Iconify.IconValue match = null;
    Iconify.IconValue entries[] = Iconify.IconValue.values();
    for (Iconify.IconValue entry : entries) {
      if (entry.character() == iconChar) {
        match = entry;
        break;
      }
    }

    return match;
  }

}
