/*
 * Runs on the encoder worker thread: on API 18+ it signals end of input to the codec, and it sets
 * the worker's stop flag so the loop exits after this task.
 */
package com.tencent.rtmp.video;

import android.os.Build;

final class StopEncodingTask
  implements Runnable
{
  final HwH264Encoder encoder;

  StopEncodingTask(HwH264Encoder encoder)
  {
    this.encoder = encoder;
  }
  
  @Override
  public final void run()
  {
    if ((encoder.encoder != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
      encoder.encoder.signalEndOfInputStream();
    }
    if (encoder.worker != null) {
      encoder.worker.stopRequested = true;
    }
  }
}
