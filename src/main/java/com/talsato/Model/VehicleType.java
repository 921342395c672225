/*
 * A model type with no fields or behaviour.
 */
package com.talsato.Model;

public class VehicleType {
}
