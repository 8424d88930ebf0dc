/*
 * Two-valued health verdict, HEALTHY or ILL, held by each SystemState.
 */
package com.dratetro.central.health.api;

public enum Condition {
    HEALTHY,
    ILL
}
