/*
 * Holds the settings the dispatcher reads, built through Builder; the defaults are FixXy scaling
 * and touches accepted from both the screen and the board.
 */
package com.renvivex.libseewoboardservice;

public class RenvivexBoardServiceConfig {

    private ScaleType scaleType = ScaleType.FixXy;

    private TouchStrategy touchStrategy = TouchStrategy.BothScreenAndBoard;

    private RenvivexBoardServiceConfig() {
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public TouchStrategy getTouchStrategy() {
        return touchStrategy;
    }

    public static class Builder {

        private RenvivexBoardServiceConfig config = new RenvivexBoardServiceConfig();

        public Builder setScaleType(ScaleType scaleType) {
            config.scaleType = scaleType;
            return this;
        }

        public Builder setTouchStrategy(TouchStrategy touchStrategy) {
            config.touchStrategy = touchStrategy;
            return this;
        }

        /**
         * Returns the builder's single instance, so setters called after build() still change the
         * config that was already returned.
         */
        public RenvivexBoardServiceConfig build() {
            return config;
        }

    }

    public enum ScaleType {
        FixXy, CenterCrop
    }

    public enum TouchStrategy {
        BoardOnly, BothScreenAndBoard
    }

}
