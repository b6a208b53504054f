/*
 * Closed-form damped spring solver. updateState takes an elapsed time in milliseconds plus the
 * last value and velocity, and returns where the spring is after that time. It picks the over-,
 * critically or under-damped solution by dampingRatio. The parameters derived from stiffness and
 * dampingRatio are computed on the first call and cached, so finalPosition must be set before
 * then.
 */
package app.anim;

public final class SpringForce {
  /**
   * Used directly as the natural angular frequency ω in the formulas. The constructors set it to
   * sqrt(1500), about 38.73.
   */
  public double stiffness;

  public double velocityThreshold;

  /**
   * Double.MAX_VALUE means unset; the first updateState call throws in that case.
   */
  public double finalPosition;

  public double dampingRatio;

  public double displacementThreshold;

  public double dampedFrequency;

  public double overdampedRoot1;

  public double overdampedRoot2;

  /**
   * Once true, later changes to stiffness or dampingRatio do not refresh the cached roots or
   * dampedFrequency.
   */
  public boolean initialized;

  /**
   * Returned by every updateState call and overwritten each time, so callers must read it before
   * calling again.
   */
  public final DynamicAnimation.ValueVelocity state = new DynamicAnimation.ValueVelocity();

  public final DynamicAnimation.ValueVelocity updateState(long deltaT, double lastDisplacementFromEquilibrium,
                                             double lastVelocity) {
    if (!initialized) {
      // Ensure that the final position is set.
      if (finalPosition == Double.MAX_VALUE) {
        throw new IllegalStateException("Error: Final position of the spring must be set before the "
                + "animation starts");
      }
      // Calculate the parameters associated with the coil.
      if (dampingRatio > 1) { // over damping
        // The solution will be of the format x(t) = e^(r1*t) + e^(r2*t).
        overdampedRoot1 = -stiffness * dampingRatio + stiffness * Math.sqrt(dampingRatio * dampingRatio
                - 1);
        overdampedRoot2 = -stiffness * dampingRatio - stiffness * Math.sqrt(dampingRatio * dampingRatio
                - 1);
      } else if (dampingRatio >= 0 && dampingRatio < 1) { // under damping
        // Example with the defaults: 38.73 × sqrt(1 − 0.25) ≈ 33.54 rad/s.
        dampedFrequency = stiffness * Math.sqrt(1 - dampingRatio * dampingRatio);
      }
      initialized = true;
    }

    double currentPosition;
    double currentVelocity;
    // Converts milliseconds to seconds: 16 ms becomes 0.016.
    double deltaT2 = (double) deltaT / 1000f;

    // Private intermediate variables used in calculating the current position and velocity. Their
    // names match up with what they represent in the analytical solution of a dampened coil.
    double A = lastDisplacementFromEquilibrium - finalPosition;
    double B;
    if (dampingRatio > 1) { // over damping
      double coeff1;
      double coeff2;
      coeff1 =
              (lastDisplacementFromEquilibrium - finalPosition
                      - ((overdampedRoot2 * A - lastVelocity) / (overdampedRoot2 - overdampedRoot1)));
      coeff2 =
              (overdampedRoot2 * A - lastVelocity) / (overdampedRoot2 - overdampedRoot1);
      currentPosition =
              coeff1 * Math.pow(Math.E, overdampedRoot2 * deltaT2)
                      + coeff2 * Math.pow(Math.E, overdampedRoot1 * deltaT2);
      currentVelocity =
              coeff1
                      * overdampedRoot2
                      * Math.pow(Math.E, overdampedRoot2 * deltaT2)
                      + coeff2
                      * overdampedRoot1
                      * Math.pow(Math.E, overdampedRoot1 * deltaT2);
    } else if (dampingRatio == 1) {
      // Critically damped: x(t) = (A + Bt)e^(−ωt) with B = v0 + ωA; the velocity is the derivative
      // of x(t).
      B = lastVelocity + stiffness * A;
      currentPosition = (A + B * deltaT2) * Math.pow(Math.E, -stiffness * deltaT2);
      currentVelocity =
              (A + B * deltaT2) * Math.pow(Math.E, -stiffness * deltaT2) * -stiffness
                      + (B) * Math.pow(Math.E, -stiffness * deltaT2);
    } else {
      // Under-damped: x(t) = e^(−ζωt)(A cos ωd t + B sin ωd t) with B = (ζωA + v0)/ωd.
      double coeff = 1 / dampedFrequency;
      B = coeff
              * (dampingRatio * stiffness * A + lastVelocity);
      currentPosition =
              Math.pow(Math.E, -stiffness * dampingRatio * deltaT2)
                      * ((A * Math.cos(dampedFrequency * deltaT2)
                      + (B * Math.sin(dampedFrequency * deltaT2))));
      currentVelocity =
              -stiffness
                      * currentPosition
                      * dampingRatio
                      + Math.pow(Math.E, -dampingRatio * stiffness * deltaT2)
                      * (-dampedFrequency * A * Math.sin(dampedFrequency * deltaT2)
                      + dampedFrequency * B * Math.cos(dampedFrequency * deltaT2));
    }
    // Adding finalPosition turns the displacement back into an absolute value. Callers pass an
    // absolute value, which A converted into a displacement.
    state.value = (float) (currentPosition + finalPosition);
    state.velocity = (float) currentVelocity;
    return state;
  }

  public SpringForce() {
    stiffness = Math.sqrt(1500f);
    dampingRatio = 0.5;
    initialized = false;
    finalPosition = Double.MAX_VALUE;
  }

  public SpringForce(float finalPosition) {
    stiffness = Math.sqrt(1500f);
    dampingRatio = 0.5;
    initialized = false;
    this.finalPosition = finalPosition;
  }
}
