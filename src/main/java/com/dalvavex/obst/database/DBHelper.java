/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.dalvavex.obst.database;

public class DBHelper {
}
