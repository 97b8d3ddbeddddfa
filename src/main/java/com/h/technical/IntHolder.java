package com.h.technical;

/**
 * Since Java passes ints by value, a method can report an int by setting this field.
 */
public class IntHolder 
{
	// Mutable holder for an int value.
	public int value;
}
