/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.lantara.xizhi_common.glidev3;

public class GlideCircleTransform {
}
