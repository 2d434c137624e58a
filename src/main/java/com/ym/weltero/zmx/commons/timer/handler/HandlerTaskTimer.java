/*
 * One shared Handler on the main looper runs every timer. Each Builder holds its settings and a
 * current task, and start posts a new Runnable that reposts itself every period. A run acts only
 * while it is still the builder's mTask, so start and cancel retire older runs by replacing or
 * clearing that field. Settings are read on every run, so changing them on a started builder
 * alters the running timer. Tick and end callbacks run on the main thread, and their exceptions
 * are logged rather than thrown.
 */
package com.ym.weltero.zmx.commons.timer.handler;

import android.os.Handler;
import android.os.Looper;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.timer.interfaces.Action;
import com.ym.weltero.zmx.commons.timer.interfaces.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Timers on the main looper. A {@link Builder} runs its task once after one period, every period
 * with {@link Builder#loopExecute()}, or n times with {@link Builder#takeWhile(int)}; with
 * {@link Builder#countDown()} the ticks start at once and carry the remaining count (n .. 1), and
 * the end action runs one period after the last tick.
 */
public class HandlerTaskTimer {
    private static final String TAG = "HandlerTaskTimer";
    private static final HandlerTaskTimer INSTANCE = new HandlerTaskTimer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static HandlerTaskTimer getInstance() {
        return INSTANCE;
    }

    public Builder newBuilder() {
        return new Builder();
    }

    public class Builder {
        private long mPeriodMs = 1000;
        /**
         * -1 means no tick limit; zero or more is the number of ticks before the end action.
         */
        private int mTimes = -1;
        private boolean mCountDown;
        private boolean mLoop;
        private String mTag = TAG;
        private Action mAction;
        private Consumer<Long> mOnTick;
        private Action mOnEnd;
        private volatile Runnable mTask;

        public Builder period(long period, TimeUnit unit) {
            mPeriodMs = unit.toMillis(period);
            return this;
        }

        public Builder takeWhile(int times) {
            mTimes = times;
            return this;
        }

        public Builder countDown() {
            mCountDown = true;
            return this;
        }

        public Builder loopExecute() {
            mLoop = true;
            return this;
        }

        public Builder tag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder accept(Action action) {
            mAction = action;
            mOnTick = null;
            mOnEnd = null;
            return this;
        }

        public Builder accept(Consumer<Long> onTick, Action onEnd) {
            mAction = null;
            mOnTick = onTick;
            mOnEnd = onEnd;
            return this;
        }

        /**
         * Starts the timer, replacing a run of this builder that is still going.
         */
        public Builder start() {
            cancel();
            Runnable task = new Runnable() {
                // Counts the ticks of this run only, so a restart begins again from zero.
                private long mTick;

                @Override
                public void run() {
                    if (mTask != this) {
                        return;
                    }
                    // Example: takeWhile(3) ticks on runs one to three and ends on the fourth, one
                    // period after the last tick. takeWhile(0) ends on the first run without
                    // ticking.
                    if (mTimes >= 0 && mTick >= mTimes) {
                        mTask = null;
                        call(mOnEnd);
                        return;
                    }
                    // Without takeWhile, the count-down value is just the tick number, which is 0
                    // on the single run.
                    long value = mCountDown && mTimes >= 0 ? mTimes - mTick : mTick;
                    mTick++;
                    if (mAction != null) {
                        call(mAction);
                    } else if (mOnTick != null) {
                        try {
                            mOnTick.accept(value);
                        } catch (Exception e) {
                            LogHelper.getInstance().w(mTag, "timer tick failed: " + e);
                        }
                    }
                    // A callback that called cancel or start has changed mTask, so this run
                    // neither reposts nor calls the end action.
                    if (mTask == this) {
                        if (mLoop || mTimes >= 0) {
                            mHandler.postDelayed(this, mPeriodMs);
                        } else {
                            mTask = null;
                            call(mOnEnd);
                        }
                    }
                }
            };
            mTask = task;
            if (mCountDown) {
                mHandler.post(task);
            } else {
                mHandler.postDelayed(task, mPeriodMs);
            }
            return this;
        }

        public void cancel() {
            Runnable task = mTask;
            mTask = null;
            if (task != null) {
                mHandler.removeCallbacks(task);
            }
        }

        private void call(Action action) {
            if (action == null) {
                return;
            }
            try {
                action.run();
            } catch (Exception e) {
                LogHelper.getInstance().w(mTag, "timer action failed: " + e);
            }
        }
    }
}
