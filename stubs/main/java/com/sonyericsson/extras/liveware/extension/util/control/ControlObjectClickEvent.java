/*
 * Stand-in for the smart-extension utility library (not served by any registry here): a click on
 * an object of a layout shown on the watch. The project only passes it on.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlObjectClickEvent {
}
