/**
 * One point of a track's centre line: its position, the unit direction to the next point
 * (forward), the horizontal unit vector to the rider's right (side) and the road's up vector
 * (normal). The ground there is the plane through position with that normal.
 */
public class TrackContact {
  public Vec3 position;
  public Vec3 forward;
  public Vec3 side;
  public Vec3 normal;
}
