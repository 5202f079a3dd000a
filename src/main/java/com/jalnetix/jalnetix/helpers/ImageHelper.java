/*
 * Declares an empty class with no fields or methods.
 */
package com.jalnetix.jalnetix.helpers;

public class ImageHelper {
}
