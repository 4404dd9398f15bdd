/*
 * Callback for reporting whether validation failed or passed.
 */
package com.melbevik.util.ui;

public interface WantsValidationStatus {
   public void validateFailed();

   public void validatePassed();
}
