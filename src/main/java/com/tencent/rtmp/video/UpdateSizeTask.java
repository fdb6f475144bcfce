/*
 * Stores the larger target dimension as the config's target width and the smaller as its target
 * height, so 720×1280 becomes 1280×720. It runs on the encoder worker thread and changes only
 * config.
 */
package com.tencent.rtmp.video;

final class UpdateSizeTask
  implements Runnable
{
  final HwH264Encoder encoder;
  final CameraOpener.EncodeSize size;

  UpdateSizeTask(HwH264Encoder encoder, CameraOpener.EncodeSize size)
  {
    this.encoder = encoder;
    this.size = size;
  }
  
  @Override
  public final void run()
  {
    encoder.config.targetWidth = (size.targetHeight < size.targetWidth ? size.targetWidth : size.targetHeight);
    encoder.config.targetHeight = (size.targetHeight < size.targetWidth ? size.targetHeight : size.targetWidth);
  }
}
