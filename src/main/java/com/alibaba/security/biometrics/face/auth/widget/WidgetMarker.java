/*
 * Empty marker interface that declares no methods for its implementers.
 */
package com.alibaba.security.biometrics.face.auth.widget;

public interface WidgetMarker {

}
