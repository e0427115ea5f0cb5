/*
 * Plain data holder pairing a file name with a name, without any behaviour or checks.
 */
package com.obveno;

public class MediaCache {
	public String fileName;
	public String name;
	
}
