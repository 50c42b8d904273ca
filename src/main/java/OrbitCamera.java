/**
 * The camera controller (GameLevel.orbitCamera). It keeps the camera at an offset from a target
 * point and always looks at that point; update is the chase behind the rider, orbit the fly-over
 * of RandomLevel and pan the finish view. Each step writes GameScreen.camera.
 */
public class OrbitCamera {
	/** Present distance from the target; setDistance gives the distance it moves to. */
	public float distance;
	/** Height above the target that orbit rises to; setDistance clears it. */
	public float height;
	/** While false, update leaves the camera alone. */
	public boolean followRider = true;
	private float goal;
	private float followSpeed = 1.0F;
	private float targetX, targetY, targetZ;
	private float offsetX, offsetY, offsetZ;
	private float directionX, directionY, directionZ;
	private float lookX, lookY, lookZ;

	public void setTarget(float x, float y, float z) {
		targetX = x;
		targetY = y;
		targetZ = z;
	}

	/** Puts the camera at this offset from the target; its length becomes the distance. */
	public void setOffset(float x, float y, float z) {
		offsetX = x;
		offsetY = y;
		offsetZ = z;
		distance = goal = (float) Math.sqrt(x * x + y * y + z * z);
	}

	/** The direction from the target that update swings the camera to. */
	public void setDirection(float x, float y, float z) {
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		directionX = x / length;
		directionY = y / length;
		directionZ = z / length;
	}

	public void setDistance(float d) {
		goal = d;
		height = 0.0F;
	}

	public void setFollowSpeed(float f) {
		followSpeed = f;
	}

	/** The point pan moves the camera to. */
	public void lookAt(float x, float y, float z) {
		lookX = x;
		lookY = y;
		lookZ = z;
	}

	/** Chase step: the distance and then the offset ease towards direction * distance. */
	public void update(float dt) {
		if (!followRider) {
			return;
		}
		distance += (goal - distance) * Math.min(1.0F, dt * followSpeed);
		float f = Math.min(1.0F, dt * 3.0F * followSpeed);
		offsetX += (directionX * distance - offsetX) * f;
		offsetY += (directionY * distance - offsetY) * f;
		offsetZ += (directionZ * distance - offsetZ) * f;
		place();
	}

	/**
	 * Fly-over step: from where the camera is now, its distance across the ground moves to the set
	 * distance and its height above the target to height.
	 */
	public void orbit(float dt) {
		float f = Math.min(1.0F, dt * 2.0F);
		offsetX = GameScreen.camera.matrix[3] - targetX;
		offsetY = GameScreen.camera.matrix[7] - targetY;
		offsetZ = GameScreen.camera.matrix[11] - targetZ;
		float across = (float) Math.sqrt(offsetX * offsetX + offsetZ * offsetZ);
		float scale = (across + (goal - across) * f) / across;
		offsetX *= scale;
		offsetZ *= scale;
		offsetY += (height - offsetY) * f;
		distance = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ);
		place();
	}

	/** Finish step: the camera moves to the lookAt point and turns to follow the target. */
	public void pan(float dt) {
		float f = Math.min(1.0F, dt * followSpeed);
		offsetX = GameScreen.camera.matrix[3] + (lookX - GameScreen.camera.matrix[3]) * f - targetX;
		offsetY = GameScreen.camera.matrix[7] + (lookY - GameScreen.camera.matrix[7]) * f - targetY;
		offsetZ = GameScreen.camera.matrix[11] + (lookZ - GameScreen.camera.matrix[11]) * f - targetZ;
		place();
	}

	private void place() {
		GameScreen.camera.lookAt(targetX + offsetX, targetY + offsetY, targetZ + offsetZ, targetX, targetY, targetZ, 0.0F, 1.0F, 0.0F);
	}
}
