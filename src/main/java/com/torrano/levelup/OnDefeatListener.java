/*
 * Callback for a defeat, given the stage class and, if any, the monster.
 */
package com.torrano.levelup;

import android.support.annotation.Nullable;

import com.torrano.levelup.models.Monster;

public interface OnDefeatListener {
    void onDefeat(Class stageClass,
            @Nullable Monster monster);
}
