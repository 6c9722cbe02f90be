/*
 * Common root type for plugin agents that BaseManager creates by reflection and keeps in its list.
 */
package com.ly.child;

public abstract class BaseAgent {
}
