/*
 * Empty class with no state; an instance carries only its type.
 */
package com.draralio.sdk.ui.event;

public class FollowListEvent
{
    public FollowListEvent(){}
}
