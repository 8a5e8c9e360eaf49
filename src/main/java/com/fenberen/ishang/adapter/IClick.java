/*
 * Declares one callback, doClick, taking no arguments and returning nothing.
 */
package com.fenberen.ishang.adapter;

public interface IClick {
    void doClick();
}
