/*
 * Receives text edits with the same arguments as TextWatcher.onTextChanged.
 */
package com.melsaria.loan.view;

public interface PasswordChangeListener {
   void onTextChanged(CharSequence s, int start, int before, int count);
}
