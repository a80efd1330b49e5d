/*
 * Declares a public class with no fields or methods.
 */
package com.telrazo.gamebox.version;

public class NetworkFileDownloader {

}
