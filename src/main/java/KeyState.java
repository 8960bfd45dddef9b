/**
 * Holds global input state as static flags that setKey raises and clearKey lowers, each matched
 * against key codes in GameSettings. Primary and alternate bindings set separate flags: for up,
 * down and fire the alternate keys set pending* and the primary keys set *Pressed. inputPending
 * stays true while any flag is set. updateScroll turns the flags into scroll* requests, and
 * lastDirection with directionToggle record the order of up and down presses. clearAll releases
 * every bound key, as pauseApp uses it, and releasing any left or right key also resets
 * IronCar.collided.
 */
final class KeyState  {
    public static boolean inputPending = false;
    public static boolean leftPressed  = false;
    public static boolean rightPressed = false;
    public static boolean upPressed    = false;
    public static boolean downPressed  = false;
    public static boolean firePressed  = false;
    public static boolean altLeftPressed  = false;
    public static boolean altRightPressed = false;
    public static boolean pendingUp    = false;
    public static boolean pendingDown  = false;
    public static boolean pendingFire  = false;
    public static boolean pendingHold  = false;
    public static boolean scrollUp     = false;
    public static boolean scrollDown   = false;
    public static boolean scrollLeft   = false;
    public static boolean scrollRight  = false;
    public static int lastKey = 0;
    static boolean lastDirection = false;
    static boolean directionToggle = false;

    /**
     * Only sets scroll flags and nothing in this class clears them; up wins over down, and left
     * over right, when both are held.
     */
    public static final void updateScroll() {
        if (pendingUp || upPressed)
            scrollUp = true;
        else if (pendingDown || downPressed)
            scrollDown = true;
        if (altLeftPressed || leftPressed)
            scrollLeft = true;
        else if (altRightPressed || rightPressed)
            scrollRight = true;
    }

    /**
     * Bindings are tested in order, so if two GameSettings codes are equal only the first match is
     * set; an unbound key still sets inputPending and lastKey.
     */
    public static final void setKey(int key) {
        inputPending = true;
        lastKey = key;

        if (key == GameSettings.altLeft) {
            altLeftPressed = true;
        } else if (key == GameSettings.altRight) {
            altRightPressed = true;
        } else if (key == GameSettings.altUp) {
            pendingUp = true;
            // Up sets lastDirection only when the last down did not set directionToggle, and
            // always clears the toggle; e.g. from a fresh start, down then up leaves both false,
            // and a second up sets lastDirection.
            if (!directionToggle) {
                lastDirection = true;
            }

            directionToggle = false;
        } else if (key == GameSettings.altDown) {
            pendingDown = true;
            // Down sets directionToggle only when lastDirection is false; e.g. up then down leaves
            // both false, and a second down sets the toggle.
            if (!lastDirection) {
                directionToggle = true;
            }

            lastDirection = false;
        } else if (key == GameSettings.altFire) {
            pendingFire = true;
        } else if (key == GameSettings.keyUp) {
            upPressed = true;
            if (!directionToggle) {
                lastDirection = true;
            }

            directionToggle = false;
        } else if (key == GameSettings.keyDown) {
            downPressed = true;
            if (!lastDirection) {
                directionToggle = true;
            }

            lastDirection = false;
        } else if (key == GameSettings.keyFire) {
            firePressed = true;
        } else if (key == GameSettings.keyLeft) {
            leftPressed = true;
        } else if (key == GameSettings.keyRight) {
            rightPressed = true;
        }

    }

    public static final void clearAll() {
        clearKey(GameSettings.altLeft);
        clearKey(GameSettings.altRight);
        clearKey(GameSettings.altUp);
        clearKey(GameSettings.altDown);
        clearKey(GameSettings.altFire);
        clearKey(GameSettings.keyUp);
        clearKey(GameSettings.keyDown);
        clearKey(GameSettings.keyFire);
        clearKey(GameSettings.keyLeft);
        clearKey(GameSettings.keyRight);
    }

    public static final void clearKey(int key) {
        if (key == GameSettings.altLeft) {
            altLeftPressed = false;
            IronCar.collided = false;
        } else if (key == GameSettings.altRight) {
            altRightPressed = false;
            IronCar.collided = false;
        } else if (key == GameSettings.altUp) {
            pendingUp = false;
        } else if (key == GameSettings.altDown) {
            pendingDown = false;
        } else if (key == GameSettings.altFire) {
            pendingFire = false;
        } else if (key == GameSettings.keyUp) {
            upPressed = false;
        } else if (key == GameSettings.keyDown) {
            downPressed = false;
        } else if (key == GameSettings.keyFire) {
            firePressed = false;
        } else if (key == GameSettings.keyLeft) {
            leftPressed = false;
            IronCar.collided = false;
        } else if (key == GameSettings.keyRight) {
            rightPressed = false;
            IronCar.collided = false;
        }

        // pendingHold is only read here, yet inputPending also waits for it to be false.
        if (!altLeftPressed && !altRightPressed && !pendingUp && !pendingDown && !pendingFire && !pendingHold && !upPressed && !downPressed && !firePressed && !leftPressed && !rightPressed) {
            inputPending = false;
        }

    }
}
