package com.ms.dll;

/**
 * Stand-in for the old vendor VM's com.ms.dll.Callback: the base class of a procedure that the
 * system calls. A subclass declares one method named callback; win32.Win32 calls it.
 */
public abstract class Callback {
}
