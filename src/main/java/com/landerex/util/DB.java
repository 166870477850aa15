/*
 * Empty subclass whose behaviour comes entirely from DBFunctions.
 */
package com.landerex.util;

public class DB extends DBFunctions {

}
