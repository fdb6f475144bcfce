/*
 * Stops and releases the decoder if one exists and clears the field. The field is also cleared on
 * any exception, so a later init task can create a fresh codec.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;

final class ReleaseDecoderTask
  implements Runnable
{
  final HWVideoDecoder decoder;

  ReleaseDecoderTask(HWVideoDecoder decoder)
  {
    this.decoder = decoder;
  }
  
  @Override
  public final void run()
  {
    try
    {
      if (decoder.decoder != null)
      {
        decoder.decoder.stop();
        decoder.decoder.release();
        decoder.decoder = null;
      }
      return;
    }
    catch (Exception e)
    {
      TXLog.e("TXHWVideoDecoder", "releaseDecoder Exception: " + e.toString());
      // A codec whose stop failed is still released.
      if (decoder.decoder != null) {
        decoder.decoder.release();
      }
      decoder.decoder = null;
      e.printStackTrace();
    }
  }
}
