/*
 * Callback contract with one method taking a selected speed value and two argument-less actions.
 */
package com.elnenex.accplugin.floatview;

public  interface  PanelCallback {
    public abstract  void  onSelect(int speed);
    public abstract  void  onPrimaryAction();
    public abstract  void  onSecondaryAction();
}
