package com.melsaria.loan.base64;

import java.io.IOException;

/**
 * A <code>CharacterEncodingException</code> that indicates the format of the
 * input bytes was malformed.
 */
public class CEFormatException extends IOException {
	/**
	 * Constructs a CEFormatException with the given detail message.
	 */
	public CEFormatException(String s) {
		super(s);
	}
}
