/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.garterix.metra;

public class MetraTrainCorridorStations {
}
