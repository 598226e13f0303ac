/*
 * Declares a utility class that has no fields or methods.
 */
package com.sk.utils;

public class DrawTypeUtil {
}
