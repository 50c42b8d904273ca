public class MathUtil {
  /**
   * Heading in degrees of the direction (x, z): 0 along +Z, 90 along +X. A rotation by this
   * angle about Y turns an object's Z axis onto (x, z), as Rider.reset does.
   */
  public static float angle(float x, float z) {
    if (x != x) { // Rider's slip angle at standstill is 0 / 0
      return 0.0F;
    }
    return (float) Math.toDegrees(Math.atan2(x, z));
  }
}
