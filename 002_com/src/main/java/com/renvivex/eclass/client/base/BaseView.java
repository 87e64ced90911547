package com.renvivex.eclass.client.base;

/**
 * A screen that a presenter drives (the class exam and competition displays).
 */
public interface BaseView {
}
