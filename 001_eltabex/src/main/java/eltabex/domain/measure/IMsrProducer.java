package eltabex.domain.measure;

import java.util.List;

import eltabex.domain.INamed;

/** Objects that produce measurements (e.g., devices, assigned variables, etc.). */

public interface IMsrProducer extends INamed
 {
  /** Get every measurement produced by the object. */
  List<? extends ObjectMsr> getMeasurements();
 
  /** Return the measurement corresponding to the variable Id specified.
    * Will be null if an invalid Id. specified. 
    */
  ObjectMsr getMeasurement(int varId);
 }
