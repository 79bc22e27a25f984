/*
 * Class with no fields or methods, usable only as a type.
 */
package com.jalronex.core.entity;

public class ConferenceEventData {
}
