package com.facebook;
public interface CallbackManager {
    class Factory {
        public static CallbackManager create() { throw new UnsupportedOperationException("skeleton"); }
    }
}
