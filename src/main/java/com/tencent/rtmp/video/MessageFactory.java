/* Builds the filter chain for a kind of input: 2 is raw buffers for the encoder (EncoderRawBufInput). */
package com.tencent.rtmp.video;

public final class MessageFactory {
    private static final MessageFactory INSTANCE = new MessageFactory();

    public static MessageFactory getInstance() {
        return INSTANCE;
    }

    /** The chain set up with the input, or null when the type is unknown or setup fails. */
    public BaseFilter create(int type, BaseFilter.BaseFilterInput input) {
        BaseFilter filter;
        if (type == 2) {
            filter = new EncoderRawBufInput();
        } else {
            return null;
        }
        if (!filter.setup(input)) {
            filter.release();
            return null;
        }
        return filter;
    }
}
