#!/usr/bin/env python3
"""Writes the six track centre lines src/main/resources/1.sp .. 6.sp read by Track.java.

Format: a big-endian int count, then count big-endian float triples (x, y, z). Each track is a
closed loop (the last point joins the first) with points about 10 units apart. Point 0 is the
start line and point count-10 the grid; the direction there matches GameLevel.resetRace's
trackAngle (a heading in degrees: 0 is +z, 90 is +x).

Tracks 1, 3 and 6 are played by StarLevel's worlds 0, 1 and 2: they pass the stars in order,
each star group while its track section (GameLevel.resetRace's section bounds) or the one
before it is current, and the ground rises under a star sitting higher than 13. The other
tracks are flat loops. Tracks 1, 3 and 5, which StuntLevel plays, get ramps to jump from (RAMPS).
Run: python3 tools/make_tracks.py (from the project directory).
"""
import math
import os
import struct

# Section bounds per track (GameLevel.resetRace), the start heading (trackAngle) and the
# lowest point count any caller needs (CheckpointScene's checkpoints, the section bounds).
SECTIONS = {
    1: [0, 96, 177, 257, 315, 389, 463, 553, 643, 740, 815, 914],
    2: [0, 114, 240, 401, 543, 672, 849, 973, 1129, 1263, 1391],
    3: [0, 46, 129, 220, 328, 435, 522, 647, 711, 757, 823, 890, 970, 1047, 1097],
    4: [0, 97, 149, 221, 283, 391, 454, 525, 615, 645, 708, 736, 833, 883, 922],
    5: [0, 88, 175, 274, 384, 466, 536, 600, 692, 797, 882, 942, 1001, 1072, 1152],
    6: [0, 74, 197, 297, 378, 454, 522, 609, 706, 796, 877, 962, 1025, 1104, 1210],
}
HEADING = {1: -90, 2: 90, 3: -90, 4: 180, 5: 210, 6: 90}
MIN_COUNT = {1: 930, 2: 1408, 3: 1110, 4: 938, 5: 1168, 6: 1220}
BOUNDS = (-2283, -1898, 2269, 1692)  # GameLevel.trackBounds: minX, minZ, maxX, maxZ

# StarLevel's star groups (starThresholds) and positions (x, y, z), by world.
STAR_GROUPS = {
    1: [0, 4, 10, 14, 18, 21, 25, 32, 38, 45, 51, 54],
    3: [0, 2, 6, 12, 21, 28, 33, 41, 46, 49, 52, 55, 60, 63, 64],
    6: [0, 3, 7, 11, 14, 17, 21, 25, 30, 34, 37, 41, 43, 47, 52],
}
STARS = {
    1: [(-396.0, 13.0, -938.5), (-526.13, 13.0, -938.5), (-709.11, 42.06, -938.53),
        (-773.71, 68.18, -938.53), (-820.92, 23.25, -938.53), (-983.45, 50.25, -938.53),
        (-1031.37, 18.86, -938.53), (-1122.83, 13.0, -938.53), (-1431.04, 13.0, -821.94),
        (-1452.61, 13.0, -648.09), (-1386.76, 13.0, -496.55), (-1196.61, 13.0, -339.19),
        (-872.63, 44.9, -375.21), (-787.55, 81.17, -386.58), (-733.62, 26.37, -392.32),
        (-573.75, 65.2, -405.76), (-533.11, 30.09, -409.04), (-347.19, 30.09, -427.76),
        (-347.19, 30.09, -427.76), (-0.15, 13.0, -310.55), (110.97, 13.0, -32.05),
        (-116.77, 13.0, 212.15), (-356.86, 13.0, 128.47), (-555.79, 13.0, 109.26),
        (-577.74, 13.0, 312.31), (-424.08, 67.68, 498.89), (-371.11, 89.76, 560.14),
        (-333.37, 37.95, 594.86), (-259.25, 53.03, 688.22), (-219.17, 13.0, 729.13),
        (-125.23, 13.0, 835.78), (71.61, 13.0, 932.61), (198.6, 13.0, 772.28),
        (231.93, 13.0, 607.2), (381.14, 13.0, 438.94), (595.44, 13.0, 377.03),
        (723.36, 13.0, 352.16), (807.12, 13.0, 426.43), (963.58, 13.0, 453.3),
        (1107.4, 13.0, 603.44), (1230.67, 13.0, 775.7), (1409.25, 13.0, 804.15),
        (1466.15, 13.0, 597.12), (1372.9, 38.82, 381.35), (1363.25, 72.25, 314.19),
        (1342.24, 18.64, 259.22), (1307.13, 43.75, 137.75), (1271.18, 13.0, -16.6),
        (1213.05, 53.62, -239.1), (1189.53, 85.69, -319.14), (1175.15, 30.53, -366.69),
        (1142.39, 13.0, -455.35), (1055.73, 13.0, -727.38), (841.72, 13.0, -898.16)],
    3: [(-536.5, 13.0, 1566.0), (-725.39, 13.0, -1565.95), (-976.19, 13.0, -1565.95),
        (-1160.72, 88.34, -1571.79), (-1235.83, 13.0, -1575.73), (-1483.44, 13.0, -1453.08),
        (-1486.13, 13.0, -1172.07), (-1346.08, 13.0, -1056.51), (-1206.86, 25.22, -990.49),
        (-1102.41, 68.33, -945.88), (-958.06, 38.09, -876.3), (-842.6, 13.0, -807.37),
        (-687.8, 31.0, -748.55), (-638.66, 31.0, -735.69), (-554.5, 71.01, -687.56),
        (-455.72, 15.0, -631.82), (-350.13, 13.0, -537.57), (-289.06, 13.0, -404.66),
        (-362.7, 13.0, -306.77), (-381.87, 28.99, -172.1), (-436.74, 56.95, -78.02),
        (-531.42, 23.12, 116.11), (-602.06, 13.0, 262.76), (-661.01, 30.76, 367.46),
        (-736.94, 96.6, 501.8), (-793.76, 13.0, 618.35), (-867.05, 60.08, 809.58),
        (-939.54, 15.0, 915.26), (-946.13, 13.0, 1077.19), (-946.33, 13.0, 1220.03),
        (-880.27, 13.0, 1371.34), (-738.11, 13.0, 1480.97), (-506.74, 13.0, 1532.67),
        (-429.52, 24.18, 1532.71), (-354.6, 63.37, 1532.71), (-272.19, 30.37, 1532.71),
        (-111.92, 21.86, 1532.71), (9.83, 51.86, 1532.71), (60.18, 13.0, 1535.5),
        (250.62, 13.0, 1491.21), (433.35, 13.0, 1369.45), (519.25, 13.0, 1111.76),
        (490.47, 30.43, 974.4), (490.47, 75.23, 870.0), (473.85, 14.99, 803.44),
        (472.76, 30.61, 683.22), (471.29, 13.0, 497.9), (587.31, 13.0, 299.22),
        (790.14, 13.0, 228.87), (940.75, 42.47, 228.87), (1051.84, 83.07, 232.06),
        (1334.39, 13.0, 230.89), (1546.61, 13.0, -31.74), (1257.01, 13.0, -301.4),
        (974.92, 80.14, -272.41), (875.92, 13.0, -266.94), (586.82, 13.0, -314.08),
        (471.25, 13.0, -544.91), (480.76, 34.94, -741.27), (490.81, 84.44, -843.94),
        (490.81, 15.83, -971.07), (490.81, 29.09, -1131.23), (462.39, 13.0, -1434.46),
        (145.36, 13.0, -1583.72)],
    6: [(-380.42, 13.0, -765.29), (-197.29, 13.0, -779.97), (-6.28, 13.0, -775.32),
        (394.38, 13.0, -757.47), (548.49, 13.0, -397.36), (396.79, 44.95, -276.7),
        (330.65, 55.05, -219.56), (145.31, 42.52, -72.32), (-1.84, 20.5, 26.35),
        (-86.13, 51.81, 89.92), (-269.47, 11.57, 258.58), (-14.42, 13.0, 667.42),
        (315.46, 77.73, 446.13), (453.53, 28.19, 303.3), (678.18, 57.04, 140.97),
        (824.08, 17.54, 22.29), (1011.35, 21.36, -136.2), (1223.97, 13.0, -159.77),
        (1355.02, 19.29, 69.76), (1358.5, 47.66, 216.31), (1356.85, 35.92, 364.06),
        (1362.65, 59.29, 467.0), (1375.23, 14.0, 583.19), (1375.23, 54.99, 779.6),
        (1157.06, 13.0, 1014.74), (868.05, 34.21, 1014.74), (741.12, 67.98, 1014.74),
        (81.78, 92.05, 1014.74), (207.0, 32.05, 1014.74), (491.9, 54.19, 1014.74),
        (-165.15, 13.0, 1007.87), (-419.23, 13.0, 898.89), (-555.5, 13.0, 702.4),
        (-617.9, 18.95, 501.81), (-636.47, 58.07, 360.28), (-677.91, 31.69, 161.41),
        (-691.87, 51.03, -37.27), (-866.12, 9.93, -245.34), (-1144.27, 13.0, -93.01),
        (-1134.53, 53.96, 155.0), (-1134.33, 25.54, 408.63), (-1127.6, 13.0, 594.85),
        (-1409.97, 13.0, 594.85), (-1383.37, 77.71, 352.9), (-1443.92, 33.76, 59.9),
        (-1425.49, 75.57, -48.96), (-1410.96, 13.0, -219.65), (-1410.96, 26.77, -392.23),
        (-1410.96, 38.47, -504.8), (-1324.35, 13.0, -774.36), (-986.96, 43.0, -774.36),
        (-879.97, 81.52, -774.36)],
}
# Where the loop starts (point 0) and the stars it skips or takes out of order:
# world 1's first star has z +1566 while the next ones lie near z -1566 and its group must be met
# in the first 46 points, so the loop passes (-536.5, -1566) instead; world 2's stars 27..29 lie
# on one line in reverse (x 82, 207, 492 after 741), and a group is collected in any order, so
# the loop meets them as 29, 28, 27.
START = {1: (-250.0, -938.5), 3: (-400.0, -1566.0), 6: (-520.0, -770.0)}
# a last waypoint that lines the grid up with the start heading
FINISH = {3: (-150.0, -1566.0)}
PATH_STARS = {3: {0: (-536.5, -1566.0)}}
ORDER = {6: list(range(27)) + [29, 28, 27] + list(range(30, 52))}

# The jumps of StuntLevel's tracks 1, 3 and 5: the lip of each ramp, on the crest of a star hill
# on tracks 1 and 3 and spread along the flat track 5.
RAMPS = {1: [46, 215, 442, 738, 808], 3: [65, 345, 629, 738], 5: list(range(100, 1100, 110))}
RAMP_LENGTH, RAMP_HEIGHT, RAMP_FALL = 8, 25.0, 5

SLOPE = 0.3        # steepest rise or fall of the ground
REACH = 14.0       # largest height difference between a star and the rider's centre



def catmull_rom(p):
    """Centripetal Catmull-Rom through the closed list p, as (point, arc length) samples ending
    back at p[0]; also the arc length at each p[i] and the total."""
    n = len(p)
    out, anchor_s, s, prev = [], [], 0.0, p[0]

    def lerp(a, b, ta, tb, t):
        return tuple(((tb - t) * a[j] + (t - ta) * b[j]) / (tb - ta) for j in range(2))
    for i in range(n):
        p0, p1, p2, p3 = p[i - 1], p[i], p[(i + 1) % n], p[(i + 2) % n]
        t0 = 0.0
        t1 = t0 + max(math.hypot(p1[0] - p0[0], p1[1] - p0[1]), 1e-3) ** 0.5
        t2 = t1 + max(math.hypot(p2[0] - p1[0], p2[1] - p1[1]), 1e-3) ** 0.5
        t3 = t2 + max(math.hypot(p3[0] - p2[0], p3[1] - p2[1]), 1e-3) ** 0.5
        steps = max(8, int(math.hypot(p2[0] - p1[0], p2[1] - p1[1]) / 2))
        for k in range(steps):
            t = t1 + (t2 - t1) * k / steps
            a1, a2, a3 = lerp(p0, p1, t0, t1, t), lerp(p1, p2, t1, t2, t), lerp(p2, p3, t2, t3, t)
            c = lerp(lerp(a1, a2, t0, t2, t), lerp(a2, a3, t1, t3, t), t1, t2, t)
            s += math.hypot(c[0] - prev[0], c[1] - prev[1])
            if k == 0:
                anchor_s.append(s)
            out.append((c, s))
            prev = c
    s += math.hypot(p[0][0] - prev[0], p[0][1] - prev[1])
    out.append((p[0], s))
    return out, anchor_s, s


def sample(curve, s):
    """Point of the (point, arc length) samples at arc length s, linear between samples."""
    lo, hi = 0, len(curve) - 2
    while lo < hi:
        mid = (lo + hi + 1) // 2
        if curve[mid][1] <= s:
            lo = mid
        else:
            hi = mid - 1
    (a, sa), (b, sb) = curve[lo], curve[lo + 1]
    f = 0.0 if sb <= sa else min(1.0, max(0.0, (s - sa) / (sb - sa)))
    return (a[0] + (b[0] - a[0]) * f, a[1] + (b[1] - a[1]) * f)


def star_track(n):
    sec, groups, stars = SECTIONS[n], STAR_GROUPS[n], STARS[n]
    order = ORDER.get(n, list(range(len(stars))))
    # anchors: the start, then each star (with its allowed index range), then back to the start
    anchors, limits, heights = [START[n]], [(0, 0)], [None]
    for k in order:
        x, y, z = stars[k]
        if k in PATH_STARS.get(n, {}):
            x, z = PATH_STARS[n][k]
        g = max(i for i in range(len(groups) - 1) if groups[i] <= k)
        lo = sec[g - 1] + 2 if g > 0 else 2
        hi = sec[g + 1] - 2 if g + 1 < len(sec) - 1 else 10 ** 6
        if math.hypot(x - anchors[-1][0], z - anchors[-1][1]) < 1.0:
            limits[-1] = (max(lo, limits[-1][0]), min(hi, limits[-1][1]))
            heights[-1] = max(heights[-1], y)
            continue
        anchors.append((x, z))
        limits.append((lo, hi))
        heights.append(y)
    if n in FINISH:
        anchors.append(FINISH[n])
        limits.append((0, 10 ** 6))
        heights.append(13.0)
    curve, anchor_s, total = catmull_rom(anchors)
    lengths = [(anchor_s[i + 1] if i + 1 < len(anchors) else total) - anchor_s[i]
               for i in range(len(anchors))]
    # index of each anchor: 8.5..12 units per point between anchors, inside the star's range
    lo_i, hi_i = [0], [0]
    for i in range(1, len(anchors)):
        a = lo_i[-1] + math.ceil(lengths[i - 1] / 12.0)
        b = hi_i[-1] + math.floor(lengths[i - 1] / 8.5)
        a, b = max(a, limits[i][0]), min(b, limits[i][1])
        assert a <= b, 'track %d: star anchor %d cannot meet its section' % (n, i)
        lo_i.append(a)
        hi_i.append(b)
    a = max(lo_i[-1] + math.ceil(lengths[-1] / 12.0), MIN_COUNT[n])
    b = hi_i[-1] + math.floor(lengths[-1] / 8.5)
    assert a <= b, 'track %d: too short' % n
    index = [0] * len(anchors) + [min(max(a, hi_i[-1] + round(lengths[-1] / 10)), b)]
    for i in range(len(anchors) - 1, 0, -1):
        want = index[i + 1] - round(lengths[i] / 10)
        top = min(hi_i[i], index[i + 1] - math.ceil(lengths[i] / 12.0))
        bottom = max(lo_i[i], index[i + 1] - math.floor(lengths[i] / 8.5))
        index[i] = min(max(want, bottom), top)
    points = []
    for i in range(len(anchors)):
        count = index[i + 1] - index[i]
        points += [sample(curve, anchor_s[i] + lengths[i] * j / count) for j in range(count)]
    # ground under each anchor: within REACH of (star y - 10), so the rider's centre (10 above the
    # ground) passes within the pick-up radius, near (star y - 13) where a gentle slope allows;
    # 0 at the start. The steepest slope is the least these stars need (at least SLOPE). Between
    # two anchors the ground falls from each at that slope (and no lower than 0), then smoothed.
    def levels(slope):
        lo_h, hi_h = [0.0], [0.0]
        for i in range(1, len(anchors)):
            lo_h.append(max(0.0, heights[i] - 10 - REACH, lo_h[-1] - slope * lengths[i - 1]))
            hi_h.append(min(max(0.0, heights[i] - 10 + REACH), hi_h[-1] + slope * lengths[i - 1]))
            if lo_h[-1] > hi_h[-1]:
                return None
        if lo_h[-1] > slope * lengths[-1]:
            return None
        level = [0.0] * (len(anchors) + 1)
        for i in range(len(anchors) - 1, 0, -1):
            d = lengths[i]
            want = min(max(heights[i] - 13, level[i + 1] - SLOPE * d), level[i + 1] + SLOPE * d)
            level[i] = min(max(want, lo_h[i], level[i + 1] - slope * d), hi_h[i], level[i + 1] + slope * d)
        return level
    slope = SLOPE
    while levels(slope) is None:
        slope += 0.01
    level = levels(slope)
    print('track %d: steepest ground slope %.2f' % (n, slope))
    ground = []
    for i in range(len(anchors)):
        count = index[i + 1] - index[i]
        d = lengths[i]
        k = max(SLOPE, abs(level[i + 1] - level[i]) / d)
        ground += [max(0.0, level[i] - k * d * j / count, level[i + 1] - k * d * (count - j) / count)
                   for j in range(count)]
    ground = [(ground[j - 1] + 2 * ground[j] + ground[(j + 1) % len(ground)]) / 4
              for j in range(len(ground))]
    return [(p[0], h, p[1]) for p, h in zip(points, ground)]


def flat_track(n, lobes, wiggle):
    """A wavy ellipse inside BOUNDS, scaled to 10 units per point, started along HEADING."""
    count = MIN_COUNT[n]
    cx, cz = (BOUNDS[0] + BOUNDS[2]) / 2.0, (BOUNDS[1] + BOUNDS[3]) / 2.0
    ax = ((BOUNDS[2] - BOUNDS[0]) / 2.0 - 120) / (1 + wiggle)
    az = ((BOUNDS[3] - BOUNDS[1]) / 2.0 - 120) / (1 + wiggle)

    def shape(scale, steps=4000):
        pts = []
        for k in range(steps):
            t = 2 * math.pi * k / steps
            r = scale * (1 + wiggle * math.sin(lobes * t))
            pts.append((cx + ax * r * math.cos(t), cz + az * r * math.sin(t)))
        return pts

    def length(pts):
        return sum(math.hypot(pts[k][0] - pts[k - 1][0], pts[k][1] - pts[k - 1][1])
                   for k in range(len(pts)))
    lo, hi = 0.1, 1.0
    assert length(shape(hi)) >= count * 10, 'track %d does not fit' % n
    for _ in range(40):
        mid = (lo + hi) / 2
        if length(shape(mid)) < count * 10:
            lo = mid
        else:
            hi = mid
    fine = shape(hi)
    fine_s = [0.0]
    for k in range(1, len(fine)):
        fine_s.append(fine_s[-1] + math.hypot(fine[k][0] - fine[k - 1][0], fine[k][1] - fine[k - 1][1]))
    total = fine_s[-1] + math.hypot(fine[0][0] - fine[-1][0], fine[0][1] - fine[-1][1])
    curve = list(zip(fine, fine_s)) + [(fine[0], total)]
    points = [sample(curve, total * j / count) for j in range(count)]
    # start where the grid stretch (10 points before the start to 5 after) runs closest to the
    # heading, then turn the loop onto it exactly
    want = math.radians(HEADING[n])

    def heading(j):
        a, b = points[(j - 10) % count], points[(j + 5) % count]
        return math.atan2(b[0] - a[0], b[1] - a[1])

    def bend(j):
        return sum(abs(math.sin((heading(j + k) - want) / 2)) for k in (-10, -5, 0, 5))
    best = min(range(count), key=bend)
    points = points[best:] + points[:best]
    turn = heading(0) - want
    c, s = math.cos(turn), math.sin(turn)
    return [(cx + (x - cx) * c - (z - cz) * s, 0.0, cz + (x - cx) * s + (z - cz) * c)
            for x, z in points]


def add_ramps(points, lips):
    """Raises the ground into a ramp before each lip index: it climbs RAMP_HEIGHT over RAMP_LENGTH
    points, ever steeper, so that the bike leaves it rising, then falls back over RAMP_FALL points."""
    y = [p[1] for p in points]
    for lip in lips:
        for j in range(RAMP_LENGTH):
            y[lip - j] += RAMP_HEIGHT * ((RAMP_LENGTH - j) / RAMP_LENGTH) ** 2
        for j in range(1, RAMP_FALL):
            y[lip + j] += RAMP_HEIGHT * (RAMP_FALL - j) / RAMP_FALL
    return [(p[0], h, p[2]) for p, h in zip(points, y)]


def main():
    out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
    tracks = {1: star_track(1), 2: flat_track(2, 8, 0.2), 3: star_track(3),
              4: flat_track(4, 3, 0.1), 5: flat_track(5, 6, 0.12), 6: star_track(6)}
    for n in RAMPS:
        tracks[n] = add_ramps(tracks[n], RAMPS[n])
    for n in sorted(tracks):
        pts = tracks[n]
        with open(os.path.join(out, '%d.sp' % n), 'wb') as f:
            f.write(struct.pack('>i', len(pts)))
            for p in pts:
                f.write(struct.pack('>fff', *p))
        print('%d.sp: %d points' % (n, len(pts)))


if __name__ == '__main__':
    main()
