/**
 * Moves a point along x and y with integer velocity and acceleration, advancing only while
 * motionMode is 1 (set by startMoving); stop sets 0, and moveTo, snapToTarget and markDone set 2.
 * Each step adds acceleration to velocity before adding velocity to position, so from rest with
 * acceleration 4 the position moves by 4, 12, 24. isAtTarget counts a target as reached on an
 * exact match or once a checked axis has passed it in its direction of travel.
 */
class Mover {

    static final byte MODE_OFF = 0;
    static final byte MODE_MOVING = 1;
    static final byte MODE_DONE = 2;

    int posX;
    int posY;
    int velX;
    int velY = 0;
    int accelX;
    int accelY;
    int targetX;
    int targetY;
    int motionMode;

    public Mover() {
        velX = 0;
        accelY = 4;
        accelX = 4;
        motionMode = MODE_OFF;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public void reverseAccel() {
        accelX = -accelX;
        accelY = -accelY;
    }

    public void reverseVelocity() {
        velX = -velX;
        velY = -velY;
    }

    public void setMotion(int velX, int velY, int accelX, int accelY) {
        this.velX = velX;
        this.velY = velY;
        this.accelX = accelX;
        this.accelY = accelY;
    }

    public void stepX() {
        if (motionMode == MODE_MOVING) {
            velX += accelX;
            posX += velX;
        }
    }

    public void stepY() {
        if (motionMode == MODE_MOVING) {
            velY += accelY;
            posY += velY;
        }
    }

    public void moveTo(int x, int y) {
        this.posX = x;
        this.posY = y;
        markDone();
    }

    public void markDone() {
        motionMode = MODE_DONE;
    }

    public void snapToTarget() {
        posX = targetX;
        posY = targetY;
        markDone();
    }

    public void startMoving() {
        motionMode = MODE_MOVING;
    }

    public void stop() {
        motionMode = MODE_OFF;
    }

    /**
     * Sets targetY to the current y so the y coordinate already matches.
     */
    public void setTargetX(int targetX) {
        this.targetX = targetX;
        targetY = posY;
    }

    public void setTargetY(int targetY) {
        targetX = posX;
        this.targetY = targetY;
    }

    public void setTarget(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public boolean isAtTarget(boolean checkX, boolean checkY) {
        boolean atTarget = posX == targetX && posY == targetY;
        if (checkX && velX != 0) {
            // Overshoot counts as arrival because a single step can jump past the target.
            atTarget |= velX > 0 ? posX >= targetX : posX <= targetX;
        }
        if (checkY && velY != 0) {
            atTarget |= velY > 0 ? posY >= targetY : posY <= targetY;
        }
        return atTarget;
    }
    
}
