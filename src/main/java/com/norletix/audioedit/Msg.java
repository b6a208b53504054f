/*
 * Msg holds the integer codes passed as what to MsgProxy.onMsg, in 1xxx, 2xxx and 3xxx groups.
 * AudioWaveGenerator acts only on ERR, FINISH and PROGRESS.
 */
package com.norletix.audioedit;

interface Msg {
    int PREPARED = 3_001;

    int PLAYED = 3_002;
    int RESUMED = 3_003;
    int PAUSED = 3_004;
    int STOPPED = 3_005;

    int START = 2_001;
    int FINISH = 2_002;
    int CANCEL = 2_003;
    int STOP = 2_004;
    int PROGRESS = 2_005;
    int DURATION = 2_006;
    int SEEK = 2_007;

    int ERR = 1_000;
}
