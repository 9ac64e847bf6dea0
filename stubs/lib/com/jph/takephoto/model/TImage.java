// Stand-in for TakePhoto 4.x TImage: a delivered picture's file and its compressed copy.
package com.jph.takephoto.model;

public class TImage {

    private final String originalPath;
    private String compressPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    /**
     * Path only; the library's of also takes the picture's source type.
     */
    public static TImage of(String path) {
        return new TImage(path);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    @Override
    public String toString() {
        return "TImage{originalPath='" + originalPath + "', compressPath='" + compressPath + "'}";
    }
}
