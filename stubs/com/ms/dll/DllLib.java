package com.ms.dll;

import java.nio.charset.Charset;

import win32.Win32;

/**
 * Stand-in for the old vendor VM's com.ms.dll.DllLib: reads the native memory that win32.Win32 holds.
 */
public class DllLib {
    /**
     * The ANSI (windows-1252) string stored at address, up to its closing NUL.
     */
    public static String ptrToStringAnsi(int address) {
	byte[] block = Win32.MEMORY.get(address);
	int end = 0;
	while (block[end] != 0) {
	    end++;
	}
	return new String(block, 0, end, Charset.forName("windows-1252"));
    }
}
