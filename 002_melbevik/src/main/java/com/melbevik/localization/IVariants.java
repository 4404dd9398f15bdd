package com.melbevik.localization;

/**
 * Variant codes stored under the "variant code" context key.
 */
public interface IVariants {

	/**
	 * The ISO8859 variant.
	 */
	public static final String ISO_8859 = "iso_8859";

	/**
	 * The Shift_JIS variant.
	 */
	public static final String SHIFT_JIS_VARIANT = "Shift_JIS";

}
