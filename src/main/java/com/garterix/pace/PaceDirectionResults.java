/*
 * Declares an empty class with no fields or methods.
 */
package com.garterix.pace;

public class PaceDirectionResults {
}
