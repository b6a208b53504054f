/*
 * AudioWaveData is a mutable holder for waveform output: left and right channel arrays, the
 * milliseconds each unit covers, a size and the source path. AudioWaveGenerator passes it to
 * OnFinishListener. The arrays are stored and returned by reference, and dataSize is set
 * separately from the array lengths.
 */
package com.norletix.audioedit;

public final class AudioWaveData {
    private int msPerUnit;
    private float[] left;
    private float[] right;
    private int dataSize;
    private String path;

    public float[] getLeft() {
        return left;
    }

    public int getMsPerUnit() {
        return msPerUnit;
    }

    public String getPath() {
        return path;
    }

    public float[] getRight() {
        return right;
    }

    public int getSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public void setLeft(float[] left) {
        this.left = left;
    }

    public void setMsPerUnit(int msPerUnit) {
        this.msPerUnit = msPerUnit;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRight(float[] right) {
        this.right = right;
    }
}
