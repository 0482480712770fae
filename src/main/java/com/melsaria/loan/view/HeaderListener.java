/*
 * Callback contract for building a header from four string values.
 */
package com.melsaria.loan.view;

public interface HeaderListener {

    void onHeader(String title,
                  String leftBtnStatus,
                  String leftCallback,
                  String rightText);
}
