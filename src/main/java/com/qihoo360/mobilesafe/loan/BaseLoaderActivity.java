/*
 * AppCompatActivity base whose onCreate only defers to the superclass, adding no behavior of its
 * own.
 */
package com.qihoo360.mobilesafe.loan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseLoaderActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
