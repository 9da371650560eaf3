/*
 * Contract with two string accessors, one for a page and one for an id.
 */
package com.draralio.sdk.uibase.ui.adapter.viewholder;

public interface ViewPropertyHolder {
    String getPage();
    String getId();
}
