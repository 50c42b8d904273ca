import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A closed track read from an ".sp" resource: a big-endian int count, then count (x, y, z)
 * float triples, the centre line about 10 units apart. The last point joins the first.
 */
public class Track {
  public TrackContact[] points;

  public Track(byte[] data) {
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      int count = in.readInt();
      points = new TrackContact[count];
      for (int i = 0; i < count; i++) {
        points[i] = new TrackContact();
        points[i].position = new Vec3(in.readFloat(), in.readFloat(), in.readFloat());
      }
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    Vec3 up = new Vec3(0.0F, 1.0F, 0.0F);
    for (int i = 0; i < points.length; i++) {
      TrackContact p = points[i];
      p.forward = points[(i + 1) % points.length].position.sub(p.position);
      p.forward.normalize();
      p.side = Vec3.cross(p.forward, up);
      p.side.normalize();
      p.normal = Vec3.cross(p.side, p.forward);
      p.normal.normalize();
    }
  }

  /**
   * Index of the point nearest pos, searched 20 points either side of hint; the whole track is
   * searched when that finds nothing within 100 units. -1 when the track has no points.
   */
  public int findSegment(Vec3 pos, int hint) {
    int best = nearest(pos, hint - 20, hint + 20, 10000.0F);
    return best != -1 ? best : nearest(pos, 0, points.length - 1, Float.MAX_VALUE);
  }

  // The point from..to (indices wrap around the loop) nearest pos and nearer than the limit
  private int nearest(Vec3 pos, int from, int to, float limit) {
    int best = -1;
    for (int i = from; i <= to; i++) {
      int j = (i % points.length + points.length) % points.length;
      float d = distance2(pos, points[j].position);
      if (d < limit) {
        limit = d;
        best = j;
      }
    }
    return best;
  }

  private static float distance2(Vec3 a, Vec3 b) {
    float dx = a.x - b.x;
    float dy = a.y - b.y;
    float dz = a.z - b.z;
    return dx * dx + dy * dy + dz * dz;
  }

  /**
   * The point whose plane is the ground at segment, offset points further along the track.
   */
  public TrackContact contact(int segment, float offset) {
    return points[(segment + (int) offset) % points.length];
  }

  /**
   * The road's up vector under the rider: the normals of the point at segment (moved by offset
   * like contact) and of the next point, blended by how far the rider is between the two.
   */
  public Vec3 groundNormal(int segment, float offset, Rider rider) {
    TrackContact p = contact(segment, offset);
    TrackContact next = points[(segment + (int) offset + 1) % points.length];
    Vec3 toRider = new Vec3(rider.posX, rider.posY, rider.posZ).sub(p.position);
    float t = Vec3.dot(toRider, p.forward) / (float) Math.sqrt(distance2(next.position, p.position));
    if (t < 0.0F)
      t = 0.0F;
    if (t > 1.0F)
      t = 1.0F;
    Vec3 normal = p.normal.copy();
    normal.blend(next.normal, t);
    normal.normalize();
    return normal;
  }

  public void release() {
    points = null;
  }
}
