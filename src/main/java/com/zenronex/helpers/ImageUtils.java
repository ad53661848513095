/*
 * Declares an empty helper class with no fields or methods.
 */
package com.zenronex.helpers;

public class ImageUtils {
}
