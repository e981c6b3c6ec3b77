package com.dorterix.dragoncity.example;

import com.pellalix.MainActivity;

/** The example's steps for one part of the SDK; see EngineExample. */
final class LoginSteps {
    private LoginSteps() {}

    /** Runs the step and returns true, or returns false when the step is not one of these. */
    static boolean run(MainActivity activity, String step, String arg) throws Exception {
        return false;
    }
}
