// Computer rider: follows the track ahead with the steering and brake the player sets from the keys
public class ComputerRider extends Rider {

  public ComputerRider(int model) {
    super(model);
  }

  // Sets steer and braking as handleInput does for the player: turn toward the track point
  // a few points ahead and brake while it lies well off the bike's heading
  public final void steer(Rider[] bikes) {
    if (crashed)
      return;
    Vec3 target = track.points[(segment + 12) % track.points.length].position;
    float dx = target.x - posX;
    float dz = target.z - posZ;
    float distance = (float) Math.sqrt(dx * dx + dz * dz);
    // A positive steer turns toward the bike's X axis (0/4/8), Z (2/6/10) is its heading
    float side = dx * matrix[0] + dz * matrix[8];
    float ahead = dx * matrix[2] + dz * matrix[10];
    if (side > distance * 0.1F)
      steer = 1;
    else if (side < -distance * 0.1F)
      steer = -1;
    else
      steer = 0;
    braking = speed > 60.0F && ahead < distance * 0.9F;
  }

  // Ranks, finishes and shows the label of the opponent, as the player's updateProgress does
  public final void updateModel() {
    updateProgress();
    updateVisibility();
  }
}
