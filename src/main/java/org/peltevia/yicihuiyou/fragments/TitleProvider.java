/*
 * Contract for objects that supply a display title through getTitle().
 */
package org.peltevia.yicihuiyou.fragments;

public interface TitleProvider {
    CharSequence getTitle();
}
