/*
 * Declares an empty class with no fields or methods.
 */
package com.jalnetix.jalnetix.messaging;

public class MainFirebaseInstanceIdService {


}
