/*
 * Turns a media error code into a readable message through one shared Describer. Null gives an
 * empty string, and any code without a case gives "Unknown".
 */
package com.fenvolia.taskerm.util;

public final class MediaErrorMessages {

  public static final Describer describer = new Describer(null);

  public static final String describe(Integer code) {
    return describer.describe(code);
  }


  public static final class Describer {

    public final String describe(Integer code) {
      // Each test unboxes code to an int, so values are compared, not identities. The null test
      // comes first, so unboxing never meets null; for example, 100 yields "Media server died".
      return code == null ? ""
          : code == -1004 ? "File or network"
              : code == -1007 ? "Bitstream is not conforming to the related coding standard or file spec"
                  : code == 200 ? "The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file."
                      : code == 100 ? "Media server died"
                          : code == -110 ?
                              "Some operation takes too long to complete, usually more than 3-5 seconds"
                              : code == -1010 ?
                                  "Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature."
                                  : code == Integer.MIN_VALUE ? "low-level system error"
                                      : "Unknown";
    }


    private Describer() {
    }

    public Describer(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }
  }
}
