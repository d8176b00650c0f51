/*
 * Decodes buffered text input into parsed results, with a TextParser doing the parsing. The base
 * class supplies two input and two output buffers. Each decode call parses the whole input array,
 * then copies its timing into the output buffer. Seeking does nothing, since each buffer is
 * decoded on its own.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ByteArrayDecoder extends BufferedDecoder implements TextDecoder {

    public final TextParser decoderState;

    @Override
    public final void seek(long j) {
    }

    @Override
    public final DecoderInput createInputBuffer() {
        return new TextInputBuffer(1);
    }

    @Override
    public final DecoderOutput createOutputBuffer() {
        return new TextOutputBuffer(this);
    }

    @Override
    public final DecoderError createUnexpectedDecodeException(Throwable cause) {
        return new TextDecodeError("Unexpected decode error", cause);
    }

    /**
     * Returns null on success. A TextDecodeError raised while parsing is returned, not thrown, so
     * the caller can report it.
     */
    @Override
    public final DecoderError decode(DecoderInput input, DecoderOutput output, boolean resetParser) {
        TextInputBuffer inputBuffer = (TextInputBuffer) input;
        TextOutputBuffer outputBuffer = (TextOutputBuffer) output;
        try {
            if (false) {
                throw (TextDecodeError) null;
            }
            ByteBuffer data = inputBuffer.data;
            data.getClass();
            // array() needs a heap-backed ByteBuffer. Only bytes 0 up to limit are parsed, so a
            // buffer of capacity 1024 holding 300 bytes passes length 300.
            byte[] array = data.array();
            int limit = data.limit();
            // Clearing the parser first keeps state left by earlier input out of the new result.
            if (resetParser) {
                this.decoderState.reset();
            }
            ParsedText decoded = this.decoderState.parse(array, 0, limit);
            long timeUs = inputBuffer.timeUs;
            long subsampleOffsetUs = inputBuffer.subsampleOffsetUs;
            outputBuffer.timeUs = timeUs;
            outputBuffer.subtitle = decoded;
            // Long.MAX_VALUE here means no subsample offset was given, so the output falls back to
            // the buffer's own time.
            if (subsampleOffsetUs == Long.MAX_VALUE) {
                subsampleOffsetUs = timeUs;
            }
            outputBuffer.subsampleOffsetUs = subsampleOffsetUs;
            outputBuffer.skipped = false;
            return null;
        } catch (TextDecodeError e) {
            return e;
        }
    }

    /**
     * Gives every available input buffer 1024 bytes of room up front. The state check makes sure
     * the base class set up all inputs as available before they are sized.
     */
    public ByteArrayDecoder(TextParser decoderState) {
        super(new TextInputBuffer[2], new TextOutputBuffer[2]);
        int availableCount = this.availableInputCount;
        DecoderInput[] inputs = this.availableInputs;
        CommonUtils.checkState(availableCount == inputs.length);

        for (DecoderInput inputBuffer : inputs) {
            inputBuffer.ensureCapacity(1024);
        }

        this.decoderState = decoderState;
    }
}
