/*
 * Holds the settings FileLogger reads: the target directory, the size in bytes above which the
 * current file is rotated, and the provider of the file names. It is built through Builder, and
 * any value not set stays 0 or null.
 */
package com.gallerex.common.log;

public final class LogConfig {
    public int maxSize;
    public FileNamesProvider fileNames;
    public String directory;

    private LogConfig(Builder builder) {
        this.directory = builder.directory;
        this.fileNames = builder.fileNames;
        this.maxSize = builder.maxSize;
    }

    public static class Builder {
        private int maxSize;
        private FileNamesProvider fileNames;
        private String directory;

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setFileNames(FileNamesProvider fileNames) {
            this.fileNames = fileNames;
            return this;
        }

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }

    /**
     * names() must return the previous file name at index 0 and the current file name at index 1.
     */
    public interface FileNamesProvider
    {
        String[] names();
    }

}
