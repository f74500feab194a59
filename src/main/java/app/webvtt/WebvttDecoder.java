/*
 * Decodes a WebVTT file into a CueTimeline. After checking the header it skips the header lines,
 * then keeps peeking at the next block. NOTE blocks are skipped, STYLE blocks add rules to a
 * shared list, and cue blocks are parsed with every style rule seen so far. End of input returns
 * the cues collected.
 */
package app.webvtt;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import parsing.ParsingException;
import subtitle.BaseSubtitleDecoder;
import subtitle.Subtitle;
import subtitle.SubtitleDecodingException;
import util.ParsableBuffer;

public final class WebvttDecoder extends BaseSubtitleDecoder {
    private final ParsableBuffer buffer;
    private final StyleParser styleParser;

    public WebvttDecoder() {
        super("WebvttDecoder");
        this.buffer = new ParsableBuffer();
        this.styleParser = new StyleParser();
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset) throws SubtitleDecodingException {
        this.buffer.reset(data, size);
        List<StyleRule> globalStyles = new ArrayList<>();
        try {
            HeaderParser.validateHeader(this.buffer);
        } catch (ParsingException e) {
            throw new SubtitleDecodingException(e);
        }
        // Skips the rest of the header block up to the first empty line; a null line at end of
        // input also stops it.
        while (!TextUtils.isEmpty(this.buffer.readLine())) {
        }
        List<Cue> subtitles = new ArrayList<>();
        while (true) {
            int blockType = peekBlockType(this.buffer);
            if (blockType == 0) {
                return new CueTimeline(subtitles);
            }
            if (blockType == 1) {
                skipBlock(this.buffer);
            } else if (blockType == 2) {
                // All styles must come before the first cue; a STYLE block after one fails the
                // whole decode.
                if (!subtitles.isEmpty()) {
                    throw new SubtitleDecodingException("A style block was found after the first cue.");
                }
                // Consumes the "STYLE" line that peekBlockType left unread before parsing the
                // rules.
                this.buffer.readLine();
                globalStyles.addAll(this.styleParser.parseBlock(this.buffer));
            } else if (blockType == 3) {
                Cue cue = CueBlockParser.parseCue(this.buffer, globalStyles);
                // A cue the parser returns as null is dropped and decoding continues.
                if (cue != null) {
                    subtitles.add(cue);
                }
            }
        }
    }

    private static void skipBlock(ParsableBuffer buffer) {
        while (!TextUtils.isEmpty(buffer.readLine())) {
        }
    }

    // Returns 0 at end of input, 1 for a NOTE block, 2 for a STYLE block and 3 for a cue,
    // leaving the buffer position unchanged.
    private static int peekBlockType(ParsableBuffer buffer) {
        int next = -1;
        int position = 0;
        while (next == -1) {
            position = buffer.getPosition();
            String line = buffer.readLine();
            if (line == null) {
                next = 0;
            } else if ("STYLE".equals(line)) {
                next = 2;
            } else if (line.startsWith("NOTE")) {
                next = 1;
            } else {
                next = 3;
            }
        }
        buffer.setPosition(position);
        return next;
    }
}
