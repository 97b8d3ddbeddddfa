package com.h.technical;

/**
 * Chooses between the default calculation behaviour and Metastock-compatible results.
 */
public enum CompatibilityMode 
{
	/**< Default behaviour. */
	Default,
	/**< Compatibility with Metastock. */
	Metastock
	
}
