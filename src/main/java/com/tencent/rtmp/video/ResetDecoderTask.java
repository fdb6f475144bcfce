/*
 * Calls two HWVideoDecoder helpers on the decoder in order, then marks it uninitialized.
 */
package com.tencent.rtmp.video;

final class ResetDecoderTask
  implements Runnable
{
  final HWVideoDecoder decoder;

  ResetDecoderTask(HWVideoDecoder decoder)
  {
    this.decoder = decoder;
  }
  
  @Override
  public final void run()
  {
    HWVideoDecoder.releaseDecoder(decoder);
    HWVideoDecoder.initDecoder(decoder);
    decoder.initialized = false;
  }
}
