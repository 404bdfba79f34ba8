/*
 * Declares an empty class with no constants or members.
 */
package com.yunos.tv.baseui.utils;

public class BaseConst {

}
