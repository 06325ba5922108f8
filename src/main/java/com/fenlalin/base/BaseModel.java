/*
 * Empty base class with no fields or methods.
 */
package com.fenlalin.base;

public class BaseModel {
}
