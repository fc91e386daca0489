/*
 * Declares two private argument key names, param1 and param2.
 */
package com.dalvavex.app.fragments

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
