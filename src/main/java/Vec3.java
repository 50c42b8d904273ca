/**
 * A 3D vector. add, sub, scale and opposite return new vectors; translate, blend and
 * normalize change this one.
 */
public class Vec3 {
  public float x, y, z;

  public Vec3(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public Vec3(Vec3 v) {
    this(v.x, v.y, v.z);
  }

  public Vec3 copy() {
    return new Vec3(x, y, z);
  }

  public Vec3 add(Vec3 v) {
    return new Vec3(x + v.x, y + v.y, z + v.z);
  }

  public Vec3 sub(Vec3 v) {
    return new Vec3(x - v.x, y - v.y, z - v.z);
  }

  public Vec3 scale(float f) {
    return new Vec3(x * f, y * f, z * f);
  }

  // The opposite vector: the other edge in Rider's wall test, "already passed" in updateProgress
  public Vec3 opposite() {
    return new Vec3(-x, -y, -z);
  }

  public void translate(float dx, float dy, float dz) {
    x += dx;
    y += dy;
    z += dz;
  }

  // Moves this vector the fraction t of the way towards v
  public void blend(Vec3 v, float t) {
    x += (v.x - x) * t;
    y += (v.y - y) * t;
    z += (v.z - z) * t;
  }

  public void normalize() {
    float length = (float) Math.sqrt(x * x + y * y + z * z);
    if (length > 0.0F) {
      x /= length;
      y /= length;
      z /= length;
    }
  }

  public static float dot(Vec3 a, Vec3 b) {
    return a.x * b.x + a.y * b.y + a.z * b.z;
  }

  public static Vec3 cross(Vec3 a, Vec3 b) {
    return new Vec3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
  }
}
