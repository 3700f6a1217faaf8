/*
 * Holds the selected and normal ARGB colours for title text.
 */
package com.qualabex.tool;

public class Constant {
    /*标题字体颜色*/
    public  static final  int INDEX_COLOR_SEL = 0xFFFFFFFF;
    /*标题字体颜色*/
    public  static final  int INDEX_COLOR_NOR = 0xFF181818;
}
