/*
 * Serializable base type with a fixed serialVersionUID and no fields.
 */
package com.melsaria.loan.dto;

import java.io.Serializable;

public class Base implements Serializable {
    private static final long serialVersionUID = 1L;

}
