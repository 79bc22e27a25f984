/*
 * Declares an empty abstract base type with no members.
 */
package com.jalronex.core.core;

public abstract class CoreBase
{
}
