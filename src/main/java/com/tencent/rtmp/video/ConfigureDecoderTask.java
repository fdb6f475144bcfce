/*
 * Moves decoder output to a new SurfaceTexture: any existing codec is stopped and released first,
 * a new Surface is wrapped around the texture, and a fresh decoder is configured to render into it
 * with scale-to-fit.
 */
package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.tencent.rtmp.TXLog;

final class ConfigureDecoderTask
  implements Runnable
{
  final HWVideoDecoder decoder;
  final SurfaceTexture texture;

  ConfigureDecoderTask(HWVideoDecoder decoder, SurfaceTexture texture)
  {
    this.decoder = decoder;
    this.texture = texture;
  }
  
  @Override
  public final void run()
  {
    Surface created = null;
    try
    {
      if (decoder.decoder != null)
      {
        decoder.decoder.stop();
        decoder.decoder.release();
        decoder.decoder = null;
      }
      decoder.surface = created = new Surface(texture);
      MediaFormat mediaFormat = MediaFormat.createVideoFormat(decoder.mimeType, decoder.width, decoder.height);
      decoder.decoder = MediaCodec.createDecoderByType(decoder.mimeType);
      decoder.decoder.configure(mediaFormat, decoder.surface, null, 0);
      decoder.decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
      decoder.decoder.start();
      return;
    }
    catch (Exception e)
    {
      TXLog.e("TXHWVideoDecoder", "configureDecoder Exception: " + e.toString());
      // The codec and the Surface built here are released. Clearing both fields on failure makes
      // InitDecoderTask skip its work until a surface is set again.
      if (decoder.decoder != null) {
        decoder.decoder.release();
      }
      if (created != null) {
        created.release();
      }
      decoder.decoder = null;
      decoder.surface = null;
      e.printStackTrace();
    }
  }
}
