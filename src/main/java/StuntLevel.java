import javax.microedition.lcdui.Image;

public final class StuntLevel extends GameLevel{
  private int timeLeftMs = 0;
  private int idleMs = 0;
  private int[] scoreThresholds = { 200, 250, 300 };
  private Image stuntImage = null;
  private int airTimeMs = 0;

  public StuntLevel(int r) {
    super(0);
  }

  public final void onStart() {
    if (MainCanvas.worldIndex == 0) {
      this.timeLeftMs = 100000;
      MainCanvas.stageIndex = 1;
    } else if (MainCanvas.worldIndex == 1) {
      this.timeLeftMs = 120000;
      MainCanvas.stageIndex = 3;
    } else {
      this.timeLeftMs = 130000;
      MainCanvas.stageIndex = 5;
    }
    super.onStart();
    MainCanvas.levelId = 1;
    this.idleMs = 0;
    this.airTimeMs = 0;
  }

  public final void load() {
    if (MainCanvas.worldIndex == 0) {
      this.timeLeftMs = 100000;
      MainCanvas.stageIndex = 1;
    } else if (MainCanvas.worldIndex == 1) {
      this.timeLeftMs = 120000;
      MainCanvas.stageIndex = 3;
    } else {
      this.timeLeftMs = 130000;
      MainCanvas.stageIndex = 5;
    }
    super.load();

    rider.stage = 1;

    MainCanvas.levelId = 1;
    this.idleMs = 0;
    this.airTimeMs = 0;
    try
    {
      this.stuntImage = Image.createImage("/7s_StuntImg.png");
    } catch (Exception ex) {
    }
  }

  public final void update() {
    super.update();
    switch (state) {
    case 0:
      if (this.timeLeftMs < 1000) {
        this.timeLeftMs = 0;
        this.scored = false;
        MainCanvas.sound.play();
        this.state = 4;
      }
      if ((this.timeLeftMs < 10000) && 
        (rider.finishTime <= 0)) {
        this.idleMs += frameTimeMs;
      }
      if (airborne > 0)
        this.airTimeMs += frameTimeMs;
      else {
        this.airTimeMs = 0;
      }

      if ((rider.finishTime >= 0) && (rider.speed <= 1.0F)) {
        if ((this.timeLeftMs == 0) || 
          (this.score < this.scoreThresholds[MainCanvas.worldIndex])) {
          this.scored = false;
        } else {
          if (this.score >= this.scoreThresholds[MainCanvas.worldIndex]) {
            this.scored = true;
            if (!MainCanvas.scoreDisabled) {
              int points = this.timeBonus + this.score + MainCanvas.bonusTable[MainCanvas.slot];
              MainCanvas.totalScore += points;
              int[] totals = ScoreTable.totals;
              totals[0] = (totals[0] + points);
              if (MainCanvas.worldIndex == 0) {
                int index = 1 + MainCanvas.slot;
                totals[index] += points;
              } else if (MainCanvas.worldIndex == 1) {
                int index = 7 + MainCanvas.slot;
                totals[index] += points;
              } else if (MainCanvas.worldIndex == 2) {
                int index = 13 + MainCanvas.slot;
                totals[index] += points;
              }
            }
          }
        }
        MainCanvas.sound.play();
        this.state = 4;
      }

      if (rider.finishTime <= 0)
      {
        this.timeLeftMs -= frameTimeMs;
      }
      break;
    }
  }

  public final void endFrame() {
    super.endFrame();
    graphics3D.releaseTarget();
  }

  public final void draw() {
    super.draw();
    if (state == 0) {
      graphics.drawImage(bannerImage, MainCanvas.screenWidth - 75, 21, 
        0);
      if (this.airTimeMs <= 400)
      {
        graphics.drawImage(this.stuntImage, MainCanvas.screenWidth - 78, 
          43, 0);
      }
      else if (this.airTimeMs > 800) {
        this.airTimeMs = 0;
      }
      // The timer blinks during the last ten seconds
      if ((rider.finishTime <= 0) && (this.idleMs > 500)) {
        if (this.idleMs >= 1000) {
          this.idleMs = 0;
        }
      } else {
        GameLevel.drawTimer(font, this.timeLeftMs, MainCanvas.screenWidth, 23);
      }
      scoreFont.drawNumber(this.score, MainCanvas.screenWidth, 45);
    }
  }

  public final void onExit() {
    this.scoreThresholds = null;
    this.stuntImage = null;
    super.onExit();
  }
}
