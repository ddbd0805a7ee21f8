/*
 * Builds the request body for an image annotation call: one bitmap is JPEG-compressed at quality
 * 80, Base64-encoded and paired with a single feature type and result limit. generateRequest is
 * the static entry point and forwards to Companion.buildRequest. The result wraps an array of
 * Request, each holding an Image and its Feature array. @Keep on the wrapper, Request and Feature
 * keeps their names and fields through code shrinking.
 */
package com.fenvolia.taskerm.google.vision;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import com.fenvolia.taskerm.bitmap.BitmapUtils;
import com.fenvolia.taskerm.util.TaskerExtensions;

@Keep
public final class RequestAnnotate {
    private final Request[] requests;
    /**
     * Only instance of Companion, since its constructor is private.
     */
    public static final Companion Companion = new Companion();

    public RequestAnnotate(Request[] requests) {
        this.requests = requests;
    }

    public final Request[] getRequests() {
        return requests;
    }

    public static final RequestAnnotate generateRequest(FeatureType featureType, Bitmap image, int maxResults) {
        return Companion.buildRequest(featureType, image, maxResults);
    }

    @Keep
    public static final class Request {
        private final Image image;
        private final Feature[] features;

        public Request(Image image, Feature[] features) {
            this.image = image;
            this.features = features;
        }

        public final Feature[] getFeatures() {
            return features;
        }

        public final Image getImage() {
            return image;
        }

        public static final class Image {
            private final String content;

            public Image(String content) {
                this.content = content;
            }
        }

        @Keep
        public static final class Feature {
            private final FeatureType type;
            private final int maxResults;

            public Feature(FeatureType type, int maxResults) {
                this.type = type;
                this.maxResults = maxResults;
            }

            public final int getMaxResults() {
                return maxResults;
            }

            public final FeatureType getType() {
                return type;
            }
        }
    }


    public static final class Companion {
        private Companion() {
        }

        public final RequestAnnotate buildRequest(FeatureType featureType, Bitmap image, int maxResults) {
            // Each call builds exactly one request.
            Request[] requests = new Request[1];
            // The compressed JPEG bytes, not the raw bitmap, are what gets encoded, so the request
            // size follows the JPEG output.
            byte[] compressToBytes = BitmapUtils.compressToBytes(image, Bitmap.CompressFormat.JPEG, 80);
            String base64 = TaskerExtensions.toBase64(compressToBytes);
            Request.Image image1 = new Request.Image(base64);
            // One feature per request; maxResults is passed through unchanged, with no range check
            // here.
            Request.Feature[] features = {new Request.Feature(featureType, maxResults)};
            requests[0] = new Request(image1, features);
            return new RequestAnnotate(requests);
        }

    }


}
