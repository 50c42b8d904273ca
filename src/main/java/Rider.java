/*
 * Simulates one bike with its rider as a rigid body on a Track and draws it with M3G. handleInput
 * and updateLean turn key bits into a steer value and a lean angle. step integrates position,
 * velocity and a quaternion orientation, then pushes the two wheel points out of the ground and
 * away from the track edges with impulses. collide lets this rider's box push another rider's
 * points, using the points and prevPoints that step fills. updateProgress counts passed track
 * points for laps and, for the player, scores jumps and tricks from the contact flag that step
 * sets. render plays the keyframe ranges chosen by playAnimation, and the camera methods aim the
 * shared orbit camera at the rider.
 */
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.VertexArray;

public class Rider {
  /**
   * Running count of track points passed; taken modulo the point count it names the next point to
   * pass, and divided by it gives the lap. It starts at 10, not 0.
   */
  public int segmentIndex = 10;
  /**
   * Signed distance past the last examined track point from the previous updateProgress call; a
   * negative value stops further counting until a point is again ahead of the rider.
   */
  public float lastDistance = 0.0F;
  /**
   * Grows by 10 for each counted track point.
   */
  public float trackProgress = 0.0F;
  /**
   * Race time at the finish, or -1 until the lap count is exceeded; step's finish handling runs
   * only while it is above 0.
   */
  public int finishTime = -1;
  public float posX, posY, posZ;
  private float prevX, prevY, prevZ;
  /**
   * Body-space byte vertices; step transforms them into points each frame.
   */
  private VertexArray vertexArray = null;
  public Transform bodyTransform = null;
  /**
   * World-space inverse inertia, R times body inverse inertia times R transposed, rebuilt in step.
   */
  private Transform worldTransform = null;
  private Transform inertiaTransform = null;
  /**
   * Rotation built from the quaternion, possibly tilted toward the ground normal at the end of
   * step.
   */
  private Transform rotationTransform = null;
  public Group model = null;
  private float mass;
  /**
   * World positions of the twelve vertices, four floats each (x, y, z, w); vertices 0 and 1 serve
   * as the wheel points.
   */
  public float[] points = null;
  /**
   * Copy of points from the start of the last step, read by another rider's collide for the
   * previous-frame test.
   */
  private float[] prevPoints = null;
  /**
   * Orientation quaternion; reset builds it from a yaw angle and step integrates it from the spin.
   */
  private float quatX;
  private float quatY;
  private float quatZ;
  private float quatW;
  /**
   * Quaternion before the last step, used with prevX..prevZ to place points in collide's
   * previous-frame box.
   */
  private float prevQuatX;
  private float prevQuatY;
  private float prevQuatZ;
  private float prevQuatW;
  private float angAccelX, angAccelY, angAccelZ;
  /**
   * World angular velocity that turns the quaternion: the world inverse inertia applied to the
   * angularVel components.
   */
  private float spinX, spinY, spinZ;
  /**
   * Rotational state that the inverse inertia maps to spin; impulses add to it directly and step
   * holds the Y part within plus or minus 100.
   */
  public float angularVelX, angularVelY, angularVelZ;
  /**
   * Linear acceleration accumulators; the wheel loop fills them and the next step integrates and
   * clears them.
   */
  private float accelX, accelY, accelZ;
  public float velX, velY, velZ;
  /**
   * Scratch vector; w is 1, and worldTransform carries no translation, so only rotation and
   * inertia act on it.
   */
  private float[] upVector = { 0.0F, 0.0F, 0.0F, 1.0F };
  public Track track = null;
  int segment;
  /**
   * Shared by all riders and passed to track.groundNormal and track.contact.
   */
  static float trackOffset;
  float speed;
  /**
   * Counts impulses applied by collide across all riders.
   */
  public static int collisionCount;
  public boolean crashed = false;
  /**
   * Plus or minus 1; render multiplies the model's X axis by it.
   */
  private int facing = 1;
  /**
   * Grows by 30 per crashed step; above 2000 the rider respawns.
   */
  private int crashTimer = 0;
  /**
   * Front wheel heading in body space (sinLean, 0, cosLean), turned into world space by
   * rotationTransform in step.
   */
  private float[] leanVector = { 0.0F, 0.0F, 0.0F, 1.0F };
  /**
   * Row-major copy of rotationTransform: indices 0, 4, 8 hold the body X axis, 1, 5, 9 the up axis
   * and 2, 6, 10 the forward axis.
   */
  float[] matrix;
  /**
   * Drive strength used for wheel spin and tractive force; finishing sets it to 0, restart back to
   * 3.
   */
  float throttle = 3.0F;
  boolean braking;
  private static float[] tempVec = new float[4];
  /**
   * Normal load per wheel point from the last step, clamped at zero.
   */
  private float[] pointLoads;
  /**
   * Impulse accumulators: step clears them before its wheel loop and applies them, divided by the
   * number of loaded wheels, only when at least one wheel carries load; collide adds to them on
   * both riders.
   */
  float forceX, forceY, forceZ,
                 torqueX, torqueY, torqueZ;
  /**
   * -1, 0 or 1, set by handleInput.
   */
  int steer = 0;
  /**
   * Lean angle in degrees, bounded by maxLean while steering.
   */
  float lean;
  private int turnRate;
  float maxLean;
  private float cosLean;
  float sinLean;
  /**
   * Per-wheel ground penetration clamped to -0.5..1.5, used by render to offset the wheels.
   */
  private float[] suspension = new float[2];
  /**
   * Wheel rotation in degrees, grown each step by wheelSpeed.
   */
  private float[] wheelAngle = new float[2];
  private float[] wheelSpeed = new float[2];
  boolean bumped;
  /**
   * True when a wheel point lay at or below the ground in the last step.
   */
  boolean contact = false;
  public float airHeight;     // current height above jump start
  public float jumpStartY;    // Y position when left ground
  /**
   * Set when the rider leaves the ground in updateProgress, cleared on landing.
   */
  boolean airborne = false;
  boolean visible = true;
  private Group riderModel;
  private Node frontWheel;
  private Group rearAssembly;
  private int animTime;
  private int animStart;
  private int animEnd;
  private int animState;
  private boolean animating;
  public float maxSpeed = 200.0F;
  public int grip = 30;
  /**
   * 0 none, 1 after key bit 4, 2 after key bit 8; selects the chase camera's sideways offset.
   */
  private int turnDirection = 0;
  // Start and end frame of each animation
  private static int[][] animRanges = {
      { 0, 0 },
      { 0, 510 },
      { 801, 1000 },
      { 1600, 2000 },
      { 2501, 4000 },
      { 4001, 5500 },
      { 5501, 8000 },
      { 8001, 10000 },
      { 10001, 12000 },
      { 12001, 14000 },
      { 14001, 15500 },
      { 15501, 16000 },
      { 16001, 16500 },
      { 17001, 17600 } };
  public int mode = 0;        // 0 slow, 1 riding, 2 in a trick
  public int rank = 4;
  public boolean finished = false;

  /**
   * Builds the collision vertices, the inverse inertia and the model graph; bikeId indexes
   * Game.bikeTextures, so it must be a valid index there.
   */
  public Rider(int bikeId) {
    maxLean = 60F;
    turnRate = 100;

    byte[] vert = new byte[] { 0, 0, 5,
                 0, 0, -5,
                 0, 3, 5,
                 0, 3, -5,
                -2, -2, 7,
                 2, -2, 7,
                 2, -2, -7,
                -2, -2, -7,
                -3, 0, 0,
                 3, 0, 0 };
    // Twelve vertices of three byte components; vert fills the first ten (30 bytes divided by 3).
    vertexArray = new VertexArray(12, 3, 1);
    vertexArray.set(0, vert.length / 3, vert);
    mass = 2.0F;
    inertiaTransform = new Transform();
    worldTransform = new Transform();
    rotationTransform = new Transform();
    bodyTransform = new Transform();
    float sizeZ = 10F;
    float sizeY = 10F;
    float sizeX = 6F;
    float[] inertia = new float[16];
    float halfX = sizeX / 2.0F;
    float halfY = sizeY / 2.0F;
    float halfZ = sizeZ / 2.0F;
    // Inverse inertia of a solid box with half extents 3, 5 and 5 and mass 2: 3 / (2 × (25 + 25))
    // = 0.03 about X and 3 / (2 × (9 + 25)) ≈ 0.044 about Y and Z.
    inertia[0] = 3F / (mass * (halfY * halfY + halfZ * halfZ));
    inertia[5] = 3F / (mass * (halfX * halfX + halfZ * halfZ));
    inertia[10] = 3F / (mass * (halfX * halfX + halfY * halfY));
    inertia[3] = 0.0F;
    inertia[2] = 0.0F;
    inertia[1] = 0.0F;
    inertia[7] = 0.0F;
    inertia[6] = 0.0F;
    inertia[4] = 0.0F;
    inertia[11] = 0.0F;
    inertia[9] = 0.0F;
    inertia[8] = 0.0F;
    inertia[14] = 0.0F;
    inertia[13] = 0.0F;
    inertia[12] = 0.0F;
    inertia[15] = 1.0F;
    inertiaTransform.set(inertia);
    model = new Group();
    Group bikeModel = (Group)Loader.loadNode(Game.bikeTextures[bikeId] + ".m3g");
    riderModel = (Group)Loader.loadNode("/7s_rider.m3g");
    // frontWheel is child 1 of the bike's first child and rearAssembly the bike's second child;
    // render moves both, so the bike model must have this layout.
    frontWheel = ((Group)bikeModel.getChild(0)).getChild(1);
    rearAssembly = (Group)bikeModel.getChild(1);
    model.addChild(bikeModel);
    model.addChild(riderModel);
    // 12 vertices × 4 floats each.
    points = new float[48];
    prevPoints = new float[48];
    matrix = new float[16];
    pointLoads = new float[8];
    quatX = quatY = quatZ = 0.0F;
    quatW = 1.0F;
    // Same world inverse inertia build as in step; transposing twice leaves rotationTransform as
    // it was.
    worldTransform.set(rotationTransform);
    worldTransform.postMultiply(inertiaTransform);
    rotationTransform.transpose();
    worldTransform.postMultiply(rotationTransform);
    rotationTransform.transpose();
    // angularVel is still zero here, so the spin starts at zero.
    upVector[0] = angularVelX;
    upVector[1] = angularVelY;
    upVector[2] = angularVelZ;
    worldTransform.transform(upVector);
    spinX = upVector[0];
    spinY = upVector[1];
    spinZ = upVector[2];
    segmentIndex = 10;
    lastDistance = 0.0F;
    trackProgress = 0.0F;
  }

  /**
   * Places the rider at (x, y, z) facing rotation degrees about Y with all motion cleared. The
   * quaternion is (0, sin(r/2), 0, cos(r/2)); for 90 degrees both parts are about 0.707. matrix
   * and bodyTransform are refreshed at once; points and worldTransform wait for the next step.
   */
  public final void reset(float x, float y, float z, float rotation) {
    angularVelZ = angularVelY = angularVelX = 0.0F;
    velZ = velY = velX = 0.0F;
    spinZ = spinY = spinX = 0.0F;
    accelZ = accelY = accelX = 0.0F;
    angAccelZ = angAccelY = angAccelX = 0.0F;
    quatZ = 0.0F;
    quatX = 0.0F;
    quatW = (float) Math.cos(Math.toRadians(rotation) / 2.0);
    quatY = (float) Math.sin(Math.toRadians(rotation) / 2.0);
    lean = 0.0F;
    rotationTransform.setIdentity();
    rotationTransform.postRotateQuat(quatX, quatY, quatZ, quatW);
    rotationTransform.get(matrix);
    finishTime = -1;
    posX = x;
    posY = y;
    posZ = z;
    bodyTransform.setIdentity();
    bodyTransform.postTranslate(posX, posY, posZ);
    bodyTransform.postMultiply(rotationTransform);
  }

  /**
   * reset plus clearing lap progress, crash state and animation; throttle returns to 3 and the
   * model to frame 0.
   */
  public final void restart(float x, float y, float z, float rotation) {
    reset(x, y, z, rotation);
    segmentIndex = 10;
    lastDistance = 0.0F;
    trackProgress = 0.0F;
    segment = 0;
    throttle = 3.0F;
    model.animate(0);
    crashed = false;
    facing = 1;
    animTime = 0;
    animStart = 0;
    animEnd = 0;
    animating = false;
  }

  /**
   * Reads Input.held each call: bit 4 steers one way, bit 8 the other, neither straightens.
   * Steering is ignored during a trick (mode 2) and while crashed. steer moves by one per call
   * within -1..1, so switching from -1 to 1 takes two calls.
   */
  public final void handleInput() {
    if (crashed)
      return;
    if ((Input.held & 4) != 0 && mode != 2) {
      if (steer < 1)
        steer++;
      if (animState != 11)
        playAnimation(11);
      turnDirection = 1;
    } else if ((Input.held & 8) != 0 && mode != 2) {
      if (steer > -1)
        steer--;
      if (animState != 12)
        playAnimation(12);
      turnDirection = 2;
    } else {
      // Releasing a turn plays the same lean animation backwards by passing its negative id.
      if (animState == 11 || animState == 12)
        playAnimation(-animState);
      steer = 0;
      turnDirection = 0;
    }
    // Bit 2 brakes, checked even during a trick.
    if ((Input.held & 2) != 0) {
      braking = true;
    } else {
      braking = false;
    }
  }

  /**
   * Eases lean toward the steer side at turnRate degrees per unit of delta, for example 100 × 0.1
   * = 10 per call, reaching maxLean 60 after six calls. Without steering the lean halves each call
   * and snaps to 0 below 1 degree: 60, 30, 15, 7.5, 3.75, 1.875, then 0. sinLean and cosLean feed
   * the front wheel heading in step.
   */
  public final void updateLean(float delta) {
    if (crashed)
      return;
    if (steer > 0) {
      lean += turnRate * delta;
      if (!(lean <= maxLean))
        lean = maxLean;
    } else if (steer < 0) {
      lean -= turnRate * delta;
      if (!(lean >= -maxLean))
        lean = -maxLean;
    } else if (lean != 0.0F) {
      if (!(Math.abs(lean /= 2.0F) >= 1.0F)) {
        lean = 0.0F;
      }
    }
    float radians = (float) ((lean * Math.PI) / 180.0D);
    sinLean = (float) Math.sin(radians);
    cosLean = (float) Math.cos(radians);
  }

  // True when moving against the track direction while heading along the bike
  public final boolean isGoingWrongWay() {
    // Uses only X and Z: the first product is velocity along the segment's forward direction, the
    // second velocity along the body's forward axis taken from matrix.
    Vec3 segmentForward = track.points[segment].forward;
    return velX * segmentForward.x + velZ * segmentForward.z < 0.0F
        && velX * matrix[2] + velZ * matrix[10] > 0.0F;
  }

  /**
   * Advances segmentIndex past each track point the rider has crossed, records the finish, and for
   * the player tracks jumps and tricks. Any exception ends the call without effect on the rest of
   * the frame.
   */
  public final void updateProgress() {
    try {
      float crossDot;
      // Counts points the rider is ahead of, several in one call if needed, while the horizontal
      // squared distance is under 6000 (about 77.5 units). If the previous call ended with the
      // rider already ahead (lastDistance negative), nothing counts until a point is again ahead
      // of the rider.
      while (true) {
        int i = segmentIndex % track.points.length;
        Vec3 origin = track.points[i].position;
        Vec3 pos = new Vec3(posX - origin.x, 0.0F, posZ - origin.z);

        crossDot = Vec3.dot(pos, track.points[i].forward.opposite());
        float dist2d = pos.x * pos.x + pos.z * pos.z;

        if (crossDot >= 0.0F || lastDistance < 0.0F || dist2d >= 60 * 100)
          break;
        trackProgress += 10.0F;
        segmentIndex++;
      }

      lastDistance = crossDot;

      // Current lap from the count: with 100 points, segmentIndex 10 to 100 gives lap 1 and 101
      // gives lap 2, so with lapCount 3 the finish comes at 301.
      int crossCount = (segmentIndex - 1) / track.points.length + 1;
      if (crossCount > Game.lapCount && finishTime < 0) {
        finishTime = GameScreen.raceClock - Game.raceStartTime;
        // Sets horizontal speed to 10 while keeping its direction; a rider at rest keeps zero
        // velocity.
        float speedHypot = (float) Math.sqrt((velX * velX + velZ * velZ));
        if (speedHypot > 0) {
          velX /= speedHypot;
          velZ /= speedHypot;
        }
        velX *= 10;
        velZ *= 10;
      }

      // Jumps, tricks and their points are the player's alone
      if (this != GameLevel.playerBike)
        return;

      int inputMask;
      if (airborne) {

        // airHeight keeps the highest point above take-off seen during this jump.
        if (posY - jumpStartY > airHeight)
          airHeight = posY - jumpStartY;

        // Trick keys count only once the jump is over 5 units high and the rider is in mode 1; the
        // first set bit in this order wins, sets mode 2 and stores the animation id as
        // rewardIndex.
        if (airHeight > 5.0F && mode == 1) {

          inputMask = Input.keys;

          if ((inputMask & 0x400) != 0) {
            playAnimation(4);
            mode = 2;
            Game.currentLevel.rewardIndex = 4;
          } else if ((inputMask & 0x800) != 0) {
            playAnimation(6);
            mode = 2;
            Game.currentLevel.rewardIndex = 6;
          } else if ((inputMask & 0x1000) != 0) {
            playAnimation(7);
            mode = 2;
            Game.currentLevel.rewardIndex = 7;
          } else if ((inputMask & 0x2000) != 0) {
            playAnimation(9);
            mode = 2;
            Game.currentLevel.rewardIndex = 9;
          } else if ((inputMask & 0x80) != 0) {
            playAnimation(8);
            mode = 2;
            Game.currentLevel.rewardIndex = 8;
          } else if ((inputMask & 0x100) != 0) {
            playAnimation(5);
            mode = 2;
            Game.currentLevel.rewardIndex = 5;
          } else {
            playAnimation(13);
            Game.currentLevel.rewardIndex = -1;
          }
        }

        // contact comes from the last step.
        if (contact) {
          airborne = false;

          if (mode == 2) {
            // Landing while the trick animation still runs is a crash
            if (animating) {
              crashed = true;
              Game.currentLevel.rewardState = 2;
            } else {
              Game.currentLevel.rewardState = 1;
              // rewardIndex 4..9 maps to rewardValues 0..5; the 0x1000 trick (7) adds
              // rewardValues[3].
              Game.currentLevel.trickPoints += Game.rewardValues[Game.currentLevel.rewardIndex - 4];
            }
            mode = 1;
          }

          // A jump over 5 units scores only when the rider is not going the wrong way. For
          // airHeight 13.8, totalScore gains 6.9 before the int cast, bonusPoints becomes 6 and
          // jumpPoints gains 13 × 0.5, since that cast applies to airHeight before halving.
          // totalScore stops at 100 and sets finished.
          if (airHeight > 5.0F && !isGoingWrongWay()) {
            Game.currentLevel.totalScore = (int) (Game.currentLevel.totalScore + airHeight / 2.0F);
            if (Game.currentLevel.totalScore >= 100) {
              Game.currentLevel.totalScore = 100;
              finished = true;
            }
            Game.currentLevel.bonusPoints = (int) (airHeight * 0.5F);
            Game.currentLevel.jumpPoints += (int) airHeight * 0.5F;
            return;
          }
        }
        return;
      }

      // Leaving the ground starts a jump: the take-off height is saved and airHeight restarts from
      // 0.
      if (!contact) {
        airborne = true;
        jumpStartY = posY;
        airHeight = 0.0F;
        return;
      }
      return;

    } catch (Exception e) {
      return;
    }
  }

  /**
   * Advances the rider by one frame. While crashed it only counts toward a respawn. Otherwise it
   * snaps tiny rates to zero, moves the position, rebuilds the points, adds gravity and quadratic
   * drag, integrates velocity and orientation, then runs the wheel loop, which refills contact,
   * suspension and the accumulators for the next call.
   */
  public final void step() {
    if (crashed) {
      if (animState != 3)
        playAnimation(3);

      // crashTimer passes 2000 on the 67th crashed step (67 × 30 = 2010).
      crashTimer += 30;
      Vec3 pos = track.points[segment].position.copy();
      pos.translate(-posX, -posY, -posZ);

      lean = 0.0F;
      // facing records which side of the segment point the rider lies on, for render's mirror.
      float crossDot = Vec3.dot(track.points[segment].side, pos);
      facing = crossDot > 0.0F ? -1 : 1;

      // Respawn at the current segment point, with the heading MathUtil.angle gives for the
      // segment's forward X and Z.
      if (crashTimer > 2000) {
        // Align rider heading with track direction
        float heading = MathUtil.angle(
            track.points[segment].forward.x,
            track.points[segment].forward.z);
        Vec3 origin = track.points[segment].position;
        reset(origin.x, origin.y, origin.z, heading);
        crashed = false;
        // Clearing Input.keys stops a held trick key from acting right after the respawn.
        Input.keys = 0;
        lean = 0.0F;
        crashTimer = 0;
        facing = 1;
        playAnimation(1);
      }

      return;
    }

    // Yaw only builds up while steering with the ground in contact.
    if (steer == 0 || !contact) {
      angAccelY = 0.0F;
      angularVelY = 0.0F;
    }

    // Values within 0.0001 of zero become exactly zero so the body can settle.
    if (angularVelX < 0.0001F && angularVelX > -0.0001F)
      angularVelX = 0.0F;
    if (angularVelY < 0.0001F && angularVelY > -0.0001F)
      angularVelY = 0.0F;
    if (angularVelZ < 0.0001F && angularVelZ > -0.0001F)
      angularVelZ = 0.0F;

    if (velX < 0.0001F && velX > -0.0001F)
      velX = 0.0F;
    if (velY < 0.0001F && velY > -0.0001F)
      velY = 0.0F;
    if (velZ < 0.0001F && velZ > -0.0001F)
      velZ = 0.0F;

    // Position and points from before this step, kept for collide's previous-frame test.
    prevX = posX;
    prevY = posY;
    prevZ = posZ;

    int i = points.length;
    while (i-- > 0) {
      prevPoints[i] = points[i];
    }

    // Horizontal speed, read by the traction limit, animation switching and camera.
    speed = (float) Math.sqrt(velX * velX + velZ * velZ);

    // Slow motion moves the position by 0.013 instead of 0.033 of the velocity; velocity itself
    // integrates with 0.0165 below.
    if (Game.currentLevel.slowMotion) {
      posX += velX * 0.013F;
      posY += velY * 0.013F;
      posZ += velZ * 0.013F;
    } else {
      posX += velX * 0.033F;
      posY += velY * 0.033F;
      posZ += velZ * 0.033F;
    }

    // findSegment starts its search at the last segment; -1 falls back to segment 0.
    segment = track.findSegment(new Vec3(posX, posY, posZ), segment);

    if (segment == -1)
      segment = 0;

    // Uses the rotation left from the previous step, ground tilt included, to place the twelve
    // points.
    bodyTransform.setIdentity();
    bodyTransform.postTranslate(posX, posY, posZ);
    bodyTransform.postMultiply(rotationTransform);
    bodyTransform.transform(vertexArray, points, true);
    wheelAngle[0] += wheelSpeed[0];
    wheelAngle[1] += wheelSpeed[1];

    // After the finish the rider coasts: a body forward within a dot of 0.7 of the start's forward
    // gives slow motion and a large yaw push, otherwise it brakes. 60000 × 0.033 = 1980 of yaw,
    // which the clamp below cuts to 100.
    if (finishTime > 0) {
      braking = false;
      throttle = 0.0F;

      Vec3 startForward = track.points[0].forward;
      if (startForward.z * matrix[10] + startForward.x * matrix[2] > 0.7F) {
        Game.currentLevel.slowMotion = true;
        angAccelY += 60000.0F;
      } else {
        Game.currentLevel.slowMotion = false;
        braking = true;
      }
    }

    float gravity = 100.0F;
    accelY -= gravity;

    // Quadratic damping of |w| × w × 0.001 against each rotational rate.
    angAccelX -= (angularVelX >= 0.0F ? angularVelX : -angularVelX)
    * angularVelX * 0.001F;
    angAccelY -= (angularVelY >= 0.0F ? angularVelY : -angularVelY)
    * angularVelY * 0.001F;
    angAccelZ -= (angularVelZ >= 0.0F ? angularVelZ : -angularVelZ)
    * angularVelZ * 0.001F;

    // Quadratic air drag; velX 50 gives 50 × 50 × 0.002 = 5 against it.
    accelX -= (velX >= 0.0F ? velX : -velX) * velX * 0.002F;
    accelY -= (velY >= 0.0F ? velY : -velY) * velY * 0.002F;
    accelZ -= (velZ >= 0.0F ? velZ : -velZ) * velZ * 0.002F;

    float dt = 0.0165F;
    velX += dt * accelX;
    velY += dt * accelY;
    velZ += dt * accelZ;

    prevQuatX = quatX;
    prevQuatY = quatY;
    prevQuatZ = quatZ;
    prevQuatW = quatW;

    // q gains 0.01 × (spin ⊗ q) with spin as a pure quaternion: the vector part gains spin × q
    // plus w × spin, the scalar loses spin · q. quatW uses the already updated vector part.
    float crossX = spinY * quatZ - quatY * spinZ;
    float crossY = spinZ * quatX - quatZ * spinX;
    float crossZ = spinX * quatY - quatX * spinY;
    quatX += (crossX + spinX * quatW) * 0.01F;
    quatY += (crossY + spinY * quatW) * 0.01F;
    quatZ += (crossZ + spinZ * quatW) * 0.01F;
    quatW -= (spinX * quatX + spinY * quatY + spinZ * quatZ) * 0.01F;

    rotationTransform.setIdentity();
    rotationTransform.postRotateQuat(quatX, quatY, quatZ, quatW);

    angularVelX += 0.033F * angAccelX;
    angularVelY += 0.033F * angAccelY;
    angularVelZ += 0.033F * angAccelZ;

    if (angularVelY > 100.0f)
      angularVelY = 100.0f;

    if (angularVelY < -100.0f)
      angularVelY = -100.0f;

    // World inverse inertia R times inverse inertia times R transposed; the second transpose
    // restores rotationTransform before matrix is read.
    worldTransform.set(rotationTransform);
    worldTransform.postMultiply(inertiaTransform);
    rotationTransform.transpose();
    worldTransform.postMultiply(rotationTransform);
    rotationTransform.transpose();
    rotationTransform.get(matrix);

    if (contact) {
       // Tilt the bike towards the ground normal
       Vec3 gradient = track.groundNormal(segment, trackOffset, this);
       // Moves 13% of the way from the body's up axis to the ground normal each step; forward is
       // rebuilt from the unchanged X axis and the new up. Only matrix and rotationTransform
       // change, not the quaternion, so the next step rebuilds the rotation from the quaternion.
       Vec3 newY = new Vec3(matrix[1], matrix[5], matrix[9]);
       newY.blend(gradient, 0.13F);
       newY.normalize();
       Vec3 newX = new Vec3(matrix[0], matrix[4], matrix[8]);
       Vec3 newZ = Vec3.cross(newX, newY);
       newZ.normalize();
       matrix[2] = newZ.x;
       matrix[6] = newZ.y;
       matrix[10] = newZ.z;
       matrix[1] = newY.x;
       matrix[5] = newY.y;
       matrix[9] = newY.z;
       rotationTransform.set(matrix);
    }

    // Only angularVelY feeds the spin; angularVelX and angularVelZ are left out of it.
    upVector[0] = 0.0F;
    upVector[1] = angularVelY;
    upVector[2] = 0.0F;

    worldTransform.transform(upVector);

    spinX = upVector[0];
    spinY = upVector[1];
    spinZ = upVector[2];

    // Acceleration saved before the accumulators are cleared; a wheel far above the ground adds a
    // share of it to velocity.
    float accelCpyX = accelX;
    float accelCpyZ = accelZ;

    angAccelZ = 0.0F;
    angAccelY = 0.0F;
    angAccelX = 0.0F;
    accelZ = 0.0F;
    accelY = 0.0f;
    accelX = 0.0F;

    // Adds damping of 1.32 times the Z and X rates, tested against the offsets between vertices 0
    // and 2.
    if (points[8] - points[0] > angularVelZ * 0.01F || points[8] - points[0] < angularVelZ * 0.01F) {
      angAccelZ -= 1.32F * angularVelZ;
    }
    if (points[2] - points[10] > angularVelX * 0.01F || points[2] - points[10] < angularVelX * 0.01F) {
      angAccelX -= 1.32F * angularVelX;
    }

    // Front wheel heading: (0, 0, 1) turned by the lean about the up axis, then into world space.
    leanVector[0] = sinLean;
    leanVector[1] = 0.0F;
    leanVector[2] = cosLean;
    rotationTransform.transform(leanVector);

    // Wheel points are vertex 1, 5 behind along body Z, then vertex 0, 5 ahead.
    int wheel = 2;
    torqueZ = 0.0F;
    torqueY = 0.0F;
    torqueX = 0.0F;
    forceZ = 0.0F;
    forceY = 0.0F;
    forceX = 0.0F;

    int pointsCount = 0;
    // contact is rebuilt from scratch by the wheel loop.
    contact = false;

    while (wheel-- > 0) {
      int base = wheel << 2;
      float pointX = points[base];
      float pointY = points[base + 1];
      float pointZ = points[base + 2];

      // Each wheel finds its own segment, searching from the body's segment.
      int pointSegment = track.findSegment(new Vec3(pointX, pointY, pointZ), segment);
      TrackContact nearByContact = track.contact(pointSegment, trackOffset);
      Vec3 plane = nearByContact.normal;

      // Height of the contact plane below the point
      float groundY = Vec3.dot(plane, nearByContact.position) / plane.y
          - plane.x / plane.y * pointX - plane.z / plane.y * pointZ;
      // groundY solves normal · (p - position) = 0 for y at the point's X and Z, so plane.y must
      // be nonzero. depth is how far the point sits below that plane: positive means penetration,
      // and 0 or more counts as contact.
      float depth = groundY - points[base + 1];
      suspension[wheel] = depth;

      if (depth >= 0.0F)
        contact = true;

      // Only the copy render uses is clamped; depth itself stays unclamped for the forces.
      if (depth > 1.5F)
        suspension[wheel] = 1.5F;

      if (depth < -0.5F)
        suspension[wheel] = -0.5F;

      // Point velocity is spin × offset plus the body velocity.
      if (depth > 0.0F) {
        Vec3 groundNormal = track.points[pointSegment].normal;
        float normalX = groundNormal.x;
        float normalY = groundNormal.y;
        float normalZ = groundNormal.z;
        float relativeX = pointX - posX;
        float relativeY = pointY - posY;
        float relativeZ = pointZ - posZ;
        float pointVelX = spinY * relativeZ - relativeY * spinZ + velX;
        float pointVelY = spinZ * relativeX - relativeZ * spinX + velY;
        float pointVelZ = spinX * relativeY - relativeX * spinY + velZ;
        float dirX;
        float dirZ;
        // Wheel 0 rolls along the lean direction, wheel 1 along the body
        if (wheel >= 1) {
          dirX = matrix[2];
          dirZ = matrix[10];
        } else {
          dirX = leanVector[0];
          dirZ = leanVector[2];
        }
        if (wheel >= 4) {
          float frictionX = -pointVelX * 5.0F;
          float frictionZ = -pointVelZ * 5.0F;
          angAccelX += relativeY * frictionZ;
          angAccelY += relativeZ * frictionX - frictionZ * relativeX;
          angAccelZ -= frictionX * relativeY;
          accelX += frictionX;
          accelZ += frictionZ;
        } else {
          // forwardVel is the point's speed along the wheel heading; unbraked wheels turn by 0.2 ×
          // (forwardVel + throttle) degrees per step.
          float forwardVel = pointVelX * dirX + pointVelZ * dirZ;
          if (braking) {
            wheelSpeed[wheel] = 0.0F;
          } else {
            wheelSpeed[wheel] = (forwardVel + throttle) * 0.2F;
          }
          // sideVel is the sideways slip speed. The side force factor equals slipAngle up to 5, is
          // 5 there, then falls linearly to 2.5 at a slipAngle of 90: 5 × (1 - 0.5 × 85 / 85).
          float sideVel = pointVelX * dirZ - pointVelZ * dirX;
          float slipAngle = Math.abs(MathUtil.angle(
              sideVel / (float) Math.sqrt(pointVelX * pointVelX + pointVelZ * pointVelZ), 1.0F));
          float sideForce = sideVel * 2.5F;
          if (slipAngle >= 5.0F) {
            sideForce = sideForce * ((1.0F - 0.5F * (slipAngle - 5.0F) / 85.0F) * 5.0F);
          } else {
            sideForce = sideForce * slipAngle;
          }
          // Grip limit scales with the normal's Y: 150 for wheel 0 and 250 for wheel 1 on flat
          // ground.
          float maxSideForce = (wheel < 1 ? 150.0F : 250.0F) * normalY;
          if (sideForce > maxSideForce)
            sideForce = maxSideForce;
          if (sideForce < -maxSideForce)
            sideForce = -maxSideForce;
          // Side force acts along (-dirZ, dirX), against the slip, plus rolling resistance of 0.2
          // × forwardVel.
          float tractionX = -dirZ * sideForce - dirX * forwardVel * 0.2F;
          float tractionZ = dirX * sideForce - dirZ * forwardVel * 0.2F;
          if (!braking) {
            // Drive needs the body upright (up axis Y above 0); grip 30 and throttle 3 on flat
            // upright ground give 90.
            float drive = matrix[5] <= 0.0F ? 0.0F : grip * throttle * normalY * matrix[5];
            tractionX += dirX * drive;
            tractionZ += dirZ * drive;
          } else {
            // Braking adds 2 × the speed along the heading against it straight into acceleration,
            // so maxSpeed does not limit it.
            float brakeVel = dirX * pointVelX + dirZ * pointVelZ;
            accelX += -dirX * brakeVel * 2.0F;
            accelZ += -dirZ * brakeVel * 2.0F;
          }
          angAccelY += relativeZ * tractionX - tractionZ * relativeX;
          // Above maxSpeed the traction still turns the bike but no longer pushes it.
          if (speed < maxSpeed) {
            accelX += tractionX;
            accelZ += tractionZ;
          }
        }

        // Impulse along the ground normal: 15 × depth minus 1.3 × normal speed, over the
        // rotational term plus 0.5, the inverse of mass 2. A point 1 deep at rest with a zero
        // rotational term gets 15 / 0.5 = 30; the 0.5 factor below turns it into a velocity change
        // of 15.
        float relativeNormalVelocity = normalX * pointVelX + normalY * pointVelY + normalZ * pointVelZ;
        tempVec[0] = relativeY * normalZ - normalY * relativeZ;
        tempVec[1] = relativeZ * normalX - normalZ * relativeX;
        tempVec[2] = relativeX * normalY - normalX * relativeY;
        worldTransform.transform(tempVec);
        float inertiaTerm = normalX * (tempVec[1] * relativeZ - relativeY * tempVec[2])
            + normalY * (tempVec[2] * relativeX - relativeZ * tempVec[0])
            + normalZ * (tempVec[0] * relativeY - relativeX * tempVec[1]);
        pointLoads[wheel] = (depth * 15.0F - 1.3F * relativeNormalVelocity) / (inertiaTerm + 0.5F);

        // Only pushing loads count; a pulling result is dropped.
        if (pointLoads[wheel] < 0.0F) {
          pointLoads[wheel] = 0.0F;
        } else {
          float impulseX = pointLoads[wheel] * normalX;
          float impulseY = pointLoads[wheel] * normalY;
          float impulseZ = pointLoads[wheel] * normalZ;
          forceX += impulseX * 0.5F;
          forceY += impulseY * 0.5F;
          forceZ += impulseZ * 0.5F;
          torqueX += relativeY * impulseZ - impulseY * relativeZ;
          torqueY += relativeZ * impulseX - impulseZ * relativeX;
          torqueZ += relativeX * impulseY - impulseX * relativeY;
        }
        if (pointLoads[wheel] > 0.0F)
          pointsCount++;
      } else if (depth < -5F) {
        // More than 5 above the ground, the wheel adds 0.095 of the saved horizontal acceleration
        // to velocity.
        velX += 0.095F * accelCpyX;
        velZ += 0.095F * accelCpyZ;
      }

      // Contact with the edge of the current track segment
      Vec3 side = track.points[segment].side;
      Vec3 origin = track.points[segment].position;
      float wallOffset = -42.0f;

      // With s = (point - origin) · side and side of unit length, the first test passes only for s
      // at or below -43 and the flipped one only for s at or above 43; between them the wall is
      // skipped. For s = 45 the first gives -87 and the flipped one 45 - 42 = 3, so the wall
      // pushes along -side.
      Vec3 v = origin.add(side.scale(wallOffset)).sub(new Vec3(pointX, pointY, pointZ));
      if (Vec3.dot(v, side) < 1.0f) {
        side = side.opposite();
        v = origin.add(side.scale(wallOffset)).sub(new Vec3(pointX, pointY, pointZ));
        if (Vec3.dot(v, side) < 1.0f)
          continue;
      }

      float wallX = side.x;
      float wallY = side.y;
      float wallZ = side.z;
      float relativeX = pointX - posX;
      float relativeY = pointY - posY;
      float relativeZ = pointZ - posZ;
      float relativeNormalVelocity = wallX * (spinY * relativeZ - relativeY * spinZ + velX)
          + wallY * (spinZ * relativeX - relativeZ * spinX + velY)
          + wallZ * (spinX * relativeY - relativeX * spinY + velZ);
      // A wall pushes unless the point already leaves it faster than 1. The load, 20 - 1.05 ×
      // normal speed over the rotational term plus 0.5, goes straight into velocity and angularVel
      // rather than the averaged accumulators.
      if (!(relativeNormalVelocity > 1.0F)) {
        tempVec[0] = relativeY * wallZ - wallY * relativeZ;
        tempVec[1] = relativeZ * wallX - wallZ * relativeX;
        tempVec[2] = relativeX * wallY - wallX * relativeY;
        worldTransform.transform(tempVec);
        float wallLoad = (20.0F - 1.05F * relativeNormalVelocity)
            / (wallX * (tempVec[1] * relativeZ - relativeY * tempVec[2])
                + wallY * (tempVec[2] * relativeX - relativeZ * tempVec[0])
                + wallZ * (tempVec[0] * relativeY - relativeX * tempVec[1]) + 0.5F);
        if (wallLoad < 0.0F)
          wallLoad = 0.0F;
        float impulseX = wallLoad * wallX;
        float impulseY = wallLoad * wallY;
        float impulseZ = wallLoad * wallZ;
        velX += impulseX * 0.5F;
        velY += impulseY * 0.5F;
        velZ += impulseZ * 0.5F;
        angularVelX += relativeY * impulseZ - impulseY * relativeZ;
        angularVelY += relativeZ * impulseX - impulseZ * relativeX;
        angularVelZ += relativeX * impulseY - impulseX * relativeY;
      }
    }

    // Ground impulses from both wheels are averaged, so two loaded wheels each count half.
    if (pointsCount > 0) {
      float share = 1.0F / pointsCount;
      velY += forceY * share;
      velX += forceX * share;
      velZ += forceZ * share;
      angularVelX += torqueX * share;
      angularVelY += torqueY * share;
      angularVelZ += torqueZ * share;
    }
  }

  /**
   * Pushes points of other out of this rider's body box x -3..3, y -2..6, z -7..7. Impulses go
   * equal and opposite into both riders' force and torque accumulators, each counted in
   * collisionCount. It compares other.points with other.prevPoints, both filled by other's step.
   */
  public final void collide(Rider other) {

    // World-to-body transform: subtract the position, then rotate by the conjugate quaternion.
    Transform transThis = new Transform();
    transThis.postRotateQuat(-quatX, -quatY, -quatZ, quatW);
    transThis.postTranslate(-posX, -posY, -posZ);

    // Same transform for the pose before the last step.
    Transform transPrevThis = new Transform();
    transPrevThis.postRotateQuat(-prevQuatX, -prevQuatY, -prevQuatZ, prevQuatW);
    transPrevThis.postTranslate(-prevX, -prevY, -prevZ);
    // Other rider's centre in this body's frame; it decides which face a point is pushed out of.
    float[] posRiderRel = { other.posX, other.posY, other.posZ, 1F };
    transThis.transform(posRiderRel);
    float[] collidePoint = { 0.0F, 0.0F, 0.0F, 1.0F };
    // Checks vertices 11 down to 3, leaving out 0 to 2.
    int i = other.points.length >> 2;

    while (i-- > 3) {
      int base = i << 2;
      float[] cPoint = new float[] { other.points[base],
                                    other.points[base + 1],
                                    other.points[base + 2], 1.0F };
      // If this point is within the collision box
      transThis.transform(cPoint);
      float xRel = cPoint[0];
      float yRel = cPoint[1];
      float zRel = cPoint[2];

      if (-3F > xRel || 3F < xRel || 6F < yRel || -2F > yRel || 7F < zRel || -7F > zRel)
        continue;
      float[] normal = new float[] { 0F, 0F, 0F, 1F };
      float depth = 0.0f;
      // Find its position in the previous frame
      collidePoint[0] = other.prevPoints[base];
      collidePoint[1] = other.prevPoints[base + 1];
      collidePoint[2] = other.prevPoints[base + 2];
      transPrevThis.transform(collidePoint);
      float prevXRel = collidePoint[0];
      float prevYRel = collidePoint[1];
      float prevZRel = collidePoint[2];

      // Stop once a point was outside the box in the previous frame
      if (-3F > prevXRel || 3F < prevXRel || 6F < prevYRel || -2F > prevYRel || 7F < prevZRel || -7F > prevZRel)
        break;

      // The face is chosen by the largest product of the point's coordinate and the other centre's
      // coordinate on the same axis, so the point leaves on the side where the other rider lies. A
      // point at z 5 with the other centre at z 8 gives 40, normal +Z and depth 7 - 5 = 2.
      float largest = -3.402823E38F;
      if (zRel * posRiderRel[2] > largest) {
        largest = zRel * posRiderRel[2];
        if (zRel >= 0.0F) {
          normal[2] = 1F;
          depth = 7F - zRel;
        } else {
          normal[2] = -1F;
          depth = zRel + 7F;
        }
      }
      if (xRel * posRiderRel[0] > largest) {
        largest = xRel * posRiderRel[0];
        if (xRel >= 0F) {
          normal[0] = 1F;
          depth = 3F - xRel;
        } else {
          normal[0] = -1F;
          depth = xRel + 3F;
        }
      }
      if (yRel * posRiderRel[1] > largest) {
        if (yRel < 0) {
          normal[1] = -1F;
          depth = yRel - (-2F);
        } else {
          normal[1] = 1F;
          depth = 6F - yRel;
        }
      }
      if (prevXRel > 3F) {
        depth = 3F - xRel;
        normal[0] += 1;
      }
      if (prevXRel < -3F) {
        depth = xRel - (-3F);
        normal[0] -= 1;
      }
      if (prevYRel > 6F) {
        depth = 6F - yRel;
        normal[1] += 1;
      }
      if (prevYRel < -2F) {
        depth = yRel - (-2F);
        normal[1] -= 1;
      }
      if (prevZRel > 7F) {
        depth = 7F - zRel;
        normal[2] += 1F;
      }
      if (prevZRel < -7F) {
        depth = zRel - (-7F);
        normal[2] -= 1F;
      }

      // The body-space normal is turned into world space by this rider's rotation.
      if (depth > 0.0F) {
        rotationTransform.transform(normal);
        float pointX = other.points[base];
        float pointY = other.points[base + 1];
        float pointZ = other.points[base + 2];

        float normalX = normal[0];
        float normalY = normal[1];
        float normalZ = normal[2];

        float relativeX = pointX - posX;
        float relativeY = pointY - posY;
        float relativeZ = pointZ - posZ;
        float otherRelX = pointX - other.posX;
        float otherRelY = pointY - other.posY;
        float otherRelZ = pointZ - other.posZ;

        // Relative normal speed: other's point velocity minus this rider's, each as spin × offset
        // plus velocity. Above 1 the bodies already separate and nothing is applied.
        float closingVel = -normalX * (spinY * relativeZ - relativeY * spinZ + velX)
            - normalY * (spinZ * relativeX - relativeZ * spinX + velY)
            - normalZ * (spinX * relativeY - relativeX * spinY + velZ)
            + normalX * (other.spinY * otherRelZ - otherRelY * other.spinZ + other.velX)
            + normalY * (other.spinZ * otherRelX - otherRelZ * other.spinX + other.velY)
            + normalZ * (other.spinX * otherRelY - otherRelX * other.spinY + other.velZ);
        if (!(closingVel > 1.0F)) {
          tempVec[0] = relativeY * normalZ - normalY * relativeZ;
          tempVec[1] = relativeZ * normalX - normalZ * relativeX;
          tempVec[2] = relativeX * normalY - normalX * relativeY;
          worldTransform.transform(tempVec);
          float thisTerm = normalX * (tempVec[1] * relativeZ - relativeY * tempVec[2])
              + normalY * (tempVec[2] * relativeX - relativeZ * tempVec[0])
              + normalZ * (tempVec[0] * relativeY - relativeX * tempVec[1]);
          tempVec[0] = otherRelY * normalZ - normalY * otherRelZ;
          tempVec[1] = otherRelZ * normalX - normalZ * otherRelX;
          tempVec[2] = otherRelX * normalY - normalX * otherRelY;
          other.worldTransform.transform(tempVec);
          // Impulse size (20 - 1.3 × closing speed) over both rotational terms plus 1.0, the two
          // inverse masses of 0.5; negative results are dropped.
          float impulse = (20F - 1.3F * closingVel)
              / (thisTerm + 1.0F + (normalX * (tempVec[1] * otherRelZ - otherRelY * tempVec[2])
                  + normalY * (tempVec[2] * otherRelX - otherRelZ * tempVec[0])
                  + normalZ * (tempVec[0] * otherRelY - otherRelX * tempVec[1])));
          if (impulse < 0.0F)
            impulse = 0.0F;

          float impulseX = impulse * normalX;
          float impulseY = impulse * normalY;
          float impulseZ = impulse * normalZ;

          collisionCount++;

          // Other is pushed along the normal and this rider the opposite way; halving turns the
          // impulse into a velocity change for mass 2.
          other.forceX += impulseX * 0.5F;
          other.forceY += impulseY * 0.5F;
          other.forceZ += impulseZ * 0.5F;
          other.torqueX += otherRelY * impulseZ - impulseY * otherRelZ;
          other.torqueY += otherRelZ * impulseX - impulseZ * otherRelX;
          other.torqueZ += otherRelX * impulseY - impulseX * otherRelY;
          forceX -= impulseX * 0.5F;
          forceY -= impulseY * 0.5F;
          forceZ -= impulseZ * 0.5F;
          torqueX -= relativeY * impulseZ - impulseY * relativeZ;
          torqueY -= relativeZ * impulseX - impulseZ * relativeX;
          torqueZ -= relativeX * impulseY - impulseX * relativeY;
        }
      }
    }
  }

  // A negative id plays the animation backwards
  private void playAnimation(int animation) {
    // The absolute id indexes animRanges, so it must lie between -13 and 13; forward play starts
    // at the range start, backward at its end, and render moves animTime from there.
    animState = animation;
    if (animation < 0) {
      animation = -animation;
      animTime = animRanges[animation][1];
    } else {
      animTime = animRanges[animation][0];
    }
    animStart = animRanges[animation][0];
    animEnd = animRanges[animation][1];
    animating = true;
  }

  /**
   * Steps the current animation by the frame time, switches between slow and riding poses by
   * speed, poses the wheels from suspension and wheelAngle, and draws the model at bodyTransform
   * rolled by half the lean.
   */
  public void render() {
    if (visible) {
      // Animations advance only while the level state is 0.
      if (animating && Game.currentLevel.state == 0) {
        if (animState >= 0) {
          // Forward play: animation 13 runs at half speed; reaching animEnd stops play on the last
          // frame.
          if (animStart <= animTime && animTime < animEnd) {
            if (animState != 13) {
               animTime += GameScreen.frameTimeMs;
            } else {
               animTime = (int) (animTime + GameScreen.frameTimeMs * 0.5F);
            }
            if (animTime >= animEnd) {
              animating = false;
              animTime = animEnd;
            }
            this.model.animate(animTime);
          }
        } else if (animStart < animTime && animTime <= animEnd) {
          // Backward play counts down to animStart and stops there.
          animTime -= GameScreen.frameTimeMs;
          if (animTime < animStart) {
            animating = false;
            animTime = animStart;
          }
          this.model.animate(animTime);
        } else if (animEnd > animTime) {
          animTime = animEnd;
        }
      }
    }
    if (!animating) {
      // Once idle, crossing speed 20 plays animation 1 backwards into mode 0 or forwards into mode
      // 1; mode 2 is left alone.
      if (mode == 1 && speed < 20.0f) {
        playAnimation(-1);
        mode = 0;
      } else if (mode == 0 && speed > 20.0f) {
        playAnimation(1);
        mode = 1;
      }
    }

    float[] renderMatrix = new float[16];
    bodyTransform.get(renderMatrix);

    // Mirror the model when it lies on its other side after a crash
    renderMatrix[0] = renderMatrix[0] * facing;
    renderMatrix[4] = renderMatrix[4] * facing;
    renderMatrix[8] = renderMatrix[8] * facing;

    // The front wheel drops by its suspension value and, above speed 1, turns by wheelAngle
    // degrees about X.
    Transform rt = new Transform();
    rt.setIdentity();
    rt.postTranslate(0, suspension[0], 0);
    if (speed > 1.0f)
      rt.postRotate(wheelAngle[0], 1, 0, 0);
    frontWheel.setTransform(rt);
    rt.setIdentity();
    // The rear assembly pitches 10 degrees per unit of suspension, 15 at the 1.5 limit; its child
    // 1 is offset and turned like the front wheel.
    rt.postRotate(suspension[1] * 10, 1, 0, 0);
    rearAssembly.setTransform(rt);
    Transformable child = rearAssembly.getChild(1);
    rt.setIdentity();
    rt.postTranslate(0, suspension[1], 0);
    if (speed > 1.0f)
      rt.postRotate(wheelAngle[1], 1, 0, 0);
    child.setTransform(rt);

    // renderMatrix[7] is the body's Y; a crashed rider below the segment point is drawn 3 above it
    // instead.
    if (renderMatrix[7] < track.points[segment].position.y) {
      if (crashed)
        renderMatrix[7] = track.points[segment].position.y + 3;
    }
    rt.set(renderMatrix);
    // Roll of half the lean about -Z, so a 60 degree lean shows as 30.
    rt.postRotate(lean * 0.5f, 0, 0, -1);
    GameScreen.graphics3D.render(model, rt);
  }

  /**
   * Aims the orbit camera 10 above the rider from behind the body's forward axis. Distance is 40
   * when crashed, 20 above speed 40 and 2 below 30; between 30 and 40 the previous distance stays.
   */
  final void updateChaseCamera() {
    GameLevel.orbitCamera.setTarget(posX, posY + 10.0F, posZ);

    if (crashed)
      GameLevel.orbitCamera.setDistance(40.0F);
    else if (speed > 40.0F)
      GameLevel.orbitCamera.setDistance(20.0F);
    else if (speed < 30.0F)
      GameLevel.orbitCamera.setDistance(2.0F);

    // While turning the view direction shifts 3 body X units to one side; riding straight lifts it
    // by 0.5.
    Vec3 rightVec = new Vec3(matrix[0], matrix[4], matrix[8]);
    rightVec = rightVec.scale(3.0f);

    if (this.turnDirection == 1)
      GameLevel.orbitCamera.setDirection(-matrix[2] - rightVec.x, -matrix[6] - rightVec.y, -matrix[10] - rightVec.z);
    else if (this.turnDirection == 2)
      GameLevel.orbitCamera.setDirection(-matrix[2] + rightVec.x, -matrix[6] + rightVec.y, -matrix[10] + rightVec.z);
    else
      GameLevel.orbitCamera.setDirection(-matrix[2], -matrix[6] + 0.5f, -matrix[10]);

    // Frame time converted from milliseconds to seconds.
    GameLevel.orbitCamera.update(GameScreen.frameTimeMs * 0.001f);
  }

  final void updateOrbitCamera() {
    // Keeps the orbit target 10 above the rider while the camera circles by the frame time in
    // seconds.
    GameLevel.orbitCamera.setTarget(posX, posY + 10.0F, posZ);
    GameLevel.orbitCamera.orbit(GameScreen.frameTimeMs * 0.001f);
  }

  public final void updateFinishCamera() {
    GameLevel.orbitCamera.setTarget(posX, posY + 10.0F, posZ);
    // Looks from the rider toward 18 above the fifth-last track point, so the track needs at least
    // five points.
    Vec3 nearFinish = track.points[track.points.length - 5].position;
    GameLevel.orbitCamera.lookAt(nearFinish.x, nearFinish.y + 18.0F, nearFinish.z);
    GameLevel.orbitCamera.pan(GameScreen.frameTimeMs * 0.001f);
  }

  // Draw the rider only when it is ahead of the camera and not too far away
  public final void updateVisibility() {
    // Camera X and Z come from the translation column, the look direction from the negated Z
    // column.
    float camX = GameScreen.camera.matrix[3];
    float camZ = GameScreen.camera.matrix[11];
    float lookX = -GameScreen.camera.matrix[2];
    float lookZ = -GameScreen.camera.matrix[10];
    // The test is made from a point 10 units behind the camera along its view.
    float eyeX = camX - lookX * 10.0F;
    float eyeZ = camZ - lookZ * 10.0F;
    float diffX = posX - eyeX;
    float diffZ = posZ - eyeZ;
    float distance = (float) Math.sqrt(diffX * diffX + diffZ * diffZ);
    // Visible when the cosine between the look direction and the horizontal direction to the rider
    // exceeds 0.707, about 45 degrees, and the rider is under 1000 away; a rider straight ahead
    // scores 1. A rider exactly at that point gives 0 / 0, which fails the test.
    if ((lookX * diffX + lookZ * diffZ) / distance > 0.707F && distance < 1000.0F) {
      visible = true;
      return;
    }
    visible = false;
  }
}
