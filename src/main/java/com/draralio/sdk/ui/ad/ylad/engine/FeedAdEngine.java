/*
 * Declares an empty class with no fields or methods.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

public class FeedAdEngine {
}
