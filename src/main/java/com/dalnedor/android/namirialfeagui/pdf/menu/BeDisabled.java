/*
 * Abstract base whose one method reports whether every option is turned off.
 */
package com.dalnedor.android.namirialfeagui.pdf.menu;

abstract class BeDisabled {

    public abstract boolean isAllDisabled();

}
