/*
 * Asks a list of header parsers, in order, for an image's orientation or type and returns the
 * first definite answer. Both methods first wrap a stream that can't mark in a MarkableInputStream
 * backed by the byte pool. They mark the stream once and reset it after every parser in a finally
 * block, so each parser starts reading from the same place even when the one before it threw. A
 * null stream, an empty list, or no parser succeeding gives -1 or UNKNOWN.
 */
package com.bumptech.glide.load;

import markstream.MarkableInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import bytepool.ByteArrayPool;

public final class ImageHeaderParserUtils {
    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, ByteArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // reset() below needs mark support, so a stream without it is wrapped first; the local
        // variable then refers to the wrapper, not the caller's stream.
        if (!inputStream.markSupported()) {
            inputStream = new MarkableInputStream(inputStream, byteArrayPool);
        }
        // 5 MB read limit, so each parser can start again from the beginning
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                int orientation = imageHeaderParser.getOrientation(inputStream, byteArrayPool);
                // -1 means this parser could not tell, so the next parser gets a turn on the
                // rewound stream.
                if (orientation != -1) {
                    return orientation;
                }
            } finally {
                // Runs on success, on -1 and on an exception, so an exception still propagates but
                // only after the stream is rewound.
                inputStream.reset();
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> list, InputStream inputStream, ByteArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new MarkableInputStream(inputStream, byteArrayPool);
        }
        // 5 MB read limit, so each parser can start again from the beginning
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                ImageHeaderParser.ImageType type = imageHeaderParser.getType(inputStream);
                // UNKNOWN plays the same "try the next parser" role here that -1 plays for
                // orientation.
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                inputStream.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
