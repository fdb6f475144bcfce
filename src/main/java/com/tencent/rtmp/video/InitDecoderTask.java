/*
 * Creates and starts a decoder for the HWVideoDecoder's mime type and size, rendering into the
 * decoder's existing surface.
 */
package com.tencent.rtmp.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.tencent.rtmp.TXLog;

final class InitDecoderTask
  implements Runnable
{
  final HWVideoDecoder decoder;

  InitDecoderTask(HWVideoDecoder decoder)
  {
    this.decoder = decoder;
  }
  
  @Override
  public final void run()
  {
    // Returns early when there is no surface to render into or a decoder already exists, so a
    // repeated run does not create a second codec.
    if ((decoder.surface == null) || (decoder.decoder != null)) {
      return;
    }
    try
    {
      MediaFormat mediaFormat = MediaFormat.createVideoFormat(decoder.mimeType, decoder.width, decoder.height);
      decoder.decoder = MediaCodec.createDecoderByType(decoder.mimeType);
      decoder.decoder.configure(mediaFormat, decoder.surface, null, 0);
      decoder.decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
      decoder.decoder.start();
      return;
    }
    catch (Exception e)
    {
      TXLog.e("TXHWVideoDecoder", "initDecoder Exception: " + e.toString());
      // A codec created before the failure is released. Nulling the field on failure lets later
      // null checks treat the decoder as absent.
      if (decoder.decoder != null) {
        decoder.decoder.release();
      }
      decoder.decoder = null;
      e.printStackTrace();
    }
  }
}
