/*
 * Empty base class for model types in the MVP layer.
 */
package com.draralio.sdk.uibase.mvp;

public class BaseModel {
}
