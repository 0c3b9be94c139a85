/*
 * Final class with no members, so it holds no constants or behavior.
 */
package com.lorrovio.calltoolboxpro;

public final class AppConstants {
}
