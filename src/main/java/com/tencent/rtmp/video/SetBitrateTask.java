/*
 * Runs on the encoder worker thread to change the target bitrate, given in kbps, while encoding.
 */
package com.tencent.rtmp.video;

import android.os.Build;
import android.os.Bundle;

import com.tencent.rtmp.TXLog;

final class SetBitrateTask
  implements Runnable
{
  final HwH264Encoder encoder;
  final int bitrate;

  SetBitrateTask(HwH264Encoder encoder, int bitrate)
  {
    this.encoder = encoder;
    this.bitrate = bitrate;
  }
  
  @Override
  public final void run()
  {
    // An unchanged value returns early, so the codec gets no setParameters call.
    if (bitrate == encoder.config.bitrate) {
      return;
    }
    encoder.config.bitrate = bitrate;
    // The config is updated even below API 19 or when no codec exists, but the codec is changed
    // live only on 19+; e.g. 1200 kbps is sent as 1200000.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (encoder.encoder != null))
    {
      try
      {
        Bundle bundle = new Bundle();
        bundle.putInt("video-bitrate", encoder.config.bitrate * 1000);
        encoder.encoder.setParameters(bundle);
        TXLog.w(HwH264Encoder.TAG, "set BitRate to " + encoder.config.bitrate + "kbps");
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return;
      }
    }
  }
}
