/*
 * Checked IOException subclass that adds no message, fields or methods.
 */
package com.melsaria.loan.base64;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
