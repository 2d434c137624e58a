/*
 * Carries one set of driving habit figures: three speeds grouped in a nested immutable Speed
 * value, plus mutable time and mileage fields. toString prints all of them, including the nested
 * Speed through its own toString, for logging.
 */
package com.ym.weltero.zmx.module.vehicle.model;

import java.io.Serializable;

/**
 * Driving habit figures recorded on the device: speeds, driving time, start and end time (epoch
 * seconds) and mileage.
 */
public class ObdHabitImmediateModel implements Serializable {

    private Speed speed;
    private int drivingTime;
    /**
     * startTime and endTime are long epoch seconds, while drivingTime and mileage are int; nothing
     * here checks that endTime is not before startTime.
     */
    private long startTime;
    private long endTime;
    private int mileage;

    public Speed getSpeed() {
        return speed;
    }

    public void setSpeed(Speed speed) {
        this.speed = speed;
    }

    public int getDrivingTime() {
        return drivingTime;
    }

    public void setDrivingTime(int drivingTime) {
        this.drivingTime = drivingTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    @Override
    public String toString() {
        // When speed is null, string concatenation prints "speed=null" rather than throwing.
        return "ObdHabitImmediateModel{" +
                "speed=" + speed +
                ", drivingTime=" + drivingTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", mileage=" + mileage +
                '}';
    }

    /**
     * Speed has no setters, so its three values are fixed once it is built and a change means
     * building a new Speed.
     */
    public static class Speed implements Serializable {

        private int avgSpeed;
        private int maxSpeed;
        private int minSpeed;

        /**
         * The arguments go in the order avg, max, min, and nothing checks that min <= avg <= max.
         */
        public Speed(int avgSpeed, int maxSpeed, int minSpeed) {
            this.avgSpeed = avgSpeed;
            this.maxSpeed = maxSpeed;
            this.minSpeed = minSpeed;
        }

        public int getAvgSpeed() {
            return avgSpeed;
        }

        public int getMaxSpeed() {
            return maxSpeed;
        }

        public int getMinSpeed() {
            return minSpeed;
        }

        @Override
        public String toString() {
            return "Speed{avg=" + avgSpeed + ", max=" + maxSpeed + ", min=" + minSpeed + '}';
        }
    }
}
